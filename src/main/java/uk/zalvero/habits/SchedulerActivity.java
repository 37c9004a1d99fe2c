/*
 * Lets the user pick a daily reminder time from a spinner and then either schedule or cancel the
 * reminder through AlarmFacade. It closes with RESULT_OK after a set and RESULT_CANCELED after a
 * cancel. The spinner starts from the saved alarm_time preference and the status text from
 * alarm_set.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SchedulerActivity extends Activity implements View.OnClickListener
{
	protected TextView alarmStatusText;
	protected Button setButton;
	protected Button cancelButton;
	protected Spinner timeSpinner;
	protected int alarmTime;
	protected SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduler_layout);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
        setButton = (Button) findViewById(R.id.set_time_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        alarmStatusText = (TextView) findViewById(R.id.alarm_status_text);
        timeSpinner = (Spinner) findViewById(R.id.time_spinner);
        
        // alarm_time is stored as a spinner position, not a clock time, so it must be a valid
        // index into the spinner's entries; a saved 3, for example, selects the fourth entry.
        alarmTime = prefs.getInt("alarm_time", AlarmFacade.DEFAULT_ALARM_TIME);
        timeSpinner.setSelection(alarmTime);
        
        // Only the unset case changes the text; when alarm_set is true the label keeps the
        // layout's own text.
        if (!prefs.getBoolean("alarm_set", false))
        {
        	this.alarmStatusText.setText("Reminder alarm not set");
        }
        
        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		if (v == setButton)
		{
			AlarmFacade.cancelAlarm(this);
			AlarmFacade.setAlarm(this, timeSpinner.getSelectedItemPosition());
			String timeSelection = (String)timeSpinner.getSelectedItem();
			
			Toast.makeText(this, "Reminder alarm set for: " + timeSelection, Toast.LENGTH_SHORT).show();
			
			this.setResult(Activity.RESULT_OK);
    		this.finish();
			
		}
		else if (v == cancelButton)
		{
			AlarmFacade.cancelAlarm(this);
			
			this.setResult(Activity.RESULT_CANCELED);
    		this.finish();
			
		}
	}
}
