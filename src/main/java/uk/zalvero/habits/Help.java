/*
 * Activity that shows a help page in a WebView, taking the page address from the launching
 * intent's extra stored under HELP_URL.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Help extends Activity {
	
	public static final String HELP_URL = "help_url";
	
	String helpUrl;
	WebView helpView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.help_layout);
	    
	    helpView = (WebView)findViewById(R.id.web_view);
	}
	
	
	@Override
	public void onStart()
	{
		// The address is read and loaded on every start, so the page reloads each time the
		// activity becomes visible.
		Bundle extras = getIntent().getExtras();
		helpUrl = extras.getString(HELP_URL);
		
		helpView.loadUrl(helpUrl);
		
		super.onStart();
	}
	
	@Override
	public void onBackPressed()
	{
		this.finish();
		super.onBackPressed();
	}

}
