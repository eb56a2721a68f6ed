/*
 * Shows a modal dialog in one of three modes (a stream-conflict prompt, a missing-password prompt
 * or a wrong-password prompt) and reports the user's choice to a listener along with the mode. A
 * Yes or No click reports success or failure. A dismissal with no earlier report sends failure,
 * guarded by _callBackSent. After a successful report the caller reads the entered password and
 * the admin checkbox through the getters.
 */
package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

public class SBStreamConflictDialog extends Dialog implements View.OnClickListener {
	
	public interface OnDialogEventListener
	{
		public void DialogClosed(boolean success,int mode);
	}


	private Button _yesButton = null;
	private Button _noButton = null;
	private EditText _passwordEditBox = null;
	private String _password = null;
	private TextView _message = null;
	private TextView _dialogTitle = null;
	private ImageView _alertImage = null;
	/**
	 * The constructor replaces this default with aMode; a value matching none of the three
	 * constants leaves the layout's own texts.
	 */
	private int mMode = CONFLICT_DIALOG_MODE_KICK_USER;
	private CheckBox _isAdmin = null;
	/**
	 * Set once a button has reported, so the dismiss listener does not report a second time.
	 */
	private boolean _callBackSent = false;

	private OnDialogEventListener _listener = null;
	
	public static final int CONFLICT_DIALOG_MODE_NO_PASS 		= 10001;
	public static final int CONFLICT_DIALOG_MODE_KICK_USER 		= 10002;
	public static final int DIALOG_MODE_USER_WRONG_PASS 		= 10003;

	public SBStreamConflictDialog(Activity aActivity, boolean aAdmin , OnDialogEventListener aListener , int aMode) {
		super(aActivity, R.style.CustomBkGrnd);
		_listener = aListener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conflict_dialog);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Fixed window size in pixels, applied when the attributes are set back below.
		lp.width = 550;
		lp.height = 350;

		getWindow().setAttributes(lp);

		_yesButton = (Button) findViewById(R.id.conflict_yes);
		_noButton = (Button) findViewById(R.id.conflict_no);
		_passwordEditBox = (EditText) findViewById(R.id.conflict_password);
		_message = (TextView) findViewById(R.id.conflict_caption);
		_dialogTitle = (TextView) findViewById(R.id.conflict_dialog_title);
		_dialogTitle.setVisibility(View.GONE);

		_alertImage = (ImageView)findViewById(R.id.alert_image_conflict);
		_alertImage.setVisibility(View.GONE);

		_isAdmin = (CheckBox) findViewById(R.id.isAdmin_CheckBox);

		_yesButton.setOnClickListener(this);
		_noButton.setOnClickListener(this);

		// The back key and outside touches cannot close it, and the buttons do not dismiss it
		// either, so the caller must dismiss it.
		setCancelable(false);

		mMode = aMode;

		if(CONFLICT_DIALOG_MODE_KICK_USER == mMode)
		{
			SBLogger.LOGString("SBStreamConflictDialog", "conflict mode --");
			_dialogTitle.setText(R.string.Conflict_Title);
			_dialogTitle.setVisibility(View.VISIBLE);
			_alertImage.setVisibility(View.VISIBLE);
			findViewById(R.id.isAdmin_control).setVisibility(View.INVISIBLE);
			// For an admin the password box is hidden, so Yes reports success without asking for a
			// password.
			if(aAdmin)
			{
				_passwordEditBox.setVisibility(View.GONE);
				_message.setText(R.string.Conflict_Admin);
			}
			else
			{
				_message.setText(R.string.Conflict_Guest);
			}
		}
		else if(CONFLICT_DIALOG_MODE_NO_PASS == mMode)
		{
			SBLogger.LOGString("SBStreamConflictDialog", "No pass mode --");
			_message.setText(R.string.no_pass_text);
			_yesButton.setText(R.string._continue);
			_noButton.setText(R.string.d_pad_Cancel_button_text);
		}
		else if(DIALOG_MODE_USER_WRONG_PASS == mMode)
		{
			SBLogger.LOGString("SBStreamConflictDialog", "Wrong pass mode --");
			_message.setText(R.string.Error_Wrong_Password_connect);
			_yesButton.setText(R.string._continue);
			_noButton.setText(R.string.d_pad_Cancel_button_text);
		}

		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if(!_callBackSent)
				{
					_listener.DialogClosed(false,mMode);
				}
			}
		});
	}

	public String GetAdminPassword()
	{
		// Null until Yes is clicked while the password box is visible; after that it may hold an
		// empty string.
		return _password;
	}

	public boolean IsAdmin()
	{
		return _isAdmin.isChecked();
	}

	@Override
	public void onClick(View v) {
		
		if (_yesButton == v) 
		{
			if (_passwordEditBox.getVisibility() == View.VISIBLE) 
			{
				Editable edit = _passwordEditBox.getText();
				// The text is stored even when empty, but only a non-empty one reports success; an
				// empty one leaves the dialog open with no callback.
				_password = edit.toString();
				
				if (_password.length() > 0) 
				{
					_callBackSent = true;
					_listener.DialogClosed(true,mMode);
				}
				
			}
			else 
			{
				_callBackSent = true;
				_listener.DialogClosed(true, mMode);
			}
		} else if (_noButton == v) 
		{
			_callBackSent = true;
			_listener.DialogClosed(false , mMode);
		}

	}
}
