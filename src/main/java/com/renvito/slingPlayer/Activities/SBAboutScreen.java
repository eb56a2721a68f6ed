package com.renvito.slingPlayer.Activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.licensing.R;

/**
 * This Class is to Handle the About screen, which shows the
 * player version and closes on the Done button.
 * 
 * 
 */
public class SBAboutScreen extends SBBaseActivity implements
		View.OnClickListener {

	private Button mDoneButton;
	
	// Text view to display version of the player.
	private TextView mVersionTextView = null;


	/**
	 * The label is the playerversion_string text, a space, then the slingplayer_version string,
	 * which is the same version getConfigProductVersion() reports.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the About Screen view
		setContentView(R.layout.about);

		// Get all the required Views
		mDoneButton = (Button) findViewById(R.id.AboutDone_Button);

		// Add the Listeners

		mDoneButton.setOnClickListener(this);
		
		//Initialize version Text
		mVersionTextView = (TextView)findViewById(R.id.SlingPlayerVersion_Text);
		// Setup text in About screen, with string from string table
		String lString = getResources().getString(
				R.string.playerversion_string);
		String lVer = getResources().getString(R.string.slingplayer_version);
		lString = lString.concat(" "+lVer);
		mVersionTextView.setText(lString);

	}

	@Override
	public void onClick(View v) {

		// If the Clicked on the Done button, close the
		// activity.
		if (v == mDoneButton) {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the search key so it has no effect on this screen; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
