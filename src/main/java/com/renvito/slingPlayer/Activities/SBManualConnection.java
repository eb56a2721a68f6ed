/*
 * Provides the manual-connection form where the user enters an IP address, port, password and an
 * admin flag, persisted in the application's SBPreferenceStore under the SB_MANUAL_* and
 * SB_USER_TYPE keys. onCreate loads the stored values into the form, Connect writes the form back
 * and returns RESULT_OK, and Cancel returns RESULT_CANCELED. The static GetSBDetails reads the
 * same four keys with the same defaults into an SBDetails for code outside this screen, so the
 * form and GetSBDetails stay consistent only while both use these keys and defaults.
 */
package com.renvito.slingPlayer.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBDetails;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;

public class SBManualConnection extends SBBaseActivity implements View.OnClickListener
{
	EditText mIPAddress = null;
	EditText mPort = null;
	EditText mPassword =null;
	Button mConnectButton=null;
	Button mCancelButton=null;
    CheckBox mIsAdmin = null;
	
	/**
	 * Preference keys shared by GetSBDetails and GetSetAllData.
	 */
	public static String SB_MANUAL_IP = "IPAddress";
	public static String SB_MANUAL_PORT = "Port";
	public static String SB_MANUAL_PW = "Password";
    public static String SB_USER_TYPE="UserType";
    
	public static SBDetails GetSBDetails(Context aContext)
	{
		SBDetails lDetails=null;
		
		SBPreferenceStore PrefStore = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		// Returns null when the store cannot be initialised for reading; otherwise every field
		// gets a value, falling back to the defaults below.
		if(PrefStore.initializePreferenceStore(false))
		{
			lDetails=new SBDetails();
			String sData=new String(),sDataDefault=new String();
			int    iData,iDataDefault=0;
			
			String PropName=SB_MANUAL_IP;                  
			sData=PrefStore.getStringValue(PropName, sDataDefault);
			// A null from the store keeps the empty-string default.
			if(sData!=null)
				sDataDefault=sData;
			lDetails.SetIPAddress(sDataDefault);
	
			PropName=SB_MANUAL_PORT;
			iData=PrefStore.getIntegerValue(PropName, iDataDefault);
			// A stored -1 is treated as absent, giving port 0.
			if(iData!=-1)
				iDataDefault=iData;
			lDetails.SetPort(iDataDefault);
	
			PropName=SB_MANUAL_PW;
			sDataDefault="";
			sData=PrefStore.getStringValue(PropName, sDataDefault);
			if(sData!=null)
				sDataDefault=sData;
			lDetails.SetPassword(sDataDefault);
			
			
			PropName=SB_USER_TYPE;
			iDataDefault=0;
			iData=PrefStore.getIntegerValue(PropName, iDataDefault);
			if(iData!=-1)
				iDataDefault=iData;
			// Only 0 means a normal user; any other stored value, such as 1, marks the user as
			// admin.
			if (iDataDefault == 0) {
				lDetails.SetUserType(false);
			} else {
				lDetails.SetUserType(true);
			}
		}
		return lDetails;	
	}
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    		setContentView(R.layout.manualconnection);
    		
    		WindowManager.LayoutParams lParams = getWindow().getAttributes();
    		// Fullscreen is OR-ed into the existing window flags so the other flags are kept.
    		lParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    		
    		getWindow().setAttributes(lParams);
    		
    		
    		mConnectButton = (Button)this.findViewById(R.id.Connect_Button);
    		mCancelButton = (Button)this.findViewById(R.id.Cancel_Button);
    		
    		mIPAddress= (EditText)this.findViewById(R.id.IPAddress_Edit);
    		mPort= (EditText)this.findViewById(R.id.Port_Edit);
    		mPassword= (EditText)this.findViewById(R.id.Password_Edit);

    		mConnectButton.setOnClickListener(this);
    		mCancelButton.setOnClickListener(this);
    		
    		// The form is filled only after every view is found, since GetSetAllData writes into
    		// these fields.
    		mIsAdmin= (CheckBox)findViewById(R.id.checkbox);
    		//To display all the stored values in the preference store
    		GetSetAllData(false);
    }
    
 
	@Override
	public void onClick(View v) 
	{
		if(v==mConnectButton)
		{
			GetSetAllData(true);
			setResult(RESULT_OK);
			
			finish();
		}
		else if(v==mCancelButton)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		setResult(RESULT_CANCELED);
	}
	
	private void GetSetAllData(Boolean bSet)
	{
		SBPreferenceStore PrefStore = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		// The flag passed to initializePreferenceStore matches the direction: true when saving,
		// false when loading.
		if(PrefStore.initializePreferenceStore(bSet))
		{
			if(bSet)
			{
				Editable data=null;
				data=mIPAddress.getText();
				String PropName=SB_MANUAL_IP;
				// Blank fields are stored as empty strings.
				PrefStore.setStringValue(PropName,data.toString());
		
				data=mPort.getText();
				PropName=SB_MANUAL_PORT;
				// A blank or non-numeric port is kept as 0, the port read back when none is stored.
				Integer iVal=0;
				try {
					iVal=new Integer(data.toString());
				} catch (NumberFormatException e) {
				}
				PrefStore.setIntegerValue(PropName,iVal );		
		
				data=mPassword.getText();
				PropName=SB_MANUAL_PW;
				PrefStore.setStringValue(PropName,data.toString());
				
				// 1 marks an admin user, 0 a normal user
				boolean isAdmin = mIsAdmin.isChecked();
			    if (isAdmin) {
			        PrefStore.setIntegerValue(SB_USER_TYPE,1);
			    } else {
			        PrefStore.setIntegerValue(SB_USER_TYPE,0);
			    }
				
				// The values set above are written out together by this call.
				PrefStore.saveAll();
			}
			else {
				String sData=new String(),sDataDefault=new String();
				int    iData,iDataDefault=0;
				
				String PropName=SB_MANUAL_IP;                  
				sData=PrefStore.getStringValue(PropName, sDataDefault);
				if(sData!=null)
					sDataDefault=sData;
				mIPAddress.setText(sDataDefault.toCharArray(),0,sDataDefault.length());
						
				PropName=SB_MANUAL_PORT;
				iData=PrefStore.getIntegerValue(PropName, iDataDefault);
				// As in GetSBDetails, a missing port or a stored -1 shows as "0" in the form.
				if(iData!=-1)
					iDataDefault=iData;
				String sPort=Integer.toString(iDataDefault);
				mPort.setText(sPort.toCharArray(),0,sPort.length());		
		
				PropName=SB_MANUAL_PW;
				sDataDefault="";
				sData=PrefStore.getStringValue(PropName, sDataDefault);
				if(sData!=null)
					sDataDefault=sData;
				mPassword.setText(sDataDefault.toCharArray(),0,sDataDefault.length());
				
				
				PropName=SB_USER_TYPE;
				iDataDefault=0;
				iData=PrefStore.getIntegerValue(PropName, iDataDefault);
				if(iData!=-1)
					iDataDefault=iData;
				// The checkbox mirrors the stored type: 0 unchecked, anything else checked.
				if (iDataDefault == 0) {
					mIsAdmin.setChecked(false);
				} else {
					mIsAdmin.setChecked(true);
				}

			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed so it does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
