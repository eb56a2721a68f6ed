package com.renvito.slingPlayer.UiUtilities;

import android.content.Context;
import android.os.Handler;

import com.android.vending.licensing.LicensingService;

/**
 * Asks the store's licence server whether this app is licensed. The answer comes back on the UI
 * thread through the listener and is cached in the settings for the static queries, under a key
 * that nothing else writes (PlayerEngine's "LicenseCheck" is the config's, not an answer).
 */
public class SBLicenseChecker
{
	public interface SBLicenseCheckerListener
	{
		void doHandleLicenseResult(eLicenseResult result);
	}

	public enum eLicenseResult
	{
		KAllow, KDisAllow, KExpired
	}

	private static final String LICENSE_RESPONSE = "License server response";

	private Context m_Context = null;
	private Handler m_Handler = null;
	private SBLicenseCheckerListener m_Listener = null;

	public SBLicenseChecker(Context aContext)
	{
		m_Context = aContext;
		m_Handler = new Handler(aContext.getMainLooper());
	}

	public void setListener(SBLicenseCheckerListener aListener)
	{
		m_Listener = aListener;
	}

	public void doLicenseCheck()
	{
		LicensingService.checkLicense(m_Context.getPackageName(), new LicensingService.ResultListener()
		{
			public void verifyLicense(final int aResponseCode)
			{
				m_Handler.post(new Runnable()
				{
					public void run()
					{
						handleServerResponse(aResponseCode);
					}
				});
			}
		});
	}

	private void handleServerResponse(int aResponseCode)
	{
		SBLogger.LOGString("SBLicenseChecker", "server response = " + aResponseCode);
		SBPreferenceStore store = SBPreferenceStore.InitSMPreferenceStore(m_Context);
		if (store.initializePreferenceStore(true))
		{
			store.setIntegerValue(LICENSE_RESPONSE, aResponseCode);
			store.saveAll();
		}
		m_Listener.doHandleLicenseResult(isLicensed(m_Context) ? eLicenseResult.KAllow : eLicenseResult.KDisAllow);
	}

	/** The server's last response code, or -1 if it never answered. */
	private static int lastResponse(Context aContext)
	{
		SBPreferenceStore store = SBPreferenceStore.InitSMPreferenceStore(aContext);
		store.initializePreferenceStore(false);
		return store.getIntegerValue(LICENSE_RESPONSE, -1);
	}

	public static boolean isLicensed(Context aContext)
	{
		int lResponse = lastResponse(aContext);
		return lResponse == LicensingService.LICENSED || lResponse == LicensingService.LICENSED_OLD_KEY;
	}

	public static boolean isOldKey(Context aContext)
	{
		return lastResponse(aContext) == LicensingService.LICENSED_OLD_KEY;
	}

	public static boolean isLastResponseRetry(Context aContext)
	{
		return lastResponse(aContext) == LicensingService.RETRY;
	}
}
