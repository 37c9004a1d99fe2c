package uk.zalvero.habits;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.zalvero.habits.visuals.RelativeStreakView;

public class HabitCursorAdaptor extends CursorAdapter {

	private LayoutInflater inflater;
	private int nameCol, daysCol, questionCol, succCol, failCol, bestCol;
	
	public HabitCursorAdaptor(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		nameCol = c.getColumnIndex("name");
		daysCol = c.getColumnIndex("days_so_far");
		questionCol = c.getColumnIndex("question");
		succCol = c.getColumnIndex("days_of_success");
		failCol = c.getColumnIndex("days_of_failure");
		bestCol = c.getColumnIndex("best_streak");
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
		int best = cursor.getInt(bestCol);
		
		// Reference the views
		TextView habitName = (TextView)view.findViewById(R.id.habit_name);
		TextView habitDays = (TextView)view.findViewById(R.id.habit_days);
		TextView habitQuestion = (TextView)view.findViewById(R.id.habit_question);
		TextView habitDayModifier = (TextView)view.findViewById(R.id.habit_day_modifier);
		
		//TODO: Remove extraneous rendering onto one HabitView that has all the appropriate drawing code
		TextView habitRate = (TextView)view.findViewById(R.id.habit_rate); 
		ImageView habitImg = (ImageView)view.findViewById(R.id.habit_img);
		RelativeStreakView relativeStreakView = (RelativeStreakView)view.findViewById(R.id.relative_streak);
		
		// Set the values
		
		if(habitName != null){
			habitName.setText(name);
		}
		
		if(habitDays != null){
			// Set the streak
			habitDays.setText(Integer.toString(days));
			// and the plural/singular
			if(habitDayModifier != null){
				if(days == 1){
					habitDayModifier.setText("day  ");
				} else {
					habitDayModifier.setText("days ");
				}
			}
			// and draw the icon
			if(habitImg != null){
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
		
		//TODO: Add better calculation of success rates based on days that the app was online rather than the current date. (Don't want to punish someone for not using their phone for a week/maintaining a streak for the week! 
		int total = sucess + fails;
		habitRate.setText(sucess + "/" + total); 

		// Draw the relative streak view
		if(relativeStreakView != null){
			relativeStreakView.setValues(best, days);
		}
		
		return true;
	}
	
}
