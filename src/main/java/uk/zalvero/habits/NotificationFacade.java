package uk.zalvero.habits;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class NotificationFacade {

	static final String title = "Habit Streak";
	static final String text = "Update your progress... ";
	
	/**
	 * Shows notification when user needs to set habit answers.
	 * Doesn't do so if user is already up to date.
	 */
	public static void showNotification(Context context) {
		NotificationManager nMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Nothing is posted when the user is up to date. Notify id 1 replaces an earlier reminder
		// still showing.
		if (isUpToDate(context)) {
			return;
		} else {
			// create actual notification
			Notification n = new Notification(R.drawable.notification, title,
					System.currentTimeMillis());
			// autocancel
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// set light
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.defaults |= Notification.DEFAULT_SOUND;
	        n.ledARGB = Color.GREEN;
	        n.ledOnMS = 200;
	        n.ledOffMS = 200;
	
			// formulate intent to launch (so when clicked)
			Intent toLaunch = new Intent(context, HabitList.class); // Activity
			// create Pending Intent from this
			PendingIntent intentBack = PendingIntent.getActivity(context, 0,
					toLaunch, 0);
			n.setLatestEventInfo(context, title, text, intentBack);
			// add notification
			nMan.notify(1, n);
		}
	}
	
	/**
	 * True when today is on or before the day after last_recorded. Example: last_recorded is day
	 * 10, compared with day 11. Today day 11 gives true, with no reminder. Today day 12 gives
	 * false.
	 */
	protected static boolean isUpToDate(Context context) {
		// see if we have replied for tomorrow yet
		// done by seeing if we have completed next day
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		HabitDateAdapter today = new HabitDateAdapter(); // current date
		HabitDateAdapter lastRecordedDate = new HabitDateAdapter(
				prefs.getString("last_recorded", null));
		lastRecordedDate.incrementDay();
		return (today.isLessThanOrEqualTo(lastRecordedDate));
	}

	
}
