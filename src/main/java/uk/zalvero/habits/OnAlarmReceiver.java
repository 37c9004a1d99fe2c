package uk.zalvero.habits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives action from AlarmManager and initiates sequence to display appropriate
 * notifications if required.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	/**
	 * Every alarm is passed straight on. showNotification decides whether anything is posted.
	 */
	public void onReceive(Context context, Intent intent) {
		NotificationFacade.showNotification(context);

	}

}
