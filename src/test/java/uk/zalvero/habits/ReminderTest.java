package uk.zalvero.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static String daysAgo(int days) {
        HabitDateAdapter date = new HabitDateAdapter();
        for (int i = 0; i < days; i++) {
            date.decrementDate();
        }
        return date.getSqlString();
    }

    private Notification fireAlarm(String lastRecorded) {
        prefs.edit().putString(HabitList.LAST_RECORDED, lastRecorded).commit();
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void setReminderFromListShowsConfirmation() {
        prefs.edit().putBoolean(HabitList.FIRST_RUN, false).commit();
        HabitList list = Robolectric.buildActivity(HabitList.class).setup().get();

        list.findViewById(R.id.hl_set_reminder).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(SchedulerActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);

        assertEquals("Habit reminder time updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmPostsReminderWhenBehind() {
        Notification n = fireAlarm(daysAgo(2));

        assertNotNull(n);
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HabitList.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void alarmPostsNothingWhenUpToDate() {
        assertNull(fireAlarm(daysAgo(1)));
    }
}
