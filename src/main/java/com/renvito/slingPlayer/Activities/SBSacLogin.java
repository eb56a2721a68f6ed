/*
 * Runs the app's first screen: a license check, then an EULA accept/decline panel, then an e-mail
 * and password form, all switched inside one inflated layout by changing view visibility. onCreate
 * takes the license path when the intent has no extras and the EULA/login path otherwise, and the
 * license result comes back through onActivityResult. Accepting the EULA stores a flag and opens
 * the login form, which is skipped when credentials are cached. Login saves the credentials,
 * starts player initialization and hands over to SBNonStreaming. Declining, Back, a failed license
 * result and a failed initialization all end in exitApplication, which tears the engine down on a
 * worker thread.
 */
package com.renvito.slingPlayer.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;
import com.renvito.slingPlayer.UiUtilities.SBLicenseChecker;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;
import com.renvito.slingPlayer.UiUtilities.SBSPEKListener;
import com.renvito.slingPlayer.UiUtilities.SBSystemManager;
import com.renvito.slingPlayer.Widgets.SBMessageDialogBox;

import fZv8zRr8Sk.ContextHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SBSacLogin extends SBBaseActivity implements View.OnClickListener, SBMessageDialogBox.IMessageBoxClosedListener, SBSPEKListener
{
	/**
	 * Intent extra key and value that SwitchSACLogin attaches when it starts SBNonStreaming.
	 */
	public static final String SAC_TO_DO = "TO-DO";
	public static final String SAC_TO_DO_VALUE = "Login SAC";
	public static final String SAC_TO_DO_LICENSE_CHECK = "Check License";
	/**
	 * Preference keys for the entered e-mail and password; CreateSACLoginView reads them to decide
	 * whether to skip the form, and PopulateEditTextFields uses them to prefill it.
	 */
	public static final String USER_E_MAIL_ID_SAC = "E-mail id";
	public static final String USER_PASSWORD_SAC = "user-sac pass";
	public static final String FIRST_TIME_LOGIN_KEY = "RELAUNCH_SAC_LOGIN_KEY";
	public static final String FIRST_TIME_LOGIN_VALUE = "Re-Launch";
	/**
	 * Dialog ids for showDialog; onCreateDialog gives the id back to each message box so
	 * dialogDismissed can tell which one closed.
	 */
	public static final int DIALOG_NULL_PASS = 10000;
	public static final int DIALOG_NULL_EMAIL = 10001;
	public static final int DIALOG_INVALID_EMAIL = 10002;
	public static final int DIALOG_INITIALIZATION_FAIL = 10003;
	private Button mLoginButton;
	
	/**
	 * EULA flag as last read in displayScreen; 0 means not accepted and is also the default passed
	 * when reading the preference.
	 */
	private int m_iEulaAccepted = 0;
	private Button m_Accept = null;
	private Button m_Decline = null;
	private boolean mStartAutoLogin = false;
	private boolean mNeedToQuit = false;
	/**
	 * Request code for the licensing screen. It has the same value as DIALOG_NULL_EMAIL, which
	 * does not clash because request codes and dialog ids are matched in different callbacks.
	 */
	private static final int activitycode_Licensing = 10001;
	/**
	 * Progress overlay added by toggleProgressView; while it is non-null, exitApplication has
	 * already started and will not run again.
	 */
	private RelativeLayout _progressView = null;
	/**
	 * Root of the inflated layout, kept so the progress overlay can be attached to it and removed
	 * from it.
	 */
	private ViewGroup mParentView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {    	
			// Hands the activity context to ContextHelper before super.onCreate and before any
			// view or listener setup.
			if (this instanceof Context)
					ContextHelper.attachContext((Context) this);
			else if (this instanceof Activity)
				ContextHelper.attachContext(((Activity) this).getBaseContext());
			super.onCreate(savedInstanceState);    	
		mParentView = (ViewGroup) getLayoutInflater().inflate(R.layout.sacloginview, null);
		setContentView(mParentView);
		// Registering here lets handleSPEKEvent receive the player initialization result;
		// SwitchSACLogin and the exit thread unregister it.
		SBSPEKEventHandler lHandler = SBSPEKEventHandler.GetInstance();
        lHandler.RegisterListener(this);
        
        Intent lIntent = getIntent();
        Bundle lExtraBun = lIntent.getExtras();
        if(null == lExtraBun)
        {
        	//This Will Be called first time when app is launched
        	displayLicenseScreen();
        }
        else
        {
        	//For the flows apart from happening in starting.
        	displayScreen();
        }
    }
    
    @Override
    protected void onDestroy()
    {
            super.onDestroy();
    }
    
    @Override
    protected void onStart() 
    {
        SBLogger.LOGString("SBSacLogin", "onStart++");
          super.onStart();
          // Checked on every start, so coming back to this activity can quit or go on to login
          // without showing the form again.
          if(mNeedToQuit)
          {
              exitApplication();
          }
          else if(mStartAutoLogin)
		  {
				//launch the next view
				SwitchSACLogin(); 
		  }
          else
        	  SBLogger.LOGString("SBSacLogin", "onStart--");
    }
    
    private void CreateSACLoginView()
    {
        String lEmail = null;
        SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
        lEmail = store.getStringValue(USER_E_MAIL_ID_SAC, lEmail);
        
        String lPass = null;	
        lPass = store.getStringValue(USER_PASSWORD_SAC, lPass);
        
        Intent lIntent = getIntent();
        Bundle lExtraBun = lIntent.getExtras();
        // The form is shown when either stored credential is missing or empty, and also whenever
        // the intent has extras. A relaunch from another screen therefore always asks again, even
        // when values are cached.
        if((lEmail == null)|| (lEmail.length() == 0) ||(lPass == null)|| (lPass.length() == 0) || (null != lExtraBun))
        {
        	// Login credentials are not cached
        	findViewById(R.id.mack2).setVisibility(View.VISIBLE);
        	findViewById(R.id.mack3).setVisibility(View.VISIBLE);
        	findViewById(R.id.mack4).setVisibility(View.VISIBLE);
        	
        	TextView staticTextView = (TextView) findViewById(R.id.bold_text1);
            // Makes links inside the bold_text1 text tappable.
            staticTextView.setMovementMethod(LinkMovementMethod.getInstance());
            
            // Hides the EULA panel and the title bar that CreateEulaScreen turned on.
            findViewById(R.id.Eula_screen).setVisibility(View.GONE);
            SBSystemManager.EnableTitleBar(false, this);
            // The login action is wired to the view with id NonStreamingCancelButton.
            mLoginButton = (Button) findViewById(R.id.NonStreamingCancelButton);
            mLoginButton.setOnClickListener( new View.OnClickListener() 
            				{public void onClick(View v) { HandleLoginClickButton();}});
        	PopulateEditTextFields();
        }
        else
        {
            //start the next activity
            SwitchSACLogin();
        }
    }
    /**
     * Shows the EULA panel in place of the login views and loads its text from the raw eula
     * resource, rendered as HTML.
     */
    public void CreateEulaScreen()
    {
    	SBSystemManager.EnableTitleBar(true, this);
    	findViewById(R.id.mack2).setVisibility(View.GONE);
    	findViewById(R.id.mack3).setVisibility(View.GONE);
    	findViewById(R.id.mack4).setVisibility(View.GONE);
    	findViewById(R.id.Eula_screen).setVisibility(View.VISIBLE);
	    m_Accept = (Button)findViewById(R.id.Eula_Accept);
	    m_Accept.setOnClickListener(this);
	    m_Decline = (Button)findViewById(R.id.Eula_Decline);
	    m_Decline.setOnClickListener(this);
	    TextView eulaView = (TextView)findViewById(R.id.Eula_Text);
	    try
	    {
	        //read the EULA text from the raw resources
	        InputStream eulaStream =  getResources().openRawResource(R.raw.eula);
	        // The buffer is sized from available() and filled with readFully, which throws an
	        // IOException if fewer bytes arrive.
	        int size = eulaStream.available();
	        byte buffer[] = new byte[size];
	        new DataInputStream(eulaStream).readFully(buffer);
	        eulaStream.close();
	        String eulaText = new String(buffer);
	        InputFilter[] filters;
	        filters = new InputFilter[1];
	        // Caps the view's text at the character count of the raw HTML string.
	        filters[0] = new InputFilter.LengthFilter(eulaText.length());
	        eulaView.setFilters(filters);
	        eulaView.setText(Html.fromHtml(eulaText));
	
	    }
	    catch(IOException e)
	    {
	    }
    
	}
    /**
     * Checks the password before the e-mail, so when both are empty only the password dialog
     * appears. Returns true only after both values are saved and the next screen is launched.
     */
    public boolean HandleLoginClickButton()
    {
        EditText lPass = (EditText)findViewById(R.id.pass_Edit);
        Editable lTextPass = lPass.getText();
        
        EditText lEmail = (EditText)findViewById(R.id.email_Edit);
        Editable lTextEmail = lEmail.getText();
        
        if(lTextPass == null || lTextPass.length() == 0 )
        {
            showDialog(DIALOG_NULL_PASS);
        }
        else 
        {
            if(lTextEmail == null || lTextEmail.length() == 0 )
            {
                showDialog(DIALOG_NULL_EMAIL);
            }
            else
            {
            
            SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
            // Values are saved exactly as typed, with no trimming or format check;
            // CreateSACLoginView reads them back on a later launch.
            store.setStringValue(USER_E_MAIL_ID_SAC, lTextEmail.toString());
            store.setStringValue(USER_PASSWORD_SAC, lTextPass.toString());
                
            //now launch the next Activity
            SwitchSACLogin();
            return true;
            }
        }
        return false;        
    }
    
    private void SwitchSACLogin()
    {
        // We will use the same flow as that of the non_streaming to launch the login all over again.
        /// post initialize..
        SlingPlayerApplication.GetInstance().initializeSlingPlayer();
        // we should unregister from the SPEK here
        SBSPEKEventHandler.GetInstance().UnRegisterListener();
        Intent lIntent = new Intent(this, SBNonStreaming.class);
        lIntent.putExtra(SAC_TO_DO,SAC_TO_DO_VALUE);
        startActivity(lIntent);
        // Finishing removes this screen from the back stack, so Back on the next screen does not
        // return here.
        finish();
        
    }
    
    /**
     * showDialog calls this once per id, and the framework reuses the built box on later calls
     * with the same id. Unknown ids return null.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) 
    {
    	SBMessageDialogBox dialog = null;
        switch(id) 
        {
        case DIALOG_NULL_PASS:
            dialog = new SBMessageDialogBox(this, R.string.app_name, R.string.no_pass, this, id);
            break;
        case DIALOG_NULL_EMAIL:
            dialog = new SBMessageDialogBox(this, R.string.app_name, R.string.no_email, this, id);
            break;
        case DIALOG_INVALID_EMAIL:
            dialog = new SBMessageDialogBox(this, R.string.app_name, R.string.invalid_email, this, id);
            break;
        case DIALOG_INITIALIZATION_FAIL:
          dialog = new SBMessageDialogBox(this, R.string.app_name, R.string.Initialize_Failed, this, id);
          break;
        default:
        
        }
        return dialog;
    }

    /**
     * Prefills each field only when its stored value is non-empty; otherwise the layout's default
     * text stays.
     */
    private void PopulateEditTextFields()
    {
        String lEmail = null;
        SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
        lEmail = store.getStringValue(USER_E_MAIL_ID_SAC, lEmail);
        if((lEmail != null) && (lEmail.length() !=0))
        {
            EditText lEdit = (EditText)findViewById(R.id.email_Edit);
            lEdit.setText(lEmail);            
        }
        String lPass = null;
        lPass = store.getStringValue(USER_PASSWORD_SAC, lPass);
        if((lPass != null) && (lPass.length() !=0))
        {
            EditText lEdit = (EditText)findViewById(R.id.pass_Edit);
            lEdit.setText(lPass);            
        }
    }
    
    @Override
	public void onClick(View v)
	{
    	// Buttons are matched by identity against the fields set in CreateEulaScreen; clicks from
    	// other views are ignored.
    	if(m_Accept == v)
		{
    		SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
        	// The acceptance flag is written only if the store initializes, but the login view
        	// opens either way.
        	if(store.initializePreferenceStore(true) == true)
        	{
	            store.setIntegerValue("EULA_ACCEPTED",1);
	            store.saveAll();
        	}
        	CreateSACLoginView();       	
		}
		else if(m_Decline == v)
		{
			exitApplication();
		}
	}
   
    /**
     * Only the initialization-failure dialog ends the app; the input-error dialogs just close and
     * leave the form open for another try.
     */
    public void dialogDismissed(int aDialogId)
    {
    	if (DIALOG_INITIALIZATION_FAIL == aDialogId)
    	{
    		exitApplication();
    	}
    }
    
    /**
     * Part of the message box listener interface; this screen has no reconnect step, so the method
     * does nothing.
     */
    public void reconnectWithNewPass(int aDialogId, String aNewPass)
	{
        //Not Used Here
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back starts the exit sequence. Every key, Back or not, returns true, so none reaches the
        // default handler.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
           	exitApplication();
        }
        return true;
    }
    /**
     * Reacts only to completed player initialization. On success it marks the application
     * initialized, applies the logging and license-check settings from config and clears the EPG
     * cache. Any other error code is logged and shows the failure dialog, and dismissing that
     * dialog exits the app.
     */
    public void handleSPEKEvent(OnPlayerEvent lEvent)
    {
          if (lEvent.GetEventType() == PlayerEvents.eSESlingPlayerEventType.E_SE_OperationComplete)
    		{
    			if (lEvent.GetOperationStatusCode() == PlayerEvents.eSEOpCode.E_SE_Op_Player_Initialize)
    			{
    				if (PlayerEvents.eSEErrorCode.E_SE_Op_Success.GetErrorCode() == lEvent.GetOpErrorCode())
    				{
    					SlingPlayerApplication.SetInitializedCompleted(true);
                        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
                        
                        //Set log from config parameter
                        Engine.SetLogFromConfig();
                        
                        //Set license check from config parameter
                        Engine.SetLicenseCheckFromConfig();
                        
                        Engine.clearEPGCache();
    				}
    				
    				else
    				{
    					SBLogger.LOGString("SacLogin", "handleSPEK_OperationCompleteInitialize = "+lEvent.GetOpErrorCode());
    					showDialog(DIALOG_INITIALIZATION_FAIL);
    				}
    			}
    		} 
		}
    
    /**
     * Errors reported through this callback are ignored here.
     */
    public void handleSPEKError(int aError)
	{
    	
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			case activitycode_Licensing:
			{
				// Only result code 1001 from the licensing screen goes on to the EULA or login;
				// any other result, including a cancel, exits.
				if (resultCode == 1001)
				{
					displayScreen();
				}
				else
				{
					exitApplication();
				}
				break;
			}
			default:
			{
				break;
			}
			
		}	
	}
	
	/**
	 * Initializes the shared preference store from this activity, then reads the EULA flag through
	 * the application's store; the flag decides between the EULA panel and the login view.
	 */
	public void displayScreen()
	{
		SBPreferenceStore store = SBPreferenceStore.InitSMPreferenceStore(this);
        store.initializePreferenceStore(true);       
        store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
        int iret = store.getIntegerValue("EULA_ACCEPTED",m_iEulaAccepted);//default 0 = not eulacepted yet
        // A return of -1 means no value was read, so the field keeps its previous value, initially
        // 0, and the EULA is shown. For example, a stored 1 sets the field to 1 and opens the
        // login form.
        if (iret != -1) //retrieved the integer value from the dictionary
        {
        	m_iEulaAccepted = iret;
        }
        if(m_iEulaAccepted == 0)
        {
            CreateEulaScreen();
        }
        else
        {
        	CreateSACLoginView();
        }
	}
	
	private void displayLicenseScreen() 
	{
		// Uses the cached license result; when it is false, the licensing screen is started and
		// its result is handled in onActivityResult.
		boolean isLicensed = SBLicenseChecker.isLicensed(this);
    	
    	if (isLicensed)
    	{
    		SBLogger.LOGString("SBSacLogin", "Licensed(cached)...");
    		
    		displayScreen();
    	}
    	else
    	{
    		SBLogger.LOGString("SBSacLogin", "Not Licensed(cached)...");
    		
    		//Show the licensing screen
    		Intent lIntent = new Intent(getApplicationContext(), SBLicensingScreen.class);
        	startActivityForResult(lIntent, activitycode_Licensing);
    	}
		
	}

	/**
	 * Shows or removes the progress overlay. A repeated call with the same argument does nothing,
	 * because _progressView records whether the overlay is attached.
	 */
	private void toggleProgressView(boolean aIsShow)
	{
		if(true == aIsShow)
		{
			if(_progressView == null)
			{
				//add progressbar
				LayoutInflater lInflater 	= (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with mParentView as root attaches the overlay to it, so the overlay
				// can then be found by id.
				lInflater.inflate(R.layout.progressview, mParentView);
				_progressView 				= (RelativeLayout) findViewById(R.id.progressroot);
			}
		}
		else
		{
			if(_progressView != null)
			{	
				mParentView.removeView(_progressView);
				_progressView = null;
			}
		}
	}
	
	/**
	 * Hides every content panel, shows the exit message and then tears down on a new thread. Later
	 * calls do nothing, because _progressView stays set once the overlay is shown.
	 */
	private void exitApplication()
	{
		if (null == _progressView)
		{
			View viewToHide = findViewById(R.id.mack2);
			if (null != viewToHide)
				viewToHide.setVisibility(View.GONE);
			
			viewToHide = findViewById(R.id.mack3);
			if (null != viewToHide)
				viewToHide.setVisibility(View.GONE);
			
			viewToHide = findViewById(R.id.mack4);
			if (null != viewToHide)
				viewToHide.setVisibility(View.GONE);
			
			viewToHide = findViewById(R.id.Eula_screen);
			if (null != viewToHide)
				viewToHide.setVisibility(View.GONE);
			
			toggleProgressView(true);
			
			TextView progressText = (TextView) findViewById(R.id.progress_text);
			if (null != progressText)
			{
				progressText.setText(R.string.app_exit);
				progressText.setTextColor(Color.DKGRAY);
			}
			
			//close the window
			new Thread(new Runnable()
			{
				public void run()
				{
					SBStreamingSession.DestroyStreamingSession();
					// Uninitialize the engine
	    			PlayerEngine lEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
					if (null != lEngine)
						lEngine.EngineUninitialize();
					
					SBSPEKEventHandler.GetInstance().UnRegisterListener();
					SBSacLogin.this.finish();					
				}
			}).start();
		}
	}
}
