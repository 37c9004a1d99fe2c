/*
 * Drives the main and settings menus, the completed-habits list, tips, help, first run and the
 * review offer under Robolectric, reusing AppTest's start and intent helpers. Menu screens are
 * lists, so menu() finds the list view and choose() clicks a row by position. The menu positions
 * used are 1 for completed habits, 2 for the day count, 3 and 4 for sharing, 5 for settings and 7
 * to 9 for store rows. Preferences such as the day count, first-run flag and run count are written
 * before a screen starts, so it opens in the state under test.
 */
package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main and settings menus, completed habits, tips, help, first run and review. */
public class MenuJobsTest extends AppTest {

    private static ListView menu(Activity activity) {
        return (ListView) activity.findViewById(R.id.menu_list_view);
    }

    /**
     * The position is passed as the row id as well.
     */
    private static void choose(Activity activity, int row) {
        menu(activity).performItemClick(null, row, row);
    }

    @Test
    public void completedHabitsListRestartsAndDeletes() {
        // There are two completed habits so that restart and delete can each remove one.
        db.completeHabit(db.createHabit("Run", "Did you run?"));
        db.completeHabit(db.createHabit("Swim", "Did you swim?"));
        HabitList list = startList(daysAgo(1));
        click(list, R.id.hl_see_completed);
        MainMenuActivity main = start(MainMenuActivity.class, started(list, MainMenuActivity.class));
        assertEquals("Completed Habits", rowText(menu(main), 1, R.id.item_title_text_view));
        choose(main, 1);

        CompletedHabitList completed = start(CompletedHabitList.class, started(main, CompletedHabitList.class));
        assertEquals("Run", rowText(completed.getListView(), 0, R.id.habit_name));
        // The adapter's id for row 0 is the completed habit's database id, which restart takes.
        long id = completed.getListAdapter().getItemId(0);
        completed.onContextItemSelected(contextItem(HabitList.MENU_RESTART, id));
        // Restart puts an active habit back with the completed one's question and zero days.
        Cursor active = db.fetchAllHabits();
        assertTrue(active.moveToFirst());
        Habit restarted = habit(active.getLong(0));
        active.close();
        assertEquals("Did you run?", restarted.question);
        assertEquals(0, restarted.days);
        // The restarted habit leaves the completed list, and after the requery only Swim is left.
        assertEquals(1, completed.getListAdapter().getCount());
        assertEquals("Swim", rowText(completed.getListView(), 0, R.id.habit_name));

        completed.onContextItemSelected(contextItem(HabitList.MENU_DELETE, completed.getListAdapter().getItemId(0)));
        // Delete removes the last completed habit from both the list and the table.
        assertEquals(0, completed.getListAdapter().getCount());
        assertEquals(0, count(db.fetchAllCompletedHabits()));
    }

    @Test
    public void mainMenuSharesProgressAndRecommends() {
        // One reported success gives the full report some content to share.
        db.reportSuccess(db.createHabit("Read", "Did you read?"));
        MainMenuActivity main = start(MainMenuActivity.class, new Intent());
        choose(main, 3);
        // Row 3 shares exactly the full report HabitsDb builds; row 4 shares text that holds the
        // app's store address.
        assertEquals(db.fetchHumanReadableReport(), sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT));
        choose(main, 4);
        assertTrue(sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://market.android.com/details?id=uk.zalvero.habits"));
    }

    @Test
    public void storeRowsOpenNothingWithoutAStore() {
        // With checkActivities on, intents that nothing resolves throw in Robolectric. Rows 7 to 9
        // must handle that and leave the menu open.
        shadowOf(app).checkActivities(true);
        MainMenuActivity main = start(MainMenuActivity.class, new Intent());
        for (int row = 7; row <= 9; row++) {
            choose(main, row);
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void settingsExportWritesBothFiles() throws Exception {
        db.createHabit("Read", "Did you read?");
        db.completeHabit(db.createHabit("Run", "Did you run?"));
        MainMenuActivity main = start(MainMenuActivity.class, new Intent());
        // Row 5 opens settings, and settings row 1 runs the export.
        choose(main, 5);
        SettingsMenuActivity settings = start(SettingsMenuActivity.class, started(main, SettingsMenuActivity.class));
        choose(settings, 1);
        assertExported("Read", "Run");
    }

    @Test
    public void dayCountRowsStopAndRestartIt() {
        // A running day count of 7 makes row 2 offer to stop it.
        prefs.edit().putInt(HabitList.PREF_DAY_COUNT, 7).commit();
        MainMenuActivity main = start(MainMenuActivity.class, new Intent());
        assertEquals("Stop Day Count", rowText(menu(main), 2, R.id.item_title_text_view));
        choose(main, 2);
        assertFalse(prefs.getBoolean(HabitList.PREF_DAY_COUNT_ACTIVE, true));
        // Stopping clears the active flag and closes the menu.
        assertTrue(main.isFinishing());

        main = start(MainMenuActivity.class, new Intent());
        assertEquals("Start Day Count", rowText(menu(main), 2, R.id.item_title_text_view));
        // Starting again sets the flag and resets the count to 1, not back to the old 7.
        choose(main, 2);
        assertTrue(prefs.getBoolean(HabitList.PREF_DAY_COUNT_ACTIVE, false));
        assertEquals(1, prefs.getInt(HabitList.PREF_DAY_COUNT, 0));
    }

    @Test
    public void dayButtonOpensThatDaysTipAndTipsStopAtTheEnds() {
        // With a day count of 2, the action bar button and the tip screen both open on day 2.
        prefs.edit().putInt(HabitList.PREF_DAY_COUNT, 2).commit();
        HabitList list = startList(daysAgo(1));
        Button day = (Button) list.getActionBar().getCustomView().findViewById(R.id.day_button);
        assertEquals("Day 2", day.getText().toString());
        day.performClick();

        TipActivity tips = start(TipActivity.class, started(list, TipActivity.class));
        assertEquals("Day 2", text(tips, R.id.tip_first_title));
        assertEquals(app.getString(R.string.tip_2), text(tips, R.id.tip_first_content));
        assertEquals(app.getString(R.string.tip_2_extra), text(tips, R.id.tip_second_content));
        click(tips, R.id.next_button);
        assertEquals("Day 3", text(tips, R.id.tip_first_title));
        // Four presses of prev from day 3 end on the plan page with prev disabled, so further
        // presses stop there.
        for (int i = 0; i < 4; i++) {
            click(tips, R.id.prev_button);
        }
        assertEquals("Habit Streak Plan", text(tips, R.id.tip_first_title));
        assertFalse(tips.findViewById(R.id.prev_button).isEnabled());

        // Day 14 is where next is disabled, so it is the last tip.
        prefs.edit().putInt(HabitList.PREF_DAY_COUNT, 14).commit();
        tips = start(TipActivity.class, new Intent());
        assertEquals("Day 14", text(tips, R.id.tip_first_title));
        assertFalse(tips.findViewById(R.id.next_button).isEnabled());

        // With the day count off, the button reads Tip and the tip screen opens on the plan page.
        prefs.edit().putBoolean(HabitList.PREF_DAY_COUNT_ACTIVE, false).commit();
        list = startList(daysAgo(1));
        day = (Button) list.getActionBar().getCustomView().findViewById(R.id.day_button);
        assertEquals("Tip", day.getText().toString());
        assertEquals("Habit Streak Plan", text(start(TipActivity.class, new Intent()), R.id.tip_first_title));
    }

    @Test
    public void helpButtonShowsHelpPage() {
        HabitList list = startList(daysAgo(1));
        click(list, R.id.hl_help);
        Help help = start(Help.class, started(list, Help.class));
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void firstRunShowsUntilNeverIsChosen() {
        // No FIRST_RUN preference is written here, so the list starts FirstRun.
        HabitList list = Robolectric.buildActivity(HabitList.class).setup().get();
        FirstRun first = start(FirstRun.class, started(list, FirstRun.class));
        click(first, R.id.show_again);
        // Show again cancels and leaves FIRST_RUN true or unset, so the next start opens FirstRun
        // again.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        assertTrue(prefs.getBoolean(HabitList.FIRST_RUN, true));

        list = Robolectric.buildActivity(HabitList.class).setup().get();
        first = start(FirstRun.class, started(list, FirstRun.class));
        click(first, R.id.show_never);
        // Never stores false, after which the list starts nothing.
        assertFalse(prefs.getBoolean(HabitList.FIRST_RUN, true));
        list = Robolectric.buildActivity(HabitList.class).setup().get();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void everyTwoHundredthStartOffersReviewUntilSettled() {
        // From a stored 198, the first start offers nothing and the second, the 200th, starts
        // ReviewActivity.
        prefs.edit().putInt(HabitList.RUN_COUNT, 198).commit();
        assertNull(shadowOf(startList(daysAgo(1))).getNextStartedActivity());
        Intent offer = started(startList(daysAgo(1)), ReviewActivity.class);

        ReviewActivity review = start(ReviewActivity.class, offer);
        // Show again keeps OFFER_REVIEW true; never show again sets it false.
        click(review, R.id.review_show_again);
        assertTrue(prefs.getBoolean(HabitList.OFFER_REVIEW, true));
        review = start(ReviewActivity.class, offer);
        click(review, R.id.review_never_show_again);
        assertFalse(prefs.getBoolean(HabitList.OFFER_REVIEW, true));

        // Writing a review opens the store page and also stops the offers.
        prefs.edit().putBoolean(HabitList.OFFER_REVIEW, true).commit();
        review = start(ReviewActivity.class, offer);
        click(review, R.id.review_write);
        assertEquals("market://details?id=uk.zalvero.habitspro",
                shadowOf(review).getNextStartedActivity().getDataString());
        assertFalse(prefs.getBoolean(HabitList.OFFER_REVIEW, true));

        prefs.edit().putBoolean(HabitList.OFFER_REVIEW, true).commit();
        // With no store to resolve, writing still stops the offers and finishes the screen.
        shadowOf(app).checkActivities(true);
        review = start(ReviewActivity.class, offer);
        click(review, R.id.review_write);
        assertTrue(review.isFinishing());
        assertFalse(prefs.getBoolean(HabitList.OFFER_REVIEW, true));

        // The count reaches 400 on this start, yet nothing is offered because OFFER_REVIEW was
        // left false above.
        prefs.edit().putInt(HabitList.RUN_COUNT, 399).commit();
        assertNull(shadowOf(startList(daysAgo(1))).getNextStartedActivity());
    }
}
