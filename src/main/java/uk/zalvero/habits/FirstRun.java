/*
 * Shows the bundled help page in a WebView with two buttons. "again" finishes with RESULT_CANCELED
 * and stores nothing; "never" commits new_first_run as false to the default shared preferences and
 * finishes with RESULT_OK, so the caller can tell the choice from the result.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

public class FirstRun extends Activity implements OnClickListener {

	protected Button again, never;
	protected WebView helpWV;
	private SharedPreferences prefs;
	private Editor prefEd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_run_layout);
		again = (Button) findViewById(R.id.show_again);
		never = (Button) findViewById(R.id.show_never);
		helpWV = (WebView) findViewById(R.id.helpWV);

		again.setOnClickListener(this);
		never.setOnClickListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEd = prefs.edit();

		helpWV.loadUrl("file:///android_asset/help.html");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Reference comparison works because the listener was registered on exactly these two
		// button instances.
		if (v == again) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == never) {
			// Store that we don't want this to come up in the future
			prefEd.putBoolean("new_first_run", false)
					.commit();
			setResult(RESULT_OK);
			finish();
		}
	}

}
