/*
 * Shows one habit, looked up by the _id extra, with its streak, a badge image chosen by streak
 * length, its success count and its best streak, and offers edit, delete, correct and complete
 * actions. A database connection opened in onCreate stays open for the activity's life, since the
 * delete and complete dialogs use it, and is closed in onDestroy. Edit and correct pass the
 * habit's id, name and day count to another activity and finish this one. Delete and complete each
 * ask for confirmation first, then change the database and finish.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ViewHabitActivity extends Activity {

	private TextView habitName;
	private TextView habitQuestion;
	private TextView habitDays;
	private TextView habitDayModifier;
	private TextView habitDate;

	private TextView habitRate;
	private ImageView habitImg;
	
	private Button editButton;
	private Button deleteButton;
	private Button completeButton;
	private Button correctButton;
	
	private HabitsDb db;
	private Habit habit;
	private long habitId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so this activity must be
		// started with an _id extra.
		habitId = extras.getLong("_id");

		db = new HabitsDb(getApplicationContext());
		db.open();
		// The habit is read once here; the views show this snapshot and are not refreshed if the
		// database changes while the activity is open.
		this.habit = db.fetchHabitObject(habitId);

		setContentView(R.layout.view_habit_layout);

		updateTextViewsAndImage();

		addHandlersToButtons();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (db != null)
		{
			db.close();
		}
	}

	protected void updateTextViewsAndImage() {
		habitName = (TextView) findViewById(R.id.habit_name);
		habitDays = (TextView) findViewById(R.id.habit_days);
		habitQuestion = (TextView) findViewById(R.id.habit_question);
		habitDayModifier = (TextView) findViewById(R.id.habit_day_modifier);
		habitRate = (TextView) findViewById(R.id.habit_rate);
		habitDate = (TextView) findViewById(R.id.habit_creation_date);
		
		habitImg = (ImageView) findViewById(R.id.habit_img);

		// Most views are null-checked, so a layout without one of them simply skips that field.
		if (habitName != null) {
			habitName.setText(habit.name);
		}

		HabitDateAdapter created = new HabitDateAdapter(habit.getDate());

		if (habitDate != null)
			habitDate.setText("Created on " + created.prettyPrintDate());

		int days = habit.days;

		if (habitDays != null) {
			habitDays.setText(Integer.toString(days));
			if (habitDayModifier != null) {
				// The singular is used for exactly one day; zero and larger counts use the plural.
				if (days == 1)
					habitDayModifier.setText("day  ");
				else
					habitDayModifier.setText("days ");
			}

			if (habitImg != null) 
			{

				// Badge tiers by streak length: 0 faded, 1–6 green, 7–13 blue, 14–27 bronze, 28–49
				// silver, 50–99 gold, 100–364 the hundred badge, 365 and up the year badge; a
				// 20-day streak, for example, lands on bronze.
				if (days == 0)
					habitImg.setImageResource(R.drawable.faded_done);
				else if (days < 7)
					habitImg.setImageResource(R.drawable.green_done);
				else if (days < 14)
					habitImg.setImageResource(R.drawable.blue_done);
				else if (days < 28)
					habitImg.setImageResource(R.drawable.bronze_done);
				else if (days < 50)
					habitImg.setImageResource(R.drawable.silver_done);
				else if (days < 100)
					habitImg.setImageResource(R.drawable.gold_done);
				else if (days < 365)
					habitImg.setImageResource(R.drawable.onehundred_done);
				else
					// a year+
					habitImg.setImageResource(R.drawable.year_done);
			}
		}
		if (habitQuestion != null)
			habitQuestion.setText(habit.question);

		int best = habit.best;
		int total = habit.success + habit.failure;
		
		// The running streak can exceed the stored best, so the larger one is shown: a best of 10
		// with a running 12 days reads best streak 12. The total counts both outcomes, so 8
		// successes and 2 failures give Overall: 8/10.
		if (days > best) best = days;
		
		habitRate.setText("Overall: "+habit.success+"/"+total+" with best streak: "+best);

	}

	protected void addHandlersToButtons() {
		editButton = (Button) findViewById(R.id.edit_button);
		deleteButton = (Button) findViewById(R.id.delete_button);
		completeButton = (Button) findViewById(R.id.complete_button);
		correctButton = (Button) findViewById(R.id.correct_button);
		
		if (editButton != null) {
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),
							EditHabit.class);
					Bundle bundle = new Bundle();
					bundle.putLong("_id", habitId);
					bundle.putString("name", habit.name);
					bundle.putString("question", habit.question);
					bundle.putInt("days_so_far", habit.days);
					i.putExtras(bundle);
					i.setAction(Intent.ACTION_EDIT);
					// startActivityForResult is followed by finish, so this activity does not stay
					// behind the edit screen.
					ViewHabitActivity.this.startActivityForResult(i, HabitList.ACTIVITY_EDIT);
					ViewHabitActivity.this.finish();
				}
			});
		}

		// Both dialogs are built once per onCreate and shown on demand; they are locals captured
		// by the button listeners, which Java allows because they are never reassigned.
		AlertDialog deleteAlert = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirm Delete")
				.setMessage("Are you sure you wish to delete the habit?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes and finishes without a toast; No just dismisses the
								// dialog because its listener is null.
								db.deleteHabit(habitId);
								ViewHabitActivity.this.finish();
							}
						})
				.setNegativeButton("No",
						null)
				.create();

		if (deleteButton != null) {
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteAlert.show();
				}
			});
		}
		
		if (correctButton != null)
		{
			correctButton.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), CheatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("_id", habitId);
					bundle.putString("name", habit.name);
					bundle.putInt("days_so_far", habit.days);
					i.putExtras(bundle);
					i.setAction(Intent.ACTION_EDIT);
					ViewHabitActivity.this.startActivityForResult(i, HabitList.CHEAT_ACTIVITY);
					finish();
					
				}
			});
		}

		AlertDialog completeDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Mark as complete")
				.setMessage(
								"Are you sure you wish to mark this habit as complete? This will remove it from the list of Habits and transfer it to the \"Completed Habits\" list. You can always add a new habit with the same question later, but you will not be able to continue your existing streak.")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								db.completeHabit(habitId);
								Toast
										.makeText(
												getApplicationContext(),
												"Added habit to completed habits list. View list via main menu.",
												Toast.LENGTH_SHORT).show();
								ViewHabitActivity.this.finish();
							}
						})
				.setNegativeButton("No", null)
				.create();

		if (completeButton != null) {
			completeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					completeDialog.show();
				}
			});
		}

	}

}
