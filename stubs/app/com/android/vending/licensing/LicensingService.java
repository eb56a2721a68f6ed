// Stand-in for the app store's licence server, which can't be reached from here. Like the server
// it answers a request later, from another thread, with a response code. No purchase can be made
// through this stand-in, so every app it is asked about is NOT_LICENSED.
package com.android.vending.licensing;

public class LicensingService
{
	/** Response codes of the server: licensed, not licensed, licensed under an old key, try again. */
	public static final int LICENSED = 0;
	public static final int NOT_LICENSED = 1;
	public static final int LICENSED_OLD_KEY = 2;
	public static final int RETRY = 3;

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
