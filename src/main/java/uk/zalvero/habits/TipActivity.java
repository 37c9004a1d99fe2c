/*
 * Pages through a fixed sequence of daily tips, each made of a main tip and an extra tip taken
 * from two parallel string arrays. Position 0 is an introductory page with a randomly chosen extra
 * tip, and positions 1 to TIPS.length show day N from index N-1. The starting page comes from the
 * day_count preference when day counting is active. The previous and next buttons move one page
 * and redraw through updateTip.
 */
package uk.zalvero.habits;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

public class TipActivity extends Activity 
{

	TextView tipFirstTitle, tipSecondTitle;
	TextView tipFirstContent, tipSecondContent;
	Button prevButton, nextButton;
	private SharedPreferences prefs;
	private Random random;
	
	private int currentTip = 0;
	
	private static final int[] TIPS = {
		R.string.tip_1, R.string.tip_2, R.string.tip_3, R.string.tip_4, R.string.tip_5,
		R.string.tip_6, R.string.tip_7, R.string.tip_8, R.string.tip_9, R.string.tip_10,
		R.string.tip_11, R.string.tip_12, R.string.tip_13, R.string.tip_14
	};
	
	/**
	 * Must stay the same length as TIPS, because both arrays are indexed with the same value in
	 * updateTip.
	 */
	private static final int[] TIPS_EXTRA = {
		R.string.tip_1_extra, R.string.tip_2_extra, R.string.tip_3_extra, R.string.tip_4_extra, R.string.tip_5_extra,
		R.string.tip_6_extra, R.string.tip_7_extra, R.string.tip_8_extra, R.string.tip_9_extra, R.string.tip_10_extra,
		R.string.tip_11_extra, R.string.tip_12_extra, R.string.tip_13_extra, R.string.tip_14_extra
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip);
		
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// With no saved values the tip starts at day 1, since both defaults apply; when day
    	// counting is switched off it stays on the introductory page.
    	if (prefs.getBoolean("day_count_active", true))
    	{
    		currentTip = prefs.getInt("day_count", 1);
    	}
		
		tipFirstTitle = (TextView) findViewById(R.id.tip_first_title);
		tipSecondTitle = (TextView) findViewById(R.id.tip_second_title);
		tipFirstContent = (TextView) findViewById(R.id.tip_first_content);
		tipSecondContent = (TextView) findViewById(R.id.tip_second_content);

		prevButton = (Button) findViewById(R.id.prev_button);
		nextButton = (Button) findViewById(R.id.next_button);
		
		prevButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				currentTip -= 1;
				updateTip();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				currentTip += 1;
				updateTip();
			}
		});
		
		// pseudorandom generator to pick extra tips
		this.random = new Random();

	}

	@Override
	protected void onStart() {
		super.onStart();
		updateTip();
	}
	
	private void updateTip()
	{
		if (currentTip < 0) currentTip = 0;
		// Out-of-range positions wrap to the introductory page rather than clamping: a saved
		// day_count of 20 with 14 tips shows page 0.
		if (currentTip > TIPS.length) currentTip = 0;
		
		// If we are at the start, disable the previous button
		if (currentTip == 0)
		{
			prevButton.setEnabled(false);
		}
		
		if (currentTip != 0)
		{
			prevButton.setEnabled(true);
		}
		
		// If we are at the end, disable the next button
		if (currentTip == TIPS.length)
		{
			nextButton.setEnabled(false);
		}
		
		if (currentTip != TIPS.length)
		{
			nextButton.setEnabled(true);
		}
		
		if (currentTip == 0)
		{
			// nextInt(TIPS.length) returns 0 to 13 here, a valid TIPS_EXTRA index, and a new pick
			// is made every time page 0 is redrawn, including on each onStart.
			int extraTip = random.nextInt(TIPS.length);
			int extraTipId = TIPS_EXTRA[extraTip];
			
			tipFirstTitle.setText( String.format("Habit Streak Plan") );
			tipFirstContent.setText( R.string.tip_default );
			
			tipSecondTitle.setText( String.format("Random extra tip") );
			tipSecondContent.setText(extraTipId);
		}
		else
		{
			tipFirstTitle.setText( String.format("Day %d", currentTip) );
			tipFirstContent.setText( TIPS[currentTip-1] );
			
			tipSecondTitle.setText( String.format("Extra tip %d", currentTip) );
			tipSecondContent.setText( TIPS_EXTRA[currentTip-1] );
		}
		
	}
	
}
