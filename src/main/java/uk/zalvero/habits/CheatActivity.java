package uk.zalvero.habits;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lets the user overwrite a habit's day count, success and failure totals and past streaks; the
 * row id comes from the "_id" extra, defaulting to 0.
 */
public class CheatActivity extends Activity implements OnClickListener{
	private long rowId;
	private EditText habitDaysEditText, successEditText, failsEditText, streaksEditText;
	private TextView habitNameText;
	private Habit habit;
	private HabitsDb habitsDb;
	private Button save, cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.rowId = getIntent().getLongExtra("_id", 0);
		
		// Load up the habit object that this activity is meant to be going to edit
		habitsDb = new HabitsDb(this);
		habitsDb.open();
		habit = habitsDb.fetchHabitObject(rowId);
		// Set from the intent so the later updateHabit call targets the row this screen was opened
		// for.
		habit.rowId = rowId;
		habitsDb.close();
		
		setContentView(R.layout.cheat_layout);
		
		// Reference the display & buttons
		habitNameText = (TextView)findViewById(R.id.habit_name_text);
		habitDaysEditText = (EditText)findViewById(R.id.cheat_days_edit_text);
		habitDaysEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		successEditText = (EditText)findViewById(R.id.cheat_success_edit_text);
		failsEditText = (EditText)findViewById(R.id.cheat_fail_edit_text);
		streaksEditText = (EditText)findViewById(R.id.cheat_streaks_edit_text);
		
		save = (Button)findViewById(R.id.cheat_save_button);
		cancel = (Button)findViewById(R.id.cheat_cancel_button);
		
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// Set the initial values
		habitNameText.setText(habit.name);
		habitDaysEditText.setText(Integer.toString(habit.days));
		successEditText.setText(Integer.toString(habit.success));
		failsEditText.setText(Integer.toString(habit.failure));
		streaksEditText.setText(habit.streaks);
	}
	
	@Override
	public void onClick(View v){
		if(v.equals(save)){
			// Update values and save
			if(!cheat()){
				Toast.makeText(getApplicationContext(), "Unable to update Habit Streak count. Invalid input.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "Habit Streak count corrected.", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}
		} else if(v.equals(cancel)){
			// Don't alter any stored values, just close and return to previous activity
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Returns false on any exception. All three numbers are parsed and the streaks checked before
	 * any habit field changes, so bad input leaves the habit as it was.
	 */
	protected boolean cheat(){
		boolean success = false;
		try {
			int habitDays = Integer.parseInt(habitDaysEditText.getText().toString());
			int success_num = Integer.parseInt(successEditText.getText().toString());
			int fails = Integer.parseInt(failsEditText.getText().toString());
			String streaks = streaksEditText.getText().toString();
			
			if(!validateStreaksString(streaks)) throw new RuntimeException("Streaks not properly formatted");
			habit.streaks = streaks;
			// An empty streaks string gives null here, because splitting "" yields one empty
			// element that fails to parse. So max, which needs a non-empty array, only runs with
			// at least one value.
			int[] streaksArray = Habit.streaksAsIntArrayFromString(streaks);
			if(streaksArray != null){
				int bestInArray = max(streaksArray);
				// best is only ever raised, never lowered, both by past streaks and by the current
				// day count.
				if(habit.best < bestInArray) habit.best = bestInArray;
				//TODO: get rid of the best streak attribute from the habit itself
				// - Instead, calculate on the fly from the stored array of streaks
			}
			
			habit.days = habitDays;
			if(habit.best < habitDays) habit.best = habitDays;
			
			habit.success = success_num;
			habit.failure = fails;
			
			habitsDb.open();
			habitsDb.updateHabit(habit);
			habitsDb.close();
			
			success = true;
		} catch (Exception e){
			// Casting to int likely failed (but something else could've gone wrong too)
		}
		return success;
	}
	
	/**
	 * <p>
	 * Returns true if the String supplied is composed of positive integers separated by commas
	 * separated by whitespace.
	 * Whitespace and leading zeroes are ignored.
	 * </p>
	 * <p>
	 * Examples that would return true:
	 * "", " ", "3", "1,1,2,3,5", "6   ,    1,2  ,3  ,4", 
	 * " 007 , 002"
	 * </p>
	 * @param streaks
	 * @return true if the above constraints are met, false otherwise.
	 */
	private boolean validateStreaksString(String streaks){
		// can be an empty string
		// can be a single integer
		// or of the form: int1,int2,int3...
		// whitespace/no whitespace around commas is not important
		return streaks
			.replaceAll("\\s", "") // Ignore whitespace
			.matches("(^$)|\\d+(,\\d+)*"); // Matches one of: "", positive integers [,]*
	}
	
	/**
	 * Precondition: array has at least one element.
	 */
	private int max(int[] array){
		int n = array[0];
		for(int i = 1; i < array.length; i++) if(n < array[i]) n = array[i];
		return n;
	}

}
