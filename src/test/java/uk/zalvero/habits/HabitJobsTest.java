/*
 * Drives the habit screens end to end under Robolectric. Each test seeds the database through
 * AppTest's helpers, starts HabitList or another screen, acts as a user would, and then checks the
 * next started intent, the latest toast or the stored rows. Robolectric only records a started
 * intent, so a test reads it with started() and builds the target activity from it; results go
 * back through receiveResult. startList turns off the first-run screen and sets the last recorded
 * day. Yesterday gives a normal start, and two days back makes HabitList open ReportProgress
 * first.
 */
package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Adding, editing, viewing, deleting, completing, sharing and restarting habits. */
public class HabitJobsTest extends AppTest {

    @Test
    public void addHabitSavesItAndListShowsIt() {
        HabitList list = startList(daysAgo(1));
        click(list, R.id.hl_add_habit);
        Intent add = started(list, EditHabit.class);
        assertEquals(Intent.ACTION_INSERT, add.getAction());

        EditHabit edit = start(EditHabit.class, add);
        type(edit, R.id.name_edit_text, "Run");
        type(edit, R.id.question_edit_text, "Did you run?");
        click(edit, R.id.save_button);
        // Saving finishes the editor, but the list only redraws when the result reaches it, so the
        // test hands RESULT_OK back itself.
        assertTrue(edit.isFinishing());
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);

        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Run", rowText(list.getListView(), 0, R.id.habit_name));
        assertEquals("Did you run?", rowText(list.getListView(), 0, R.id.habit_question));
    }

    @Test
    public void editRefusesEmptyNameOrQuestion() {
        // One editor instance takes all three cases in turn, because a refused save leaves it
        // open.
        EditHabit edit = start(EditHabit.class, new Intent(Intent.ACTION_INSERT));
        // The third case fixes which message is shown last when both fields are empty.
        String[][] cases = {
            {"", "Q?", "Please name your habit."},
            {"N", "", "Please write a question for this habit."},
            {"", "", "Please write a question for this habit."}};
        for (String[] c : cases) {
            type(edit, R.id.name_edit_text, c[0]);
            type(edit, R.id.question_edit_text, c[1]);
            click(edit, R.id.save_button);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(edit.isFinishing());
        // No refused save reached the habit table.
        assertEquals(0, count(db.fetchAllHabits()));
    }

    @Test
    public void addButtonOffersUpgradeAtFiveHabits() {
        // Five habits made directly in the database reach the limit, so the add button leads to
        // the upgrade prompt instead of the editor.
        for (int i = 0; i < 5; i++) {
            db.createHabit("H" + i, "Q" + i);
        }
        HabitList list = startList(daysAgo(1));
        click(list, R.id.hl_add_habit);
        Intent upgrade = started(list, PromptUpgradeActivity.class);
        assertTrue(upgrade.getStringExtra(PromptUpgradeActivity.UPGRADE_MESSAGE)
                .startsWith("You can only have 5 simultaneous Habits"));
    }

    @Test
    public void addButtonRefusesWhileProgressIsBehind() {
        db.createHabit("Read", "Did you read?");
        // Two days back leaves a day unrecorded, so the list opens ReportProgress at once.
        // started() consumes that intent here, so the later null check sees only what the add
        // button started.
        HabitList list = startList(daysAgo(2));
        started(list, ReportProgress.class);
        click(list, R.id.hl_add_habit);
        assertEquals("You must record progress before you can add a new task.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void templateFillsTheEditFields() {
        EditHabit edit = start(EditHabit.class, new Intent(Intent.ACTION_INSERT));
        click(edit, R.id.template_button);
        // The picker is started for a result; its answer is relayed back below with receiveResult.
        Intent pick = started(edit, HabitTemplateListActivity.class);

        HabitTemplateListActivity templates = start(HabitTemplateListActivity.class, pick);
        ListView list = templates.getListView();
        // Six templates are expected, with Read at position 1.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Read", rowText(list, 1, R.id.template_name));
        // Position 1 is passed with id 1; choosing a row sets the picker's result and finishes it.
        list.performItemClick(null, 1, 1);
        assertTrue(templates.isFinishing());

        // The picker's recorded result code and intent go back to the editor, which copies the
        // template's name and question into its fields.
        shadowOf(edit).receiveResult(pick, shadowOf(templates).getResultCode(),
                shadowOf(templates).getResultIntent());
        assertEquals("Read", text(edit, R.id.name_edit_text));
        assertEquals("Did you read for at least 15 minutes?", text(edit, R.id.question_edit_text));
    }

    @Test
    public void contextMenuEditChangesNameAndQuestion() {
        long id = db.createHabit("Read", "Did you read?");
        HabitList list = startList(daysAgo(1));
        // contextItem supplies the habit's database id through the menu info, as a long press on
        // that row would.
        list.onContextItemSelected(contextItem(HabitList.MENU_EDIT, id));
        Intent intent = started(list, EditHabit.class);
        assertEquals(Intent.ACTION_EDIT, intent.getAction());

        // The edit intent names the existing habit, so the editor opens prefilled and saving
        // updates that same row.
        EditHabit edit = start(EditHabit.class, intent);
        assertEquals("Read", text(edit, R.id.name_edit_text));
        type(edit, R.id.name_edit_text, "Study");
        type(edit, R.id.question_edit_text, "Did you study?");
        click(edit, R.id.save_button);

        assertEquals("Study", habit(id).name);
        assertEquals("Did you study?", habit(id).question);
    }

    @Test
    public void viewHabitShowsItAndStartsEditAndCorrect() {
        // days 6, best 4, success 8, failure 2. The view shows 8/10 from 8 successes plus 2
        // failures, and a best streak of 6, the current days, not the stored best of 4.
        long id = habitWith("Read", 6, 4, 8, 2, "");
        HabitList list = startList(daysAgo(1));
        list.getListView().performItemClick(null, 0, id);

        ViewHabitActivity view = start(ViewHabitActivity.class, started(list, ViewHabitActivity.class));
        assertEquals("Read", text(view, R.id.habit_name));
        assertEquals("Read?", text(view, R.id.habit_question));
        assertEquals("6", text(view, R.id.habit_days));
        assertEquals("days ", text(view, R.id.habit_day_modifier));
        // habitWith stamps the habit with today's date, so the creation line shows today in the
        // adapter's pretty format.
        assertEquals("Created on " + new HabitDateAdapter().prettyPrintDate(), text(view, R.id.habit_creation_date));
        assertEquals("Overall: 8/10 with best streak: 6", text(view, R.id.habit_rate));

        click(view, R.id.edit_button);
        Intent edit = started(view, EditHabit.class);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Both the edit and correct screens receive the habit's id under _id; edit also gets the
        // question and correct gets the name.
        assertEquals(id, edit.getLongExtra("_id", 0));
        assertEquals("Read?", edit.getStringExtra("question"));
        click(view, R.id.correct_button);
        Intent correct = started(view, CheatActivity.class);
        assertEquals(id, correct.getLongExtra("_id", 0));
        assertEquals("Read", correct.getStringExtra("name"));
    }

    @Test
    public void deleteAndCompleteFromMenuAndView() {
        // There are four habits so that each removal path works on its own row: menu delete, menu
        // complete, view delete and view complete.
        long deleted = db.createHabit("A", "A?");
        long completed = db.createHabit("B", "B?");
        long viewDeleted = db.createHabit("C", "C?");
        long viewCompleted = db.createHabit("D", "D?");
        HabitList list = startList(daysAgo(1));

        list.onContextItemSelected(contextItem(HabitList.MENU_DELETE, deleted));
        // Deletion and completion both ask first. confirmDialog presses the positive button and
        // idles the main looper so the confirmed action finishes before the checks.
        confirmDialog();
        list.onContextItemSelected(contextItem(HabitList.MENU_COMPLETE, completed));
        confirmDialog();
        assertEquals("Added habit to completed habits list. View list via main menu.",
                ShadowToast.getTextOfLatestToast());
        // Two of the four habits remain after the two menu actions.
        assertEquals(2, list.getListAdapter().getCount());

        Intent view = new Intent().putExtra("_id", viewDeleted);
        ViewHabitActivity screen = start(ViewHabitActivity.class, view);
        click(screen, R.id.delete_button);
        confirmDialog();
        // Confirming on the view screen also closes that screen.
        assertTrue(screen.isFinishing());
        screen = start(ViewHabitActivity.class, new Intent().putExtra("_id", viewCompleted));
        click(screen, R.id.complete_button);
        confirmDialog();

        assertEquals(0, count(db.fetchAllHabits()));
        // Only the two completed habits survive, and they are now in the completed table.
        assertEquals(2, count(db.fetchAllCompletedHabits()));

        // Deleting the last habit moves last_recorded to yesterday.
        long last = db.createHabit("E", "E?");
        // Five days back differs from yesterday, so the check below can only pass if deleting
        // moved the value.
        prefs.edit().putString(HabitList.LAST_RECORDED, daysAgo(5)).commit();
        list.onContextItemSelected(contextItem(HabitList.MENU_DELETE, last));
        confirmDialog();
        assertEquals(daysAgo(1), prefs.getString(HabitList.LAST_RECORDED, null));
    }

    @Test
    public void contextMenuSharesStreak() {
        long id = db.createHabit("Read", "Did you read?");
        // One success gives a streak of 1, which the shared text reads as "1 days in a row" after
        // the question.
        db.reportSuccess(id);
        HabitList list = startList(daysAgo(1));
        list.onContextItemSelected(contextItem(HabitList.MENU_SHARE, id));
        assertEquals("Did you read? For 1 days in a row I've done this. #HabitStreak",
                sharedIntent(list).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void restartOpensUpgradeWhichExportsAndOpensStore() throws Exception {
        long id = db.createHabit("Read", "Did you read?");
        // A completed habit gives the completed export file the one entry that assertExported
        // expects.
        db.completeHabit(db.createHabit("Run", "Did you run?"));
        HabitList list = startList(daysAgo(1));
        // Restarting an active habit from this list leads to the upgrade prompt with its own
        // message.
        list.onContextItemSelected(contextItem(HabitList.MENU_RESTART, id));
        Intent intent = started(list, PromptUpgradeActivity.class);

        PromptUpgradeActivity upgrade = start(PromptUpgradeActivity.class, intent);
        assertEquals("Habits can be restarted individually in Habit Streak Pro.",
                text(upgrade, R.id.custom_message));
        // The upgrade button writes both export files and starts a VIEW intent for the store page.
        click(upgrade, R.id.upgrade_button);
        assertExported("Read", "Run");
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=uk.zalvero.habitspro", store.getDataString());

        // With checkActivities on, Robolectric throws for an intent that no activity resolves, so
        // the store intent fails. The second press must cope with that, and both export files must
        // still hold the expected habits.
        shadowOf(app).checkActivities(true);
        click(upgrade, R.id.upgrade_button);
        assertExported("Read", "Run");
    }
}
