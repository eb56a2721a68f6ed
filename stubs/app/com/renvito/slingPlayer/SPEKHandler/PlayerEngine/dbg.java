// Stand-in for the outside debug logger dbg, which can't be had. It logs each exception it is
// handed.
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import android.util.Log;

public class dbg
{
	public static void e(Throwable aException)
	{
		Log.e("dbg", "exception", aException);
	}
}
