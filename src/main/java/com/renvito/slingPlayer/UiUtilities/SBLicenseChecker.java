package com.renvito.slingPlayer.UiUtilities;

import android.content.Context;
import android.os.Handler;

import com.android.vending.licensing.LicensingService;

/**
 * Asks the store's licence server whether this app is licensed. The answer comes back on the UI
 * thread through the listener and is cached in the settings ("LicenseCheck") for the static
 * queries.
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

	private static final String LICENSE_CHECK = "LicenseCheck";
	/**
	 * The cached value is KServerAnswer plus the server's response code, so no other value kept
	 * under the key (PlayerEngine's -2, the config's check-license) reads as an answer.
	 */
	private static final int KServerAnswer = 0x1000;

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
			store.setIntegerValue(LICENSE_CHECK, KServerAnswer + aResponseCode);
			store.saveAll();
		}
		m_Listener.doHandleLicenseResult(isLicensed(m_Context) ? eLicenseResult.KAllow : eLicenseResult.KDisAllow);
	}

	/** The server's last response code, or a negative value if it never answered. */
	private static int lastResponse(Context aContext)
	{
		SBPreferenceStore store = SBPreferenceStore.InitSMPreferenceStore(aContext);
		store.initializePreferenceStore(false);
		return store.getIntegerValue(LICENSE_CHECK, -2) - KServerAnswer;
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
