/*
 * Runs the app's license check and reports the outcome to the activity that started it through
 * setResult with LICENSE_OK or LICENSE_NOK. onCreate checks connectivity, then either starts
 * SBLicenseChecker behind a progress overlay or shows a no-internet message. The checker calls
 * back doHandleLicenseResult, which either finishes the screen or opens a dialog. Single-button
 * SBMessageDialogBox dialogs report their closing to dialogDismissed, while the two-button
 * SBMessageBox dialogs route the user's choice to onMessageBoxDismissed; both paths end in
 * finishing the activity or running the check again.
 */
package com.renvito.slingPlayer.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SBUtils;
import com.renvito.slingPlayer.UiUtilities.SBLicenseChecker;
import com.renvito.slingPlayer.UiUtilities.SBSystemManager;
import com.renvito.slingPlayer.Widgets.SBMessageDialogBox;

/**
 * This Class is to Handle the Licensing Screen of SLingPlayer app.
 * 
 * 
 */
public class SBLicensingScreen extends Activity implements
		SBLicenseChecker.SBLicenseCheckerListener,SBMessageDialogBox.IMessageBoxClosedListener {

	/**
	 * Result codes handed to setResult for the calling activity.
	 */
	public final static int LICENSE_OK = 1001;
	public final static int LICENSE_NOK = 1002;

	/**
	 * Ids passed to showDialog and echoed back to dialogDismissed or onMessageBoxDismissed.
	 */
	public final static int DIALOG_UNLICENSED = 10001;
	public final static int DIALOG_OLD_KEY = 10002;
	public final static int DIALOG_NO_INTERNET = 10003;
	public final static int DIALOG_RETRY= 10004;
	public final static int DIALOG_EXPIRED= 10005;

	

	private ViewGroup mParentView = null;
	private RelativeLayout mProgressView = null;
	private SBLicenseChecker mLicenseChecker = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because displayProgressView later inflates the progress
		// overlay into it and removes it again.
		mParentView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.licensingview, null);
		setContentView(mParentView);

		// Disable TitleBar
		SBSystemManager.EnableTitleBar(false, this);

		// Check connectivity before the license check
		boolean isInternetAvailable = isInternetAvailable();

		if (isInternetAvailable) {
			doLicenseCheck();
		} else {
			// Closing this dialog calls dialogDismissed, which starts the license check.
			showDialog(DIALOG_NO_INTERNET);
		}
	}

	private boolean isInternetAvailable() {
		return SBUtils.isInternetAvailable(this);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(LICENSE_NOK);
			finish();
		}
		// Every key is consumed; only Back has an effect, ending the check with LICENSE_NOK.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// DIALOG_OLD_KEY and DIALOG_RETRY use SBMessageBox so the user's yes/no choice reaches
		// onMessageBoxDismissed; the others are single-message boxes whose closing reaches
		// dialogDismissed. An unknown id returns null.
		if (DIALOG_OLD_KEY == id) {
			SBMessageBox msgBox = new SBMessageBox();
			dlg = msgBox.CreateDialog(this, DIALOG_OLD_KEY,
					R.string.licensing_old_key,
					R.string.conflict_dlg_yes_txt,
					R.string.conflict_dlg_no_txt);
		} else if (DIALOG_UNLICENSED == id) {
			dlg = new SBMessageDialogBox(this, R.string.app_name, R.string.licensing_not_licensed, this, DIALOG_UNLICENSED);
		}
		else if(DIALOG_NO_INTERNET == id) {
			dlg = new SBMessageDialogBox(this, R.string.app_name, R.string.Error_NoInternet, this, DIALOG_NO_INTERNET);
		}
		else if (DIALOG_RETRY == id) {
			SBMessageBox msgBox = new SBMessageBox();
			dlg = msgBox.CreateDialog(this, DIALOG_RETRY,
					R.string.licensing_retry,
					R.string.button_retry,
					R.string.button_exit);
		} else if (DIALOG_EXPIRED == id) {
			dlg = new SBMessageDialogBox(this, R.string.app_name, R.string.trial_expired, this, DIALOG_EXPIRED);
		}
		return dlg;
	}

	private void displayProgressView(boolean aIsShow) {
		if (aIsShow) {
			// The null check stops a second overlay being inflated if the check starts while one
			// is already shown.
			if (mProgressView == null) {

				LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				lInflater.inflate(R.layout.progressview, mParentView);
				mProgressView = (RelativeLayout) findViewById(R.id.progressroot);

			}
		} else {
			if (mProgressView != null) {
				mParentView.removeView(mProgressView);
				// Cleared so the next show inflates a fresh overlay.
				mProgressView = null;
			}
		}
	}

	private void doLicenseCheck() {
		// The checker is created once and reused on retries, with this activity as its listener so
		// results arrive in doHandleLicenseResult.
		if (mLicenseChecker == null) {
			mLicenseChecker = new SBLicenseChecker(this);
			mLicenseChecker.setListener(this);
		}
		displayProgressView(true);
		mLicenseChecker.doLicenseCheck();
	}

	@Override
	public void doHandleLicenseResult(SBLicenseChecker.eLicenseResult result) {
		// The overlay is removed before any dialog is shown or the activity finishes.
		displayProgressView(false);
		switch (result) {
		case KAllow:
			// Check for old key
			boolean isOldKey = SBLicenseChecker.isOldKey(this);
			// A licensed user with an old key is still let through, but only after answering
			// DIALOG_OLD_KEY.
			if (isOldKey) {
				showDialog(DIALOG_OLD_KEY);
			} else {
				setResult(LICENSE_OK);
				finish();
			}
			break;
		case KDisAllow:
			// Check For retry
			boolean lIsRetry = SBLicenseChecker.isLastResponseRetry(this);
			if (lIsRetry) {
				showDialog(DIALOG_RETRY);
			} else {
				showDialog(DIALOG_UNLICENSED);
			}
			break;
		case KExpired:
			showDialog(DIALOG_EXPIRED);
			break;
		}
	}

	@Override
	public void reconnectWithNewPass(int aDialogId, String aData) {

	}

	@Override
	public void dialogDismissed(int aDialogId) {
		// DIALOG_OLD_KEY and DIALOG_RETRY are not handled here; their buttons are handled by
		// onMessageBoxDismissed.
		switch (aDialogId) {
		case DIALOG_UNLICENSED:
		case DIALOG_EXPIRED: {
			// Set result and finish
			setResult(LICENSE_NOK);
			finish();
			break;
		}
		case DIALOG_NO_INTERNET:
			//Check again
			doLicenseCheck();
			break;
		default:
			break;
		}
	}
	
	void onMessageBoxDismissed(int aDialogId,boolean aIsPositive)
	{
		switch(aDialogId)
		{
		case DIALOG_OLD_KEY:
		{
			// Both answers end with LICENSE_OK; the positive one also opens the app's market page
			// built from the package name.
			if(aIsPositive)
			{
				//open the app's market page
				Intent goToMarket =new Intent("android.intent.action.VIEW", 
		                Uri.parse("http://market.android.com/details?id=" + getPackageName()));
				this.startActivity(goToMarket);
				setResult(LICENSE_OK);
				finish();
			}
			else
			{
				setResult(LICENSE_OK);
				finish();
			}
			break;
		}
		
		case DIALOG_RETRY:
		{
			//Positive is Retry and so doLiscenseCheck again 
			if(aIsPositive)
			{
				doLicenseCheck();
			}
			else //Other button is Exit
			{
				setResult(LICENSE_NOK);
				finish();
			}
			break;
		}
		}
	}
	
	class SBMessageBox
	{
		/**
		 * Set on each CreateDialog call and read by the button and key listeners; onCreateDialog
		 * makes a new SBMessageBox per dialog, so each dialog's listeners see their own id.
		 */
		int mDialogId = 0;
		/* Creates an Alert Dialog
		 * @param aContext Context
		 * @param aDialogId DialogId
		 * @param aMessageText Message String ID
		 * @param aPosButtonText Positive button text String ID
		 * @param aNegButtonText Negative button text String ID
		 * @return Dialog
		 */
		Dialog CreateDialog( Context aContext,int aDialogId, int aMessageText, 
							 int aPosButtonText, int aNegButtonText)
		{
			mDialogId = aDialogId;
			AlertDialog msgDlg = new AlertDialog.Builder(aContext)
			.setMessage(aMessageText)
			.setPositiveButton(aPosButtonText, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					onMessageBoxDismissed(mDialogId,true);
				}
			})
			.setNegativeButton(aNegButtonText, new DialogInterface.OnClickListener() 
			{		public void onClick(DialogInterface dialog, int which) 
				    {
				    	onMessageBoxDismissed(mDialogId,false);
				    }
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            // Back is treated like the negative button.
		            if (keyCode == KeyEvent.KEYCODE_BACK) {
		                // Handle the back-button on the dialog
		            	onMessageBoxDismissed(mDialogId,false);
		            }

		            // Returning false lets the dialog still apply its own Back handling after the
		            // callback.
		            return false;
		        }

		    })
			.create();
		return msgDlg;	
		}
	}
}
