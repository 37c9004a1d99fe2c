/*
 * Drives the daily report screen, the habit list's report button and the count-correction screen
 * under Robolectric, then checks the saved habit rows and the preferences holding the last
 * recorded day and the day count. Each test seeds the database and preferences it inherits, starts
 * an activity, acts on its views and reads back what was stored. The last recorded date decides
 * whether a report is due: a date two days back leaves yesterday unreported, while yesterday
 * itself counts as up to date.
 */
package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recording each day's progress, and correcting the counts by hand. */
public class ProgressJobsTest extends AppTest {

    /**
     * Finds a question's check box by comparing each child of question_ll with the exact question
     * text, in layout order. Every child is cast to CheckBox, so anything else in that layout
     * fails with a ClassCastException. A missing question throws AssertionError naming it, which
     * fails the test with a readable message.
     */
    private static CheckBox box(ReportProgress report, String question) {
        LinearLayout boxes = (LinearLayout) report.findViewById(R.id.question_ll);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            if (box.getText().toString().equals(question)) {
                return box;
            }
        }
        throw new AssertionError("no box for " + question);
    }

    @Test
    public void startWhenBehindOpensReportAndYesExtendsStreak() {
        long id = db.createHabit("Read", "Did you read?");
        // A last record two days back leaves yesterday unreported, so the list is expected to
        // launch the report screen by itself.
        HabitList list = startList(daysAgo(2));
        ReportProgress report = start(ReportProgress.class, started(list, ReportProgress.class));
        assertEquals("Did you read?", text(report, R.id.question_text));
        // The date shown is yesterday, the first unreported day, not today.
        assertEquals("On " + new HabitDateAdapter(daysAgo(1)).prettyPrintDate() + "...", text(report, R.id.date_text));

        click(report, R.id.report_yes_button);
        assertEquals(1, habit(id).days);
        assertEquals(1, habit(id).success);
        // One yes makes yesterday the last recorded day and moves the day count to 2; the 1 passed
        // to getInt is only the fallback when nothing is stored.
        assertEquals(daysAgo(1), prefs.getString(HabitList.LAST_RECORDED, null));
        assertEquals(2, prefs.getInt(HabitList.PREF_DAY_COUNT, 1));
    }

    @Test
    public void noEndsStreakAndKeepsIt() {
        long id = habitWith("Read", 3, 3, 0, 0, "2");
        prefs.edit().putString(HabitList.LAST_RECORDED, daysAgo(2)).commit();
        // An intent without the manual flag asks for an ordinary, due report.
        click(start(ReportProgress.class, new Intent()), R.id.report_no_button);
        Habit h = habit(id);
        assertEquals(0, h.days);
        assertEquals(1, h.failure);
        // A no closes the current run of 3 days: its length is appended to the comma-separated
        // streak list ("2" becomes "2,3") and days drops to 0, while best stays at 3.
        assertEquals("2,3", h.streaks);
        assertEquals(3, h.best);
    }

    @Test
    public void severalHabitsRecordTickedAndUnticked() {
        long kept = db.createHabit("A", "A?");
        long missed = db.createHabit("B", "B?");
        prefs.edit().putString(HabitList.LAST_RECORDED, daysAgo(2)).commit();
        ReportProgress report = start(ReportProgress.class, new Intent());
        // Only A is ticked, so submitting counts A as a success and the unticked B as a failure.
        box(report, "A?").setChecked(true);
        click(report, R.id.report_button);

        assertEquals(1, habit(kept).success);
        assertEquals(1, habit(missed).failure);
        assertEquals(daysAgo(1), prefs.getString(HabitList.LAST_RECORDED, null));
        assertEquals(2, prefs.getInt(HabitList.PREF_DAY_COUNT, 1));
    }

    @Test
    public void upToDateReportOnlySavesTicksWhenManual() {
        long kept = db.createHabit("A", "A?");
        long other = db.createHabit("B", "B?");
        prefs.edit().putString(HabitList.LAST_RECORDED, daysAgo(1)).commit();
        // With yesterday already recorded and no manual flag, the screen finishes at once because
        // nothing is due.
        assertTrue(start(ReportProgress.class, new Intent()).isFinishing());

        Intent manual = new Intent().putExtra(ReportProgress.INTENT_KEY_MANUAL_REPORT, true);
        ReportProgress report = start(ReportProgress.class, manual);
        // In manual mode the submit button carries the alternate okay label.
        assertEquals(app.getString(R.string.okay_button_alt), text(report, R.id.report_button));
        box(report, "A?").setChecked(true);
        click(report, R.id.report_button);
        // A manual submit on an up-to-date day records no success and leaves the last recorded
        // date alone.
        assertEquals(0, habit(kept).success);
        assertEquals(daysAgo(1), prefs.getString(HabitList.LAST_RECORDED, null));

        // The ticks are still kept: reopening the manual screen shows A ticked and B not.
        report = start(ReportProgress.class, manual);
        assertTrue(box(report, "A?").isChecked());
        assertFalse(box(report, "B?").isChecked());

        // With one habit left the screen offers yes and no buttons; in manual mode neither changes
        // the counts, the date or the day count.
        db.deleteHabit(other);
        click(start(ReportProgress.class, manual), R.id.report_yes_button);
        click(start(ReportProgress.class, manual), R.id.report_no_button);
        assertEquals(0, habit(kept).success + habit(kept).failure);
        assertEquals(daysAgo(1), prefs.getString(HabitList.LAST_RECORDED, null));
        assertEquals(1, prefs.getInt(HabitList.PREF_DAY_COUNT, 1));
    }

    @Test
    public void reportButtonOpensManualReportOrSaysWhy() {
        HabitList list = startList(daysAgo(1));
        click(list, R.id.hl_report);
        // With no habits the report button only shows a toast.
        assertEquals("No habits added yet", ShadowToast.getTextOfLatestToast());

        db.createHabit("A", "A?");
        list = startList(daysAgo(1));
        click(list, R.id.hl_report);
        // With one habit and yesterday recorded, the toast reports it is already up to date
        // instead of opening anything.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Habit is already up to date."));

        db.createHabit("B", "B?");
        list = startList(daysAgo(1));
        click(list, R.id.hl_report);
        // With two habits the same button opens the report screen flagged as manual, even though
        // nothing is due.
        assertTrue(started(list, ReportProgress.class)
                .getBooleanExtra(ReportProgress.INTENT_KEY_MANUAL_REPORT, false));
    }

    @Test
    public void correctCountsSavesThemAndRaisesBest() {
        // The habit starts with 2 days and an empty streak list.
        long id = habitWith("Read", 2, 2, 0, 0, "");
        CheatActivity cheat = start(CheatActivity.class, new Intent().putExtra("_id", id));
        assertEquals("Read", text(cheat, R.id.habit_name_text));
        assertEquals("2", text(cheat, R.id.cheat_days_edit_text));
        type(cheat, R.id.cheat_days_edit_text, "5");
        type(cheat, R.id.cheat_success_edit_text, "10");
        type(cheat, R.id.cheat_fail_edit_text, "3");
        // Typed streaks are stored exactly as entered, space included, and best becomes the
        // largest of them: "2, 7" gives 7.
        type(cheat, R.id.cheat_streaks_edit_text, "2, 7");
        click(cheat, R.id.cheat_save_button);

        assertEquals("Habit Streak count corrected.", ShadowToast.getTextOfLatestToast());
        Habit h = habit(id);
        assertEquals(5, h.days);
        assertEquals(10, h.success);
        assertEquals(3, h.failure);
        assertEquals("2, 7", h.streaks);
        assertEquals(7, h.best);
    }

    @Test
    public void correctCountsRefusesBadInput() {
        long id = habitWith("Read", 2, 2, 0, 0, "1");
        // Each row pairs a days value with a streak list; every row is refused: non-numeric days,
        // an empty entry between commas, a non-numeric streak.
        String[][] bad = {{"x", "1"}, {"3", "1,,2"}, {"3", "a"}};
        for (String[] input : bad) {
            CheatActivity cheat = start(CheatActivity.class, new Intent().putExtra("_id", id));
            type(cheat, R.id.cheat_days_edit_text, input[0]);
            type(cheat, R.id.cheat_streaks_edit_text, input[1]);
            click(cheat, R.id.cheat_save_button);
            assertEquals("Unable to update Habit Streak count. Invalid input.", ShadowToast.getTextOfLatestToast());
            // A refused save keeps the screen open so the input can be corrected.
            assertFalse(cheat.isFinishing());
        }
        // No refused attempt writes anything: days and streaks keep their starting values.
        Habit h = habit(id);
        assertEquals(2, h.days);
        assertEquals("1", h.streaks);
    }

    @Test
    public void upToDateMeansTheDayBeforeTodayIsRecorded() {
        HabitList list = startList(daysAgo(1));
        // Up to date means today or yesterday is recorded; two days back means yesterday still
        // needs a report.
        String[] lastRecorded = {daysAgo(0), daysAgo(1), daysAgo(2)};
        boolean[] upToDate = {true, true, false};
        for (int i = 0; i < lastRecorded.length; i++) {
            prefs.edit().putString(HabitList.LAST_RECORDED, lastRecorded[i]).commit();
            assertEquals(upToDate[i], list.isUpToDate());
        }
        // With no date stored, isUpToDate answers true and stores yesterday as the last recorded
        // day.
        prefs.edit().remove(HabitList.LAST_RECORDED).commit();
        assertTrue(list.isUpToDate());
        assertEquals(daysAgo(1), prefs.getString(HabitList.LAST_RECORDED, null));
    }
}
