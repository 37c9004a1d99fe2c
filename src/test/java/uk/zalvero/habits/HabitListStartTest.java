/*
 * Checks that a habit written straight to the database appears as the first row when HabitList
 * starts with none of AppTest's preference setup.
 */
package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HabitListStartTest {

    @Test
    public void launcherShowsAddedHabit() {
        HabitsDb db = new HabitsDb(RuntimeEnvironment.getApplication()).open();
        db.createHabit("Read", "Did you read today?");
        db.close();

        // setup() takes the activity through create, start, resume and layout, so the ListView
        // already has child views to read.
        HabitList activity = Robolectric.buildActivity(HabitList.class).setup().get();

        ListView list = activity.getListView();
        assertEquals(1, list.getChildCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.habit_name);
        assertEquals("Read", name.getText().toString());
    }
}
