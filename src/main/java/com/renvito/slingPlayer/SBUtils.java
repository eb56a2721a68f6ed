package com.renvito.slingPlayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.format.Time;

public class SBUtils {
	private static final String EMPTY_STRING = "";

	/**
	 * Local time as "yyyy-mm-dd hh.mm.ss.", then milliseconds, then the zone offset. The
	 * milliseconds are not zero-padded, so 45 ms gives "...ss.45" followed by the offset.
	 */
	public static String getCurrentTime() {
		// get current date-time in required format
		Time time = new Time();
		long millis = System.currentTimeMillis();
		time.set(millis);
		String strCurDateTime = time.format("%Y-%m-%d %H.%M.%S.");
		// get the timezone
		String strCurTimeZone = time.format("%z");
		millis = millis % 1000;
		// build the time-string
		String strCurTime = new StringBuilder(strCurDateTime).append(millis)
				.append(strCurTimeZone).toString();

		return strCurTime;
	}

	/**
	 * Method to convert a short array to a formatted hex String.
	 * 
	 * @param shortArr
	 *          Short array.
	 * @return String String Object in formatted format.
	 */
	public static String getShortArrayAsHex(short[] shortArr) {
		String returnStr = EMPTY_STRING;
		if (shortArr.length > 0) {
			// Stringbuffer is used so that in the subsequent inserts in the String,
			// Buffer size is not increased.
			StringBuffer strBuf = new StringBuffer(shortArr.length * 4);
			for (int i = 0; i < shortArr.length; i++) {
				strBuf.append(String.format("%02X", shortArr[i]));
			}
			returnStr = strBuf.toString();
			returnStr = returnStr.toUpperCase();
		}
		return returnStr;
	}

	public static boolean isInternetAvailable(Context aContext) {
		ConnectivityManager cm = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Short-circuits on null, so no active network returns false.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

}
