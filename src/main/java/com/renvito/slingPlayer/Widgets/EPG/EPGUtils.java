package com.renvito.slingPlayer.Widgets.EPG;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the guide.
 */
public class EPGUtils
{
	/**
	 * The date as shown in the guide's title bar, e.g. "Mon, Jan 5".
	 */
	public static String getReadableDate(Time date)
	{
		return new SimpleDateFormat("EEE, MMM d").format(new Date(date.toMillis(false)));
	}
}
