package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the job tests share: the app, its preferences and database, and the ways a user acts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    protected HabitsDb db;

    @Before
    public void openDb() {
        db = new HabitsDb(app).open();
    }

    @After
    public void closeDb() {
        db.close();
    }

    protected static String daysAgo(int days) {
        HabitDateAdapter date = new HabitDateAdapter();
        for (int i = 0; i < days; i++) {
            date.decrementDate();
        }
        return date.getSqlString();
    }

    /** Starts HabitList from the launcher after the first-run screen was turned off. */
    protected HabitList startList(String lastRecorded) {
        prefs.edit().putBoolean(HabitList.FIRST_RUN, false)
                .putString(HabitList.LAST_RECORDED, lastRecorded).commit();
        return Robolectric.buildActivity(HabitList.class).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, checked to be of the expected class. */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The ACTION_SEND intent inside the next chooser the activity started. */
    protected static Intent sharedIntent(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** A context-menu choice made on the list row of the given database id. */
    protected static MenuItem contextItem(int itemId, final long rowId) {
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
            }
        };
    }

    protected static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text a list row shows in the given view, as the list's adapter draws it. */
    protected static String rowText(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId))
                .getText().toString();
    }

    /** Both export files hold the one active and the one completed habit named. */
    protected static void assertExported(String active, String completed) throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        JSONArray habits = new JSONArray(new String(Files.readAllBytes(new File(dir, "hs-export.json").toPath()), "UTF-8"));
        JSONArray done = new JSONArray(new String(Files.readAllBytes(new File(dir, "hs-export-completed.json").toPath()), "UTF-8"));
        assertEquals(1, habits.length());
        assertEquals(active, Habit.fromJSON(habits.getJSONObject(0)).name);
        assertEquals(1, done.length());
        assertEquals(completed, Habit.fromJSON(done.getJSONObject(0)).name);
    }

    /** A habit named name, asking "name?", with the given counts. */
    protected long habitWith(String name, int days, int best, int success, int failure, String streaks) {
        return db.createHabit(new Habit(name, name + "?", days, best, success, failure, streaks,
                new HabitDateAdapter()));
    }

    protected Habit habit(long id) {
        return db.fetchHabitObject(id);
    }

    protected int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
