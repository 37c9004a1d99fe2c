/*
 * Shows an upgrade screen with an optional message from the upgrade_message extra, a page from the
 * app assets in a WebView, and a button. Tapping the button writes all habits and all completed
 * habits as JSON to two files in external storage, each followed by a toast, and then opens the
 * store page for the paid app. Each export opens the database, reads its data and closes it before
 * writing, so no database connection is held during the file write.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;

public class PromptUpgradeActivity extends Activity {

	// intent extra keys
	public static final String UPGRADE_MESSAGE = "upgrade_message";
	
	private String upgradeMessage;
	private Button upgradeButton;
	private WebView ugWebview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_prompt_upgrade);
		
		
		// load message
		TextView customMessageTextView = (TextView) findViewById(R.id.custom_message);
		// The layout may lack the message view; in that case the extra is not read at all.
		if (customMessageTextView != null) {
			upgradeMessage = getIntent().getStringExtra(UPGRADE_MESSAGE);
			// Without the extra, the message view is removed from the layout flow rather than left
			// blank.
			if (upgradeMessage != null) {
				customMessageTextView.setText(upgradeMessage);
			} else {
				// no message provided, just prompt with default
				customMessageTextView.setVisibility(View.GONE);
			}
		}
		// Set button listener
		upgradeButton = (Button) findViewById(R.id.upgrade_button);
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// export current data
				exportHabits();
				// Each export catches its own IOException, so a failed habits export still lets
				// the completed-habits export run, each with its own toast.
				exportCompletedHabits();
				
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id=uk.zalvero.habitspro"));
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// No store app: the exports are written all the same.
				}
			}
		});
		
		// actual desc in WebView
		ugWebview = (WebView) findViewById(R.id.ug_webview);
		ugWebview.loadUrl("file:///android_asset/upgrade.html");
		
	}

	/** Exports data and alerts user when done */
	private void exportHabits() {
		HabitsDb db = new HabitsDb(getApplicationContext());
		db.open();
		
		JSONArray data = db.fetchAllHabitsAsJSONArray();
		db.close();
		
	    try {
	    	// FileWriter truncates an existing file, so each tap replaces the previous export; an
	    	// unavailable storage directory surfaces as an IOException from this constructor.
	    	FileWriter writer = new FileWriter(new File(Environment
	                .getExternalStorageDirectory(), "hs-export.json"));
	    	try {
	    		writer.write(data.toString());
	    		writer.flush();
	    	} finally {
	    		// Closing in finally releases the file even if write throws, and that IOException
	    		// still reaches the catch below.
	    		writer.close();
	    	}
	    	Toast.makeText(getApplicationContext(), "Exported habits data",
	    			Toast.LENGTH_SHORT).show();
	    } catch (IOException e) {
	    	Log.e("Export history", e.toString());
	    	// Failures show a long toast with the exception text, while success shows a short one.
	    	Toast.makeText(getApplicationContext(),
					"Problem with export: " + e.toString(), Toast.LENGTH_LONG)
				.show();
	    }
	}

	/** Exports data and alerts user when done */
	private void exportCompletedHabits() {
		HabitsDb db = new HabitsDb(getApplicationContext());
		db.open();

		JSONArray data = db.fetchAllCompletedHabitsAsJSONArray();
		db.close();

		try {
			FileWriter writer = new FileWriter(new File(Environment
					.getExternalStorageDirectory(), "hs-export-completed.json"));
			try {
				// Same truncating write as the habits export, but to a separate file name, so the
				// two exports never overwrite each other.
				writer.write(data.toString());
				writer.flush();
			} finally {
				writer.close();
			}
			Toast.makeText(getApplicationContext(), "Exported completed habits data",
					Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.e("Export history", e.toString());
			Toast.makeText(getApplicationContext(),
					"Problem with export of completed habits: " + e.toString(), Toast.LENGTH_LONG)
					.show();
		}
	}

}
