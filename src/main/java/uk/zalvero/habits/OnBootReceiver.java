package uk.zalvero.habits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Receives event from Android that boot complete and reinstates
 * the alarm if one was set.
 */
public class OnBootReceiver extends BroadcastReceiver {

	SharedPreferences prefs;
	boolean alarmsSet;
	
	/**
	 * Alarms registered with AlarmManager are cleared on reboot. This re-registers one only when
	 * alarm_set is true; an unset preference means none.
	 */
	public void onReceive(Context context, Intent intent) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		alarmsSet = prefs.getBoolean("alarm_set", false);
		
		if (alarmsSet) {
			AlarmFacade.setAlarm(context);
		}
	}

}
