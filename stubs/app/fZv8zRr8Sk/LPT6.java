// Stand-in for the outside exception reporter of package fZv8zRr8Sk, which can't be had. It logs
// each exception it is handed and returns normally.
package fZv8zRr8Sk;

import android.util.Log;

public class LPT6
{
	public static void gl7sbxP2iFWq8pSU5l(Throwable aException)
	{
		Log.e("LPT6", "exception", aException);
	}

	public static void VwE2swZj7KdwS5Yyv(Throwable aException)
	{
		Log.e("LPT6", "timeout", aException);
	}
}
