/*
 * Shows a one-off prompt with three choices and reports the outcome to the caller through the
 * activity result. Choosing to leave a review, or to never see the prompt again, writes false
 * under the new_offer_review preference and returns RESULT_OK. Choosing to see it again leaves the
 * preference untouched and returns RESULT_CANCELED.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class ReviewActivity extends Activity implements View.OnClickListener 
{

    protected Button review;
    protected Button again;
    protected Button never;
    
    private SharedPreferences prefs;
    /**
     * The editor is created once in onCreate and reused by every click path that writes the
     * preference.
     */
    private SharedPreferences.Editor prefEd;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.review_layout);
		
        review = (Button) findViewById(R.id.review_write);
        again = (Button) findViewById(R.id.review_show_again);
        never = (Button) findViewById(R.id.review_never_show_again);
        
        review.setOnClickListener(this);
        again.setOnClickListener(this);
        never.setOnClickListener(this);
        
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	prefEd = prefs.edit();

	}
	
    @Override
    protected void onStart() {
		super.onStart();
	}

	@Override
    public void onClick(View v) 
    {
    	
    	// Buttons are matched by reference to the views stored in onCreate, so a click from any
    	// other view does nothing.
    	if (v == again)
    	{
    		this.setResult(Activity.RESULT_CANCELED);
    		this.finish();
    	}
    	else if (v == never)
    	{
    		prefEd.putBoolean("new_offer_review", false).commit();
        	this.setResult(Activity.RESULT_OK);
        	this.finish();
    	}
    	else if (v == review)
    	{
    		review();
    	}   	
    	
    }
    
    private void review()
    {
		// Try to push them to the market
		Intent goToMarket = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=uk.zalvero.habitspro"));
		// Whether or not startActivity succeeds, control falls through to the same thanks toast,
		// preference write and RESULT_OK below.
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// No store app: the offer is settled all the same.
		}
		
    	Toast.makeText(getApplicationContext(), "Thanks again.", Toast.LENGTH_SHORT).show();
		prefEd.putBoolean("new_offer_review", false).commit();
    	this.setResult(Activity.RESULT_OK);
    	this.finish();
    }
    
}
