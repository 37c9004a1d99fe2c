package uk.zalvero.habits;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * Schedules and cancels the daily reminder broadcast to OnAlarmReceiver, and mirrors its state in
 * the default shared preferences under ALARM_TIME and ALARM_SET.
 */
public class AlarmFacade {
	public static final String ALARM_TIME = "alarm_time";
	public static final String ALARM_SET = "alarm_set";
	public static final int DEFAULT_ALARM_TIME = 4; //4am
	
	/**
	 * Re-arms with the stored hour, or DEFAULT_ALARM_TIME if none was saved; a stored value
	 * outside 0 to 23 throws.
	 */
	public static boolean setAlarm(Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		int hour = prefs.getInt(ALARM_TIME, DEFAULT_ALARM_TIME);
		return setAlarm(c, hour);
	}
	
	/**
	 * 
	 * @param hour the hour of the day (0 to 23) at which the daily alarm goes off
	 * @return true if the alarm was set, false otherwise.
	 */
	public static boolean setAlarm(Context c, int hour){
		if(hour > 23 || hour < 0){
			throw new IllegalArgumentException("hour must be between 0 and 23 inclusive");
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefEd = prefs.edit();
		
		// Set the pref to alarm time as a value between 0 and 23 where 18 is equivalent to 6pm
		prefEd.putInt(ALARM_TIME, hour)
			.putBoolean(ALARM_SET, true).commit();
		
		AlarmManager mgr = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		Date d = new Date();
		int h = d.getHours();
		int m = d.getMinutes();
		int s = d.getSeconds();
		
		// This always targets the next calendar day. At 22:30:00 with hour 4: (24-22)*60 = 120,
		// minus 30 = 90 minutes, times 60 = 5400 s, plus 14400 s = 19800 s, so 5.5 hours ahead.
		long alarmTime = (24 - h)*60;
		alarmTime -= m;
		alarmTime *= 60;
		alarmTime -= s;
		// alarmTime is now its seconds between now and midnight
		// hour is number of hours since midnight
		alarmTime += hour * 60 * 60;
		alarmTime *= 1000;
		// Moved onto the elapsed-realtime clock because the alarm uses ELAPSED_REALTIME_WAKEUP.
		alarmTime += SystemClock.elapsedRealtime();
		
		int DAY_MILLIS = 24 * 60 * 60 * 1000;
		
		Uri uri = Uri.parse("habittracking://reminder");
		
		Intent i = new Intent(c, OnAlarmReceiver.class);
		i.putExtra(ALARM_SET, true);
		i.putExtra(ALARM_TIME, hour);
		i.setData(uri);
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, i, 0);
		
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, DAY_MILLIS, pi);
		return true;
	}
	
	public static boolean cancelAlarm(Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefEd = prefs.edit();
		
		prefEd.putBoolean(ALARM_SET, false).commit();
		
		AlarmManager mgr = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		
		Uri uri = Uri.parse("habittracking://reminder");
		
		Intent i = new Intent(c, OnAlarmReceiver.class);
		i.putExtra(ALARM_SET, false);
		i.putExtra(ALARM_TIME, prefs.getInt(ALARM_TIME, -1));
		i.setData(uri);
		
		// The extras differ from setAlarm's, but PendingIntent matching ignores extras, so the
		// same receiver, data Uri and request code 0 let this cancel the repeating alarm.
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, i, 0);
		mgr.cancel(pi);
		
		return true;
	}

}
