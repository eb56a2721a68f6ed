/*
 * Application class for the player: loading the class loads the native "spsdk" library, and
 * onCreate starts logging, records this object as the shared instance, runs the PlayerApp setup
 * and then initialises PlayerEvents. The overrides tell the player engine the product code, the
 * version taken from a string resource and the raw resource id for a named file.
 */
package com.renvito.slingPlayer;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SlingPlayerApplication extends PlayerApp
{

	static 
	{
		// Runs once when the class is first initialised, before onCreate.
		System.loadLibrary("spsdk");
	}

	/** INTERNAL VARIABLES
	 * Screen resolution details
	 */	
	public static int _ScreenWidth=0;	
	public static int _ScreenHeight=0;
	
	@Override
	public void onCreate()
	{
		SBLogger.LOG_INIT(SBLogger.SPM_LOG_LEVEL_ONLY_ALL);
		SBLogger.LOGString("SlingPlayerApplication", "onCreate++");
		// Set before super.onCreate so the instance is already assigned while the base class
		// initialises.
		mInstance=this;
		super.onCreate();

		PlayerEvents.Initialize();
		SBLogger.LOGString("SlingPlayerApplication", "onCreate--");
			
	}
		
	/**
	 * Reads the eula_us resource into memory, logs resource sizes, copies the bytes to a private
	 * file named "Analytics" and logs the resource's offset and length; any IOException is
	 * ignored.
	 */
	public void TestResources()
	{		
		try
		{	
			InputStream myFile = getResources().openRawResource(R.raw.eula_us);
			
			// Get the size of the file
			int size = myFile.available();
	
			// Reserve the memory
			byte[] buffer = new byte[size];
	
			// Read the file into the memory
			myFile.read(buffer);
			
			// Close the file
			myFile.close();
			Log.v("Test App", "File eula_us Size = "+size );
			
			InputStream remoteFile = getResources().openRawResource(R.raw.res_sbav);
			// Get the size of the file
			int remoteSize = remoteFile.available();			
			// Close the file
			remoteFile.close();
			Log.v("Test App", "File sbav Size = "+remoteSize );
			
			FileOutputStream fOut = openFileOutput("Analytics", MODE_PRIVATE);			
			// Write the resource to the Analytics file.
			fOut.write(buffer);
			fOut.close();
			AssetFileDescriptor rawDescriptor = getResources().openRawResourceFd(R.raw.eula_us);
			if(rawDescriptor!=null)
			{
				long off = rawDescriptor.getStartOffset();			
				long len = rawDescriptor.getLength();
				Log.v("Test App", "Offset "+off+" Length "+len );			
				rawDescriptor.close();
			}
		}
		catch(IOException e){}
	}
	
	@Override
	public String getConfigProductCode()
	{
		return "spm-android-tablet";
	}
	
	@Override
	public String getConfigProductVersion()
	{
		return getResources().getString(R.string.slingplayer_version);
	}			
	
	@Override
	public int GetFileResourceID(String a_Filename)
	{
		 int resId=-1;
		// matches takes a regular expression, but these names have no special characters, so each
		// test is an exact comparison. Example: "res_spek" gives R.raw.res_spek, and any other
		// name gives -1.
		if(a_Filename.matches("res_sbav"))
			resId=R.raw.res_sbav;
		if(a_Filename.matches("res_spek"))
			resId=R.raw.res_spek;		
		return resId;
	}
}
