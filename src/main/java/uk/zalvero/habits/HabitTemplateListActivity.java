/*
 * Offers built-in habit templates as a list and returns the one the user taps. onCreate reads
 * templates.json from the assets into a list of HabitTemplate, and a private ArrayAdapter shows
 * each entry's name and question. Tapping a row sets RESULT_OK with that template's name and
 * question as extras and closes the screen. If the JSON cannot be parsed, a toast is shown and the
 * screen finishes before any adapter is set.
 */
package uk.zalvero.habits;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabitTemplateListActivity extends ListActivity {
	public static final String TEMPLATE_NAME = "name_extra";
	public static final String TEMPLATE_QUESTION = "question_extra";
	
    private static final String TEMPLATE_FILE = "templates.json";
	private ListAdapter templateAdapter;
	private ArrayList<HabitTemplate> habitTemplates;
	/**
	 * Set from the JSON array length and used both to size the list and to bound the parse loop.
	 */
	private int numOfTemplates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.template_list_layout);
		
		getAndProcessJSON();
		// A template error finishes the screen, but finish() does not end onCreate.
		if (isFinishing()) {
			return;
		}
		createListAdapter();
		setListAdapter(templateAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i  = new Intent();
		// The click position indexes habitTemplates directly, because the adapter was built over
		// that same list in the same order.
		i.putExtra(TEMPLATE_NAME, habitTemplates.get(position).name);
		i.putExtra(TEMPLATE_QUESTION, habitTemplates.get(position).question);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * Reads the whole asset line by line, adding a newline after each line. It returns null if
	 * anything fails, and logs the exception.
	 */
	private String getJSON() {

		try {
			InputStream is = getAssets().open(TEMPLATE_FILE);
			StringBuffer jsonBuffer = new StringBuffer();
			String line;
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);

			while ((line = reader.readLine()) != null)
				jsonBuffer.append(line).append("\n");

			is.close();
			return jsonBuffer.toString();
		} catch (Exception error) {
			Log.e("getJson", "Exception: " + error.toString());
		}
		return null;
	}
	
	/**
	 * Expects a JSON array of objects, each with string fields "name" and "question", and casts
	 * them as such. A JSONException shows the error in a toast and finishes the activity, which
	 * onCreate checks before building the adapter.
	 */
	private void getAndProcessJSON() {
		String jsonString = getJSON();
		
		try {
			JSONArray jsonTemplates = new JSONArray(jsonString);
			numOfTemplates = jsonTemplates.length();
			habitTemplates = new ArrayList<HabitTemplate>(numOfTemplates);
			
			for (int i = 0; i < numOfTemplates; i++) {
				JSONObject jsonObject = (JSONObject) jsonTemplates.get(i);
				habitTemplates.add(new HabitTemplate(
						(String) jsonObject.get("name"),
						(String) jsonObject.get("question")));
	        }
		} catch (JSONException e) {
            Toast.makeText(getBaseContext(), "Problem with built in templates. Unable to load. Sorry. Error message: " + e.toString(),
                    Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void createListAdapter() {
		templateAdapter = 
        		new TemplateAdapter(this, R.layout.template, habitTemplates);
	}
	
	/**
	 * Fills each row of R.layout.template with a template's name and question.
	 */
	private class TemplateAdapter extends ArrayAdapter<HabitTemplate> {

        /**
         * Keeps its own reference to the list so getView can read templates by position.
         */
        private ArrayList<HabitTemplate> items;

        public TemplateAdapter(Context context, int textViewResourceId, ArrayList<HabitTemplate> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Reuses the recycled row when the list supplies one and inflates a new one only
                // when convertView is null.
                if (v == null) {
                    LayoutInflater vi = 
                    		(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.template, null);
                }
                HabitTemplate t = items.get(position);
                // Null entries and missing TextViews are skipped, leaving that part of the row
                // unchanged.
                if (t != null) {
                        TextView name = (TextView) v.findViewById(R.id.template_name);
                        TextView question = (TextView) v.findViewById(R.id.template_question);
                        if (name != null) {
                        	name.setText(t.name);
                        }
                        if (question != null) {
                        	question.setText(t.question);
                        }
                }
                return v;
        }
	}
}
