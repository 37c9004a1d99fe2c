/*
 * Checks the daily reminder through its three entry points: the scheduler screen, which stores the
 * chosen hour and arms a repeating alarm; the alarm receiver, which posts a notification only when
 * a report is due; and the boot broadcast, which re-arms a stored alarm. Robolectric shadows of
 * the alarm and notification services let the tests read scheduled alarms and posted notifications
 * directly. Broadcasts are delivered by idling the main looper before anything is checked.
 */
package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The daily reminder: setting it, the alarm's notification, and re-arming after boot. */
public class ReminderTest extends AppTest {

    /**
     * Reads the alarms scheduled on the shadow AlarmManager; an empty list means none is armed.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Stores the last recorded date, broadcasts to OnAlarmReceiver and idles the main looper so
     * the receiver runs. It returns the notification posted with id 1, or null when none was
     * posted.
     */
    private Notification fireAlarm(String lastRecorded) {
        prefs.edit().putString(HabitList.LAST_RECORDED, lastRecorded).commit();
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void setReminderFromListShowsConfirmation() {
        HabitList list = startList(daysAgo(1));
        click(list, R.id.hl_set_reminder);
        Intent scheduler = started(list, SchedulerActivity.class);
        // Returning RESULT_OK as the scheduler's result plays the part of a user who has set a
        // time.
        shadowOf(list).receiveResult(scheduler, Activity.RESULT_OK, null);
        assertEquals("Habit reminder time updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmPostsReminderWhenBehind() {
        Notification n = fireAlarm(daysAgo(2));

        assertNotNull(n);
        // The reminder must play the default sound, clear itself when tapped and flash the lights.
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HabitList.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void alarmPostsNothingWhenUpToDate() {
        // Yesterday is recorded, so nothing is due and no notification is posted.
        assertNull(fireAlarm(daysAgo(1)));
    }

    @Test
    public void schedulerSetsAndCancelsTheDailyAlarm() {
        SchedulerActivity scheduler = start(SchedulerActivity.class, new Intent());
        assertEquals("Reminder alarm not set", text(scheduler, R.id.alarm_status_text));
        Spinner hours = (Spinner) scheduler.findViewById(R.id.time_spinner);
        // The spinner opens on DEFAULT_ALARM_TIME, and its positions are hours, so position 18 is
        // announced as 6pm.
        assertEquals(AlarmFacade.DEFAULT_ALARM_TIME, hours.getSelectedItemPosition());
        hours.setSelection(18);
        click(scheduler, R.id.set_time_button);

        assertEquals("Reminder alarm set for: 6pm", ShadowToast.getTextOfLatestToast());
        assertEquals(18, prefs.getInt(AlarmFacade.ALARM_TIME, 0));
        assertTrue(prefs.getBoolean(AlarmFacade.ALARM_SET, false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The alarm repeats once a day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
        assertEquals(OnAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        scheduler = start(SchedulerActivity.class, new Intent());
        assertEquals("Reminder alarm set", text(scheduler, R.id.alarm_status_text));
        // Cancelling clears the stored flag and removes the scheduled alarm.
        click(scheduler, R.id.cancel_button);
        assertFalse(prefs.getBoolean(AlarmFacade.ALARM_SET, true));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void bootRearmsOnlyASetAlarm() {
        // With no ALARM_SET stored, a boot arms nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().isEmpty());

        // Once a set alarm and an hour are stored, the same boot broadcast arms exactly one alarm.
        prefs.edit().putBoolean(AlarmFacade.ALARM_SET, true).putInt(AlarmFacade.ALARM_TIME, 7).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().size());
    }

    @Test
    public void alarmHourMustBeADayHourAndFallsOnTheNextDay() {
        for (int hour : new int[] {-1, 24}) {
            try {
                // Hours -1 and 24, just outside a day's 0 to 23, are refused with
                // IllegalArgumentException and leave no alarm behind.
                AlarmFacade.setAlarm(app, hour);
                fail("hour " + hour + " accepted");
            } catch (IllegalArgumentException expected) {
                assertTrue(alarms().isEmpty());
            }
        }

        // The trigger time is on the elapsed-realtime clock, so the remaining delay is added to
        // the current calendar to turn it into a wall-clock time.
        Calendar when = Calendar.getInstance();
        AlarmFacade.setAlarm(app, 7);
        // The alarm counts from whole seconds; 100 ms covers the time between reading the clock here and there.
        when.add(Calendar.MILLISECOND, (int) (alarms().get(0).triggerAtTime - SystemClock.elapsedRealtime()) + 100);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Hour 7 lands at 7:00 on the next calendar day.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, when.get(Calendar.MINUTE));
    }
}
