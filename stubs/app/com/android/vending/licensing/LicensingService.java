package com.android.vending.licensing;

/**
 * Stand-in for the app store's licence server, which can't be reached from here. Like the server
 * it answers a request later, from another thread, with a response code. No purchase can be made
 * through this stand-in, so every app it is asked about is NOT_LICENSED.
 */
public class LicensingService
{
	/** Response codes of the server. */
	public static final int LICENSED = 0x0;
	public static final int NOT_LICENSED = 0x1;
	public static final int LICENSED_OLD_KEY = 0x2;
	public static final int ERROR_SERVER_FAILURE = 0x4;
	public static final int ERROR_CONTACTING_SERVER = 0x101;

	public interface ResultListener
	{
		void verifyLicense(int aResponseCode);
	}

	public static void checkLicense(final String aPackageName, final ResultListener aListener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				aListener.verifyLicense(NOT_LICENSED);
			}
		}, "LicensingService " + aPackageName).start();
	}
}
