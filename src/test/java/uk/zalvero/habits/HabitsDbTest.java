/*
 * Exercises HabitsDb directly on the database AppTest opens. It covers the four list orderings and
 * the saved ordering preference, success and failure counting, restart, reset and bulk delete, the
 * two text reports, and opening a version 4 database file. names() reads the habit names in the
 * cursor's order and closes the cursor, so each ordering check sees exactly the sequence
 * fetchAllHabits returns.
 */
package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HabitsDbTest extends AppTest {

    private List<String> names(HabitsDb source) {
        List<String> names = new ArrayList<>();
        Cursor c = source.fetchAllHabits();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow(HabitsDb.KEY_NAME)));
        }
        c.close();
        return names;
    }

    @Test
    public void habitsComeInEachOrder() {
        // Days of 3, 1 and 2 against names B, C and A make each of the four orderings give a
        // different sequence.
        habitWith("B", 3, 3, 0, 0, "");
        habitWith("C", 1, 1, 0, 0, "");
        habitWith("A", 2, 2, 0, 0, "");
        // orders is indexed by the ordering constant itself, so the loop depends on STREAK being 0
        // and on the four constants running in sequence up to REVERSE_ALPHABETICAL.
        String[] orders = {"[B, A, C]", "[C, A, B]", "[A, B, C]", "[C, B, A]"};
        for (int order = HabitsDb.STREAK; order <= HabitsDb.REVERSE_ALPHABETICAL; order++) {
            db.setOrder(order);
            assertEquals(orders[order], names(db).toString());
        }
        // A freshly opened helper takes its ordering from this preference key.
        prefs.edit().putInt(HabitsDb.KEY_HABIT_ORDERING, HabitsDb.ALPHABETICAL).commit();
        HabitsDb reopened = new HabitsDb(app).open();
        assertEquals("[A, B, C]", names(reopened).toString());
        reopened.close();
    }

    @Test
    public void successAndFailureKeepBestAndStreaks() {
        long id = db.createHabit("Read", "Q?");
        // Seven successes in a row reach one week and raise the congratulation toast.
        for (int i = 0; i < 7; i++) {
            db.reportSuccess(id);
        }
        assertEquals("Nice! One week of habit: Read", ShadowToast.getTextOfLatestToast());
        // The first failure ends the 7-day run, one success starts a new run, and the second
        // failure ends it at 1. That leaves days 0, best 7, success 8, failure 2 and streaks
        // "7,1".
        db.reportFailure(id);
        db.reportSuccess(id);
        db.reportFailure(id);
        Habit h = habit(id);
        assertEquals(0, h.days);
        assertEquals(7, h.best);
        assertEquals(8, h.success);
        assertEquals(2, h.failure);
        assertEquals("7,1", h.streaks);

        // updateHabit writes by rowId, so rowId is set before days is raised to 9. The next
        // failure then lifts best from 7 to 9.
        h.rowId = id;
        h.days = 9;
        db.updateHabit(h);
        db.reportFailure(id);
        assertEquals(9, habit(id).best);
    }

    @Test
    public void restartResetAndDeleteAll() {
        // A has 4 successes and 2 failures, B has 5 and 0, and C is completed straight away.
        long first = habitWith("A", 3, 3, 4, 2, "");
        long second = habitWith("B", 5, 5, 5, 0, "");
        db.completeHabit(habitWith("C", 1, 1, 1, 0, ""));
        // Restart clears only the given habit's counts and streaks; B keeps its 5 days.
        db.restartHabit(first);
        assertEquals(0, habit(first).success);
        assertEquals("", habit(first).streaks);
        assertEquals(5, habit(second).days);

        // resetAll reports true here, while active habits exist, and false later once none are
        // left. Names survive while days, best, success and failure all go to zero.
        assertTrue(db.resetAll());
        Habit h = habit(second);
        assertEquals("B", h.name);
        assertEquals(0, h.days + h.best + h.success + h.failure);

        // deleteAllHabits leaves the completed table untouched.
        db.deleteAllHabits();
        assertEquals(0, count(db.fetchAllHabits()));
        assertEquals(1, count(db.fetchAllCompletedHabits()));
        assertFalse(db.resetAll());
    }

    @Test
    public void reportsAddUpTheHabits() {
        habitWith("A", 3, 3, 4, 2, "");
        habitWith("B", 5, 5, 5, 0, "");
        // The totals are 2 habits, streaks 3+5=8, successes 4+5=9 and failures 2+0=2. The same
        // block follows the heading of both reports.
        String totals = "2 active habits\n8 all habits streak\n9 successes\n2 failures\n\n";
        assertEquals("#HabitStreak status\n" + totals, db.fetchShortHumanReadableReport());
        String report = db.fetchHumanReadableReport();
        // B is listed first and A second. Each habit shows successes over successes plus failures:
        // 5/5 and 4/6.
        assertTrue(report.startsWith("Summary\n\n" + totals + "1. B\n\nB?\n\n5 day streak\n\n5/5 days overall"));
        assertTrue(report.endsWith("2. A\n\nA?\n\n3 day streak\n\n4/6 days overall\n\n"));
    }

    @Test
    public void upgradeFromVersionFourAddsCompletedTableAndColumns() {
        // The helper is closed and its file deleted so that a version 4 file with the older habits
        // columns can take its place.
        db.close();
        app.deleteDatabase("habit_data");
        SQLiteDatabase old = app.openOrCreateDatabase("habit_data", 0, null);
        old.execSQL("create table habits (_id integer primary key autoincrement, "
                + "name text not null, question text not null, days_so_far int not null, creation_date date not null, days_of_success int not null,"
                + " days_of_failure int not null);");
        ContentValues values = new ContentValues();
        values.put("name", "Old");
        values.put("question", "Old?");
        values.put("days_so_far", 3);
        values.put("creation_date", "2012-03-05");
        values.put("days_of_success", 3);
        values.put("days_of_failure", 0);
        long id = old.insert("habits", null, values);
        // Marked as version 4, the file goes through HabitsDb's upgrade on the next open, which
        // must add what best, streaks and the completed table need.
        old.setVersion(4);
        old.close();

        db = new HabitsDb(app).open();
        // The failure ends the 3-day run, so best becomes 3 and streaks holds "3".
        db.reportFailure(id);
        Habit h = habit(id);
        assertEquals(3, h.best);
        assertEquals("3", h.streaks);
        // Completing can only succeed if the upgrade created the completed table.
        db.completeHabit(id);
        assertEquals(1, count(db.fetchAllCompletedHabits()));
    }
}
