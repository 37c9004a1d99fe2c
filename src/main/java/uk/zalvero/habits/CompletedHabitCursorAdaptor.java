package uk.zalvero.habits;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds completed habits to the shared habit row layout; text and image views absent from the
 * layout are skipped.
 */
public class CompletedHabitCursorAdaptor extends CursorAdapter {

	private LayoutInflater inflater;
	private int nameCol, daysCol, questionCol, succCol, failCol;
	
	/**
	 * ListView adaptor for viewing a list of habits that have become "completed".
	 * @param context
	 * @param c
	 */
	public CompletedHabitCursorAdaptor(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		// Column positions are looked up once from the first cursor, so any cursor swapped in
		// later must have the same columns.
		nameCol = c.getColumnIndex("name");
		daysCol = c.getColumnIndex("days_so_far");
		questionCol = c.getColumnIndex("question");
		succCol = c.getColumnIndex("days_of_success");
		failCol = c.getColumnIndex("days_of_failure");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		fillContent(cursor, view);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.habit, parent, false);
	}
	
	/**
	 * 
	 * @param cursor
	 * @param view
	 * @return true on success, false on failure.
	 */
	protected boolean fillContent(Cursor cursor, View view){
		// Read the values
		String name = cursor.getString(nameCol);
		String question = cursor.getString(questionCol);
		int sucess = cursor.getInt(succCol);
		int fails = cursor.getInt(failCol);
		int days = cursor.getInt(daysCol);
		
		// Reference the views
		TextView habitName = (TextView)view.findViewById(R.id.habit_name);
		TextView habitDays = (TextView)view.findViewById(R.id.habit_days);
		TextView habitQuestion = (TextView)view.findViewById(R.id.habit_question);
		TextView habitDayModifier = (TextView)view.findViewById(R.id.habit_day_modifier);
		
		//TODO: Remove extraneous rendering onto one HabitView that has all the appropriate drawing code
		TextView habitRate = (TextView)view.findViewById(R.id.habit_rate);
		ImageView habitImg = (ImageView)view.findViewById(R.id.habit_img);
		
		// Set the values
		
		if(habitName != null){
			habitName.setText(name);
		}
		
		if(habitDays != null){
			// Set the streak
			habitDays.setText(Integer.toString(days));
			// and the plural/singular
			if(habitDayModifier != null){
				// Both labels are five characters wide, so the text after them lines up.
				if(days == 1){
					habitDayModifier.setText("day  ");
				} else {
					habitDayModifier.setText("days ");
				}
			}
			// and draw the icon
			if(habitImg != null){
				// 0 is faded, 1-6 green, 7-13 blue, 14-27 bronze, 28-49 silver, 50-99 gold,
				// 100-364 hundred, 365 and above year. A negative count lands in the green branch.
				if(days == 0){
					habitImg.setImageResource(R.drawable.faded_done);
					// under a week
				} else if(days < 7){
					habitImg.setImageResource(R.drawable.green_done);
					// under two weeks
				} else if(days < 14){
					habitImg.setImageResource(R.drawable.blue_done);
					// under four weeks
				} else if(days < 28){
					habitImg.setImageResource(R.drawable.bronze_done);
					// under 50 days
				} else if(days < 50){
					habitImg.setImageResource(R.drawable.silver_done);
					// under 100 days
				} else if(days < 100){
					habitImg.setImageResource(R.drawable.gold_done);
					// under a year
				} else if(days < 365){
					habitImg.setImageResource(R.drawable.onehundred_done);
					// YEAR of streaks
				} else {
					// Don't know where to go after this one! 365 days in a row... I think that deserves
					// a glowing aura :DDDD
					habitImg.setImageResource(R.drawable.year_done);
				}
			}
		}
		
		if(habitQuestion != null){
			habitQuestion.setText(question);
		}
		
		// For example, 12 successes and 3 failures show as "12/15".
		int total = sucess + fails;
		habitRate.setText(sucess + "/" + total); 
		
		// Nothing above reports failure, so the result is always true.
		return true;
	}
	
}
