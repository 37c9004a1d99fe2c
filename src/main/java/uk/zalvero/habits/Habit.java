package uk.zalvero.habits;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Habit {
	public long rowId;
	public String name, question, streaks;
	public int days, best, success, failure;
	public HabitDateAdapter date;
	
	/**
	 * rowId is not set here; callers assign it after construction.
	 */
	public Habit(String name, String q, int days, int best, int succ, int failure, 
			String streaksAsString, HabitDateAdapter date){
		this.name = name;
		this.question = q;
		this.days = days;
		this.best = best;
		this.success = succ;
		this.failure = failure;
		this.date = date;
		this.streaks = streaksAsString;
	}
	
	/**
	 * Returns the date that the Habit was added/should have been added to the list of Habits.
	 * @return the creation date of the habit as an SQL date String (yyyy-mm-dd)
	 */
	public String getDate(){
		return date.getSqlString();
	}
	
	/**
	 * Returns a JSONObject that represents this Habit.
	 * @return the JSONObject or null if some error occurred in the conversion.
	 */
	public JSONObject toJSON(){
		// Keys match those fromJSON reads. date must be non-null, since only JSONException is
		// caught.
		JSONObject object =  null;
		
		try {
			object = new JSONObject().put("name", name)
				.put("question", question)
				.put("days_so_far", days)
				.put("best_streak", best)
				.put("days_of_success", success)
				.put("days_of_failure", failure)
				.put("streaks", streaks)
				.put("creation_date", date.getSqlString());
		} catch (JSONException e) {
			// TODO: Log error
		}
		
		return object;
	}

	public static Habit fromJSON(JSONObject json){
		Habit habit = null;
		// Returns null if any required key is missing or of the wrong type, or the creation date is
		// not yyyy-mm-dd; "streaks" alone is optional and defaults to "".
		try {
			habit = new Habit(
				json.getString("name"),
				json.getString("question"),
				json.getInt("days_so_far"),
				json.getInt("best_streak"),
				json.getInt("days_of_success"),
				json.getInt("days_of_failure"),
				fromJSONWithDefault(json, "streaks", ""),
				new HabitDateAdapter(json.getString("creation_date")));
		} catch (JSONException | IllegalArgumentException e) {
			// Data wasn't in the right format
			Log.e("fromJSON",e.toString());
		}
		return habit;
	}
	
	private static String fromJSONWithDefault(JSONObject json, String key, String def){
		String result = def;
		try {
			result = json.getString(key);
		} catch (JSONException e) {
			// Just leave result as the default
		}
		return result;
	}
	
	public static int[] streaksAsIntArrayFromString(String streaksAsString){
		// "3, 5,8" gives [3,5,8]. An empty string, or any empty or non-numeric element as in
		// "1,,2", makes the whole result null. split drops trailing empty elements, so "1,2,"
		// gives [1,2].
		String multipleWhitespaceRemoved = streaksAsString.replaceAll("\\s","");
		String[] strArray = multipleWhitespaceRemoved.split(",");
		int[] intArray = new int[strArray.length];
		
		for(int i = 0; i < intArray.length; i++){
			try {
				intArray[i] = Integer.parseInt(strArray[i]);
			} catch (NumberFormatException e){
				Log.e("streaksAsIntArrayFromString","error parsing "+ multipleWhitespaceRemoved);
				intArray = null;
				break;
			}
		}

		return intArray;
	}
	
	public static String addStreakToStreaksString(int currentStreak, String streaksAsString) {
		// (4, "3,5") gives "3,5,4" and (0, "3,5") stays "3,5", but null or "" becomes the current
		// streak even when it is 0.
		if(streaksAsString == null){
			streaksAsString = Integer.toString(currentStreak);
		} else if(streaksAsString.length() == 0){
			streaksAsString = Integer.toString(currentStreak);
		} else if(currentStreak != 0){
			streaksAsString += "," + Integer.toString(currentStreak);
		}
		return streaksAsString;
	}

	public int[] getStreaks() {
		// Past streaks followed by the current day count: streaks "3,5" with days 2 give [3,5,2].
		return streaksAsIntArrayFromString(addStreakToStreaksString(days, streaks));
	}
}
