/*
 * Checks Habit's static helpers for the comma-separated streak list and its JSON round trip,
 * including which keys fromJSON requires.
 */
package uk.zalvero.habits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HabitTest {

    @Test
    public void streakStringsParseAndGrow() {
        // Spaces and a trailing comma are accepted. An empty string, an empty middle entry or a
        // non-number makes the parse return null.
        assertArrayEquals(new int[] {3, 5, 8}, Habit.streaksAsIntArrayFromString("3, 5,8"));
        assertArrayEquals(new int[] {1, 2}, Habit.streaksAsIntArrayFromString("1,2,"));
        assertNull(Habit.streaksAsIntArrayFromString(""));
        assertNull(Habit.streaksAsIntArrayFromString("1,,2"));
        assertNull(Habit.streaksAsIntArrayFromString("a"));

        assertEquals("3,5,4", Habit.addStreakToStreaksString(4, "3,5"));
        // A zero streak is dropped when earlier entries exist, but it becomes "0" on an empty
        // list. A null list takes the new streak as its only entry.
        assertEquals("3,5", Habit.addStreakToStreaksString(0, "3,5"));
        assertEquals("0", Habit.addStreakToStreaksString(0, ""));
        assertEquals("4", Habit.addStreakToStreaksString(4, null));
        Habit h = new Habit("Read", "Q?", 2, 5, 7, 2, "3,5", new HabitDateAdapter("2012-03-05"));
        // getStreaks appends the current days, 2, after the stored 3 and 5.
        assertArrayEquals(new int[] {3, 5, 2}, h.getStreaks());
    }

    @Test
    public void jsonRoundTripsWithOrWithoutStreaks() throws Exception {
        Habit h = new Habit("Read", "Q?", 2, 5, 7, 3, "3,5", new HabitDateAdapter("2012-03-05"));
        Habit back = Habit.fromJSON(h.toJSON());
        assertEquals("Read", back.name);
        assertEquals("Q?", back.question);
        assertEquals(2, back.days);
        assertEquals(5, back.best);
        assertEquals(7, back.success);
        assertEquals(3, back.failure);
        assertEquals("3,5", back.streaks);
        assertEquals("2012-03-05", back.getDate());

        JSONObject json = h.toJSON();
        // A missing streaks key loads as an empty list. A missing best_streak key makes fromJSON
        // return null, so that key is required.
        json.remove("streaks");
        assertEquals("", Habit.fromJSON(json).streaks);
        json.remove("best_streak");
        assertNull(Habit.fromJSON(json));
    }
}
