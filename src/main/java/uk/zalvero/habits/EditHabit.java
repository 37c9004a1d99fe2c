/*
 * A form activity that either edits an existing habit's name and question or inserts a new habit,
 * chosen by the launching intent's action. Any other action finishes at once with RESULT_CANCELED.
 * Save checks that both fields are non-empty, writes through HabitsDb (opened and closed around
 * the one call) and finishes with RESULT_OK only when the write reports success. The template
 * button starts a picker activity whose result fills both fields, which the user still has to
 * save.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class EditHabit extends Activity implements OnClickListener {
	
	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;

	private static final int REQUEST_TEMPLATE = 10;

	private HabitsDb habitsDb;
	private EditText habitNameEditText, habitQuestionEditText;
	private Button save, cancel, templateButton;
	/**
	 * Set once in onCreate to STATE_EDIT or STATE_INSERT; saveHabit picks update or create from
	 * it.
	 */
	private int state;
	
	// For the edit state only - the id of the habit in the db
	private long rowId;
	private String name, question;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_habit_layout);
				
		habitsDb = new HabitsDb(this);
		habitNameEditText = (EditText) findViewById(R.id.name_edit_text);
		habitNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);

		habitQuestionEditText = (EditText) findViewById(R.id.question_edit_text);

		// Get the data from the intent - if it was edit, it will have the data
		// for the habit stored in the extras bundle
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_EDIT.equals(action)) {
			state = STATE_EDIT;
			name = intent.getStringExtra("name");
			question = intent.getStringExtra("question");
			// Falls back to 0 when the intent carries no "_id" extra.
			rowId = intent.getLongExtra("_id", 0);

			habitNameEditText.setText(name);
			habitQuestionEditText.setText(question);
		} else if (Intent.ACTION_INSERT.equals(action)) {
			state = STATE_INSERT;
		} else {
			setResult(RESULT_CANCELED);
			finish();
			// The return stops the button lookups and listener setup from running on an activity
			// that is already finishing.
			return;
		}
		
		save = (Button) findViewById(R.id.save_button);
		cancel = (Button) findViewById(R.id.cancel_button);
		templateButton = (Button)findViewById(R.id.template_button);
		
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		templateButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		if(v.equals(save)){
			// On false the activity stays open: empty fields show a toast, but a failed database
			// write shows nothing.
			if(saveHabit()){
				setResult(RESULT_OK);
				finish();
			}
		} else if(v.equals(cancel)){
			setResult(RESULT_CANCELED);
			finish();
		} else if(v.equals(templateButton)){
			chooseFromTemplate();
		} 
	}
	
	protected boolean saveHabit(){
		String errorMessage = "";
		name = habitNameEditText.getText().toString();
		question = habitQuestionEditText.getText().toString();

		boolean canSave = true;

		if (name.length() == 0) {
			canSave = false;
			errorMessage = "Please name your habit.";
		}
		// Both checks run, so when both fields are empty the question message overwrites the name
		// message and only that one is shown.
		if (question.length() == 0) {
			canSave = false;
			errorMessage = "Please write a question for this habit.";
		}

		boolean saved = false;
		// If the data isn't valid, display a toast. Otherwise, save the data to the db
		// and exit the activity.
		if (canSave) {
			habitsDb.open();
			if (state == STATE_EDIT) {
				saved = habitsDb.updateHabitDetails(rowId, name, question);
			} else if (state == STATE_INSERT) {
				long val = habitsDb.createHabit(name, question);
				// A new habit counts as saved only when the returned value is positive; zero or a
				// negative value leaves the activity open.
				saved = (val > 0);
			}
			habitsDb.close();
		} else {
			Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG)
				.show();
		}
		return saved;
	}
	
	/**
	 * Open the template for adding preset habits
	 */
	private void chooseFromTemplate(){
		Intent i = new Intent(getApplicationContext(), HabitTemplateListActivity.class);
		startActivityForResult(i, REQUEST_TEMPLATE);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// The template's values come back under "name_extra" and "question_extra"; these locals
		// shadow the fields, which are only updated when saveHabit reads the text boxes.
		if(requestCode == REQUEST_TEMPLATE && resultCode == RESULT_OK){
			Bundle b = data.getExtras();
			String name = b.getString("name_extra");
			String question = b.getString("question_extra");
			
			habitNameEditText.setText(name);
			habitQuestionEditText.setText(question);
		}
	}
}
