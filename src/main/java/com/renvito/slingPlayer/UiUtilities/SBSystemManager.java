/*
 * Static device helpers sharing two fields: the Context set by Init and a screen wake lock made on
 * first use. Init must run before SetBackLight, which reads m_Context to reach the PowerManager;
 * the roaming and title-bar helpers take their own Context or Activity instead.
 */
package com.renvito.slingPlayer.UiUtilities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import com.android.vending.licensing.R;

/**
 * Device helpers: title bar, roaming message and keeping the screen lit while streaming.
 */
public class SBSystemManager
{
	private static Context m_Context = null;
	private static PowerManager.WakeLock m_BackLight = null;

	public static void Init(Context aContext)
	{
		m_Context = aContext;
	}

	/**
	 * Returns true when the active connection is roaming, and then tells the user so.
	 */
	public static boolean CheckNetworkStatusAndDisplayMessage(final Context aContext)
	{
		ConnectivityManager lManager = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo lNetwork = lManager.getActiveNetworkInfo();
		// No active network counts as not roaming.
		boolean lIsRoaming = lNetwork != null && lNetwork.isRoaming();
		if (lIsRoaming)
		{
			// The toast is posted to the main looper, so this check may run on any thread.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(aContext, R.string.roaming_message, Toast.LENGTH_LONG).show();
				}
			});
		}
		return lIsRoaming;
	}

	public static void EnableTitleBar(boolean aEnable, Activity aActivity)
	{
		// getActionBar returns null when the activity has no action bar, and then nothing changes.
		ActionBar lTitleBar = aActivity.getActionBar();
		if (lTitleBar != null)
		{
			if (aEnable)
				lTitleBar.show();
			else
				lTitleBar.hide();
		}
	}

	/** true keeps the screen bright until ReleaseBackLight (or SetBackLight(false)). */
	public static void SetBackLight(boolean aOn)
	{
		if (m_BackLight == null)
		{
			PowerManager lPower = (PowerManager) m_Context.getSystemService(Context.POWER_SERVICE);
			m_BackLight = lPower.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SBSystemManager:BackLight");
			// With reference counting off, one release undoes any number of acquires, so repeated
			// SetBackLight(true) calls need no matching count of releases.
			m_BackLight.setReferenceCounted(false);
		}
		if (aOn)
			m_BackLight.acquire();
		else
			m_BackLight.release();
	}

	public static void ReleaseBackLight()
	{
		// Does nothing when SetBackLight never ran and the lock was never made.
		if (m_BackLight != null)
			m_BackLight.release();
	}
}
