package uk.zalvero.habits;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports habits for the day after last_recorded. One habit shows yes/no buttons; any other count
 * shows a checkbox list. In SAVE mode ticks are only stored in preferences, not recorded.
 */
public class ReportProgress extends Activity implements View.OnClickListener {

    public static final String INTENT_KEY_MANUAL_REPORT = "record_manual";

	//  statuses
	public static final int RECORD = 0;
	/**
	 * Used when that day is already reported and the screen was opened with the manual extra.
	 */
	public static final int SAVE = 1;
	
	// preference keys
	public static final String PREF_SAVED_STATUSES = "saved_statuses";
	/**
	 * True when PREF_SAVED_STATUSES holds ticks to restore on the next visit.
	 */
	public static final String PREF_HAVE_SAVED = "saved_current_habit_status";
	
	// array lists so data can be tied to GUI (via index)
	ArrayList<Long> ids;
	/**
	 * ids, questions and habitCB share one index per habit, in cursor order.
	 */
	ArrayList<String> questions;
	int numHabits;
	
	LinearLayout buttonLL, mainLL;
	ScrollView sView;
	
	// GUI single mode
	Button okay;
	Button cancel;
	TextView questionTextView;
	TextView questionHeader;

	// GUI multi mode
	CheckBox[] habitCB;
	
	// shared preferences
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefEd;
	
	private LayoutInflater inflater; // for creating the Layout at run time

	// database
	HabitsDb db;
	
	// records the date being reported on
	HabitDateAdapter dateToReport;

	Cursor habitsCursor;
	
	
	// true once check boxes have been restored from the saved instance state
	boolean haveRestoredFromInstanceState = false;

	/* fields for parsing results */
	int idCol, qCol;
	
	// current mode
	private int status = RECORD;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: setUp opens the cursor and sets status; the lists need the cursor;
		// buildGUI needs numHabits and status; addHandlers needs the buttons.
		setUp();
		createHabitArrayList();
		buildGUI();
		addHandlers();
	}

	/** Gets preferences and sets date for recording */
	private void setUp() {
		// get preferences
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.prefEd = prefs.edit();

		this.db = new HabitsDb(this);
		db.open();
		db.setOrder(prefs.getInt("habit_ordering", HabitsDb.STREAK));
		habitsCursor = db.fetchAllHabits();
		// get indices
		idCol = habitsCursor.getColumnIndexOrThrow("_id");
		qCol = habitsCursor.getColumnIndexOrThrow("question");

		
		// setup arraylists to hold habit info
		questions = new ArrayList<String>();
		ids = new ArrayList<Long>();


		// date to report is the day after the last recorded one
		dateToReport = new HabitDateAdapter(prefs.getString(
				"last_recorded", null));
		// Example: last_recorded day 10 means day 11 is reported.
		dateToReport.incrementDay();
		// if we have already reported at this time, don't bother with anything
		HabitDateAdapter today = new HabitDateAdapter(); // create today's
													// date
		if (today.isLessThanOrEqualTo(dateToReport)) {
			// have already recorded for DAY_AFTER
			// if not in manual mode, just finish
			Bundle b = getIntent().getExtras();
            // Reached when that day is already reported. Only a true manual extra keeps the screen
            // open, in SAVE mode. finish() does not end onCreate, so the remaining setup still
            // runs.
            if (b != null) {
                boolean manualMode = b.getBoolean(INTENT_KEY_MANUAL_REPORT);
                if (manualMode) {
                    // only save choices, don't record them
                    status = SAVE;
                } else {
                    finish();
                }
            } else {
                finish();
            }
		}
	}

	/** Uses the habits cursor to make ids and questions ArrayLists */
	private void createHabitArrayList() {
		// The cursor is walked once, without moving past the last row. With no rows the loop never
		// runs and numHabits stays 0.
		int count = habitsCursor.getCount();
		numHabits = 0;

		habitsCursor.moveToFirst(); // moves down list to next position
		for (int i = 0; i < count; i++) {
			// record habit details
			long id = habitsCursor.getLong(idCol);
			ids.add(id);
			String question = habitsCursor.getString(qCol);
			questions.add(question);
			
			numHabits++;
			
			if (!habitsCursor.isLast())
				habitsCursor.moveToNext();
		}
	}

	/**
	 * Builds GUI. Distinguishes between cases when there are > 1 and == 1
	 * habits
	 */
	private void buildGUI() {
		// Only exactly one habit uses the yes/no layout. Zero habits gives an empty checkbox list.
		if (numHabits != 1) {
			inflater = getLayoutInflater();
			View mainView = inflater.inflate(R.layout.multi_habit_layout, null);
			
			mainLL = (LinearLayout) mainView.findViewById(R.id.question_ll);
			
			habitCB = new CheckBox[numHabits];
			for (int i = 0; i < numHabits; i++) {
				habitCB[i] = new CheckBox(this);
				habitCB[i].setText(questions.get(i));
				mainLL.addView(habitCB[i]);
			}
			
			setContentView(mainView);
			
			okay = (Button) findViewById(R.id.report_button);
			TextView reportAdviceText = (TextView) findViewById(R.id.report_advice_text);
			if (status == SAVE) {
				okay.setText(R.string.okay_button_alt);
				reportAdviceText.setText(R.string.report_advice_text_alt);
			}
		} else { // single habit view
			setContentView(R.layout.single_habit_layout);
			questionTextView = (TextView) findViewById(R.id.question_text);
			questionTextView.setText(questions.get(0));
			okay = (Button) findViewById(R.id.report_yes_button);
			cancel = (Button) findViewById(R.id.report_no_button);
		}
		// regardless of case, display date
		questionHeader = (TextView) findViewById(R.id.date_text);
		// Shown in both layouts, so the user sees which day is being reported.
		questionHeader.setText("On " + dateToReport.prettyPrintDate() + "...");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateCheckBoxesIfApproriate();
	}

	/**
	 * Updates check boxes if the user has previously visited 
	 * that day and resumed the activity somehow. (Want to recover
	 * from experiencing process death.)
	 */
	private void updateCheckBoxesIfApproriate() {
		// this essentially should yield same result if the activity
		// has been restored from ISB - but we don't want to reset
		// check boxes if user has, say, tapped one
		
		if (prefs.getBoolean(PREF_HAVE_SAVED, false) &&
				!haveRestoredFromInstanceState) {
			// Preferences are used only when the instance state did not already restore, so ticks
			// from the instance state, which include later taps, win. Boxes are only ticked here,
			// never cleared.
			String cbStatusString = prefs.getString(
					PREF_SAVED_STATUSES, "");
			try {
				JSONObject json = new JSONObject(cbStatusString);
				// Keys are question texts, so boxes match by text. Two habits with the same text
				// both get ticked.
				if (json.length() > 0) { // discover keys and restore
					Iterator<?> iterator = json.keys();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						try {
							// habitCB is null in the single-habit layout. The resulting
							// NullPointerException is caught here.
							for (int i = 0; i < numHabits; i++) {
								if (habitCB[i].getText().toString().equals(key))
									habitCB[i].setChecked(true);
			
							}
						} catch (NullPointerException e) {
							// Should we not have created Array properly, then
							// this can be caught
							Log.e("updateCheckBoxesIfAppropriate", e.toString());
						}
					}
				}
			} catch (JSONException e) {
				// nothing to do
			}
		}
	}

	/** Saves user choices to preferences so that activity can be exited, yet still
	 * produce same question view when user returns.
	 * 
	 * Format for saving:
	 * { { "question string", true|false } }
	 */
	private void saveCheckBoxStatus() {
		// Only ticked boxes are stored, as question text mapped to true, for example
		// {"Read?":true}.
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < numHabits; i++) {
				if (habitCB[i].isChecked()) {
					json.put(habitCB[i].getText().toString(), true);
				}
			}
			prefEd.putString(PREF_SAVED_STATUSES, json.toString()) // save JSON
					.commit();
			prefEd.putBoolean(PREF_HAVE_SAVED, true).commit(); // set exitsted var
		} catch (JSONException e) {
			// On failure, saved state is cleared so no partial ticks are restored.
			prefEd.putString(PREF_SAVED_STATUSES, "").commit();
			prefEd.putBoolean(PREF_HAVE_SAVED, false).commit();
		}
	}

	// states
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null for the single-habit view. onRestoreInstanceState then skips restoring.
		outState.putString("SavedCBs", checkBoxStatusAsJSONString());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String cbStatus = savedInstanceState.getString("SavedCBs");
		if (cbStatus != null) {
			// This runs before onResume, so the flag stops the preference restore from running as
			// well.
			haveRestoredFromInstanceState = true;
			restoreCheckBoxes(cbStatus);
		}
	}

	// Restore checkboxes to states as recorded
	private void restoreCheckBoxes(String cbStatusesAsJSONString) {
		try {
			JSONObject json = new JSONObject(cbStatusesAsJSONString);
			if (json.length() > 0) { // discover keys and restore
				Iterator<?> iterator = json.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					for (int i = 0; i < numHabits; i++) {
						if (habitCB[i].getText().toString().equals(key))
							habitCB[i].setChecked(true);
						
					}
				}
			}
		} catch (JSONException e) {
			// nothing to do
		}
	}

	/** Returns current checkbox states as a JSON string
	 * Format for saving:
	 * { { "question string", true|false } }
	 */
	private String checkBoxStatusAsJSONString() {
		// single habit view has no check boxes
		if (habitCB == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < numHabits; i++) {
				if (habitCB[i].isChecked()) {
					json.put(habitCB[i].getText().toString(), true);
				}
			}
			return json.toString();
		} catch (JSONException e) {
			// nothing to do
		}
		return null;
	}

	/** Add handlers for buttons */
	private void addHandlers() {
		// button handlers
		okay.setOnClickListener(this);
		// Only the single-habit layout has a cancel button.
		if (numHabits == 1) { // need to listen for cancel button
			cancel.setOnClickListener(this);
		}
	}

	/**
	 * Update habit status for multiple habit case based on check boxes ticked.
	 * Also records last recorded date and day count.
	 */
	private void updateHabitStatuses() {
		// status == RECORD (normally)
		if (status == RECORD) {
			// Every habit gets a result; an unticked box counts as failure.
			for (int i = 0; i < numHabits; i++) {
				if (habitCB[i].isChecked()) {
					db.reportSuccess(ids.get(i));
				} else {
					db.reportFailure(ids.get(i));
				}
			}
			// Advances last_recorded to the reported day and clears saved ticks in one commit. A
			// later visit then neither restores old ticks nor reports this day again.
			prefEd.putString("last_recorded", dateToReport.getSqlString())
					.putBoolean(PREF_HAVE_SAVED, false)
					.putString(PREF_SAVED_STATUSES, "").commit();
			updateDayCountIfAppropriate();

		} else if (status == SAVE) {
			// SAVE leaves last_recorded and the day count unchanged.
			saveCheckBoxStatus();
		}
	}

	/**
	 * Update habit status for single habit case (user knows)
	 * Also records last recorded date and counts day
	 */
	private void reportSuccessAtHabit() { // signal success
		db.reportSuccess(ids.get(0));
		prefEd.putString("last_recorded", dateToReport.getSqlString()).commit();
		updateDayCountIfAppropriate();
	}
	private void reportFailureAtHabit() { // signal failure
		db.reportFailure(ids.get(0));
		prefEd.putString("last_recorded", dateToReport.getSqlString()).commit();
		updateDayCountIfAppropriate();
	}

	/**
	 * Increments day count if appropriate (app in day count mode)
	 */
	private void updateDayCountIfAppropriate() {
		// Same defaults as MainMenuActivity: active when unset, and a count of 1. Example: unset
		// count is read as 1 and stored as 2.
		if (prefs.getBoolean("day_count_active", true)) { // in day count mode ?
			// increment counter
			int count = prefs.getInt("day_count", 1);
			count++;
			prefEd.putInt("day_count", count).commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		habitsCursor.close();
		db.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// With one habit either button records a result, "no" as failure, unless in SAVE mode,
		// which has nothing to save. With checkboxes only the okay button does anything.
		if (numHabits == 1) {
			if (v == okay) {
				if (status == RECORD)
					reportSuccessAtHabit();
				setResult(RESULT_OK);
				finish();
			} else { // cancel button
				if (status == RECORD)
					reportFailureAtHabit();
				setResult(RESULT_OK);
				finish();
			}
		} else { // numHabits > 1 (checkboxes view)
			if (v == okay) {
				updateHabitStatuses();
				setResult(RESULT_OK);
				finish();
			} 
		}
	}
}
