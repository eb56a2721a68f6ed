package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.R;

/*
 * This class is the UI design for showing the Messages and warnings on various situations
 */
public class SBMessageDialogBox extends Dialog implements View.OnClickListener
{
	//the listener to indicate to cancel/dismiss button clicked
	public interface IMessageBoxClosedListener
	{
		//method invoked on cancel/dismiss button click
		public void dialogDismissed(int iDialogId);
		
		//method invoked on reconnect button click containing the new pass as well
		void reconnectWithNewPass(int aDialogId , String aNewPassword) ;
	}
	
	private Button _okButton	=	null;
	
	private TextView _message = null;
	
	private int _dialogId	=	0;
	
	/**
	 * In the first two constructors this must be non-null, because the dismiss listener calls it
	 * on any dismissal not already reported.
	 */
	private IMessageBoxClosedListener _closedListener	=	null;
	
    private Button _cancelButton	=	null;
	
	private EditText _passwordField = null;
	
	private static int M_VIEW_TYPE_WRONG_PASS	=	1;
	
	private int _viewType	=	0;
	
	/**
	 * Set once a button has reported to the listener, so the dismissal that follows does not
	 * report again.
	 */
	private boolean _sentMessage = false;
	
	//this const takes the message id to indicate what message user has to be conveyed
	public SBMessageDialogBox(Activity aActivity , int TitleID , int iMessageId  , IMessageBoxClosedListener aListener , int aDialogId) 
	{
		super(aActivity,  R.style.CustomBkGrnd);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.conflict_kickoff_dialog);
	    
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    
	    // The window size is fixed in pixels at 550 by 350.
	    lp.width	=	550;
		
	    lp.height	=	350;
	    
	    getWindow().setAttributes(lp);
		
	    _okButton	=	(Button)findViewById(R.id.kickoff_Ok);
	    _okButton.setOnClickListener(this);
	    
	    _message = (TextView)findViewById(R.id.kickoff_caption);
		_message.setText(iMessageId);

		// This message uses a Continue label instead of the default button text.
		if(iMessageId == R.string.legacy_navigation_text)
		{
			_okButton.setText(R.string._continue);
		}
		
		_closedListener = aListener;
		
		_dialogId	=	aDialogId;
		
		//set the dismiss listener
		setDismissListener();
	}
	
	//this const takes the layout resource of the dialog view
	public SBMessageDialogBox(Activity aActivity , int aViewXmlResId  , IMessageBoxClosedListener aListener, int aDialogId ) 
	{
		super(aActivity);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(aViewXmlResId);
		
		_closedListener = aListener;
		
		_dialogId	=	aDialogId;
		
		//set the dismiss listener
		setDismissListener();
		
		// Only the wrong_pass layout gets its buttons wired. With any other layout, closing is
		// reported through the dismiss listener alone.
		switch (aViewXmlResId) 
		{
			case R.layout.wrong_pass:
			{
				
				_passwordField = (EditText) findViewById(R.id.correct_password);
				
                _cancelButton	=	(Button)findViewById(R.id.pass_cancel);
				
				_okButton	=	(Button)findViewById(R.id.pass_connect_Ok);
				
				_viewType = M_VIEW_TYPE_WRONG_PASS;
				
				_okButton.setOnClickListener(this);
				
				_cancelButton.setOnClickListener(this);
			}
			break;
			default:
				break;
		}
	}
	
	private IMessageBoxButtonClickListener _clickListener;
	/**
	 * This dialog is not cancelable and has no dismiss listener, so only the yes and no buttons
	 * close it, each reporting once. _closedListener stays null here.
	 */
	public SBMessageDialogBox(Activity aActivity, String message,
            IMessageBoxButtonClickListener clickListener, int aDialogId)
    {
        super(aActivity, R.style.CustomBkGrnd);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epg_favorite_save_dialog_layout);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window size is fixed in pixels at 450 by 250.
        lp.width = 450;
        lp.height = 250;
        getWindow().setAttributes(lp);
        
        setCancelable(false);
        
        _clickListener = clickListener;
        
        _dialogId = aDialogId;
        
        TextView messageTextView = (TextView) findViewById(R.id.message_textview);
        Button yesButton = (Button) findViewById(R.id.yse_button);
        Button noButton = (Button) findViewById(R.id.no_button);
        
        if(message != null)
            messageTextView.setText(message);
        
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                _clickListener.onPositiveButtonClick(_dialogId);
                dismiss();
            }
        });
        
        noButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                _clickListener.onNegativeButtonClick(_dialogId);
                dismiss();
            }
        });
    }
	
	public interface IMessageBoxButtonClickListener
	{
	    
	    public void onPositiveButtonClick(int dialogId);
	    
	    public void onNegativeButtonClick(int dialogId);
	}
	
	//set the dismiss listener
	private void setDismissListener() 
	{
		// Covers back-key and other dismissals that did not go through a button; these report as
		// dialogDismissed.
		setOnDismissListener(new DialogInterface.OnDismissListener() 
		{	
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				//if the dialog has been dismissed not cause of sent message then send message
				if( !_sentMessage)
					_closedListener.dialogDismissed(_dialogId);
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		if( _okButton == v)
		{
			//ok on a plain message dialog just reports the dismissal
			if( M_VIEW_TYPE_WRONG_PASS != _viewType)
			{
				_closedListener.dialogDismissed(_dialogId);
				
				_sentMessage = true;
			}
			else
			{
				String lPassField = _passwordField.getText().toString();
				
				// An empty password shows a toast and returns without dismissing, so the user can
				// try again.
				if( lPassField ==  null || lPassField.length() == 0)
				{  
					// if there is no password... display the error message and return.
				
						Toast lToast = Toast.makeText(getContext(), R.string.no_pass_text, 100);
						
						lToast.show();
						
						return;
				}
			
				_closedListener.reconnectWithNewPass(_dialogId , lPassField);
				
				_sentMessage = true;
			}
		}
		else if( _cancelButton == v)
        {
			// The flag is set before the call, so the dismissal that follows is not also reported
			// as dialogDismissed. A null password tells the listener the user cancelled.
			_sentMessage = true;
			
			//send null if its the cancel button
            _closedListener.reconnectWithNewPass(_dialogId , null);
        }
		
		// Reached after every handled button click; only the empty-password path returns before
		// it.
		dismiss();
	}
	
}
