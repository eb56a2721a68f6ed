/*
 * Static wrappers over android.util.Log at debug, info and error priority, gated by one level that
 * the whole process shares and that starts at all messages.
 */
package com.renvito.slingPlayer.UiUtilities;

import android.util.Log;

/**
 * App log on android.util.Log. LOG_INIT picks the level: all messages, or none.
 */
public class SBLogger
{
	public static final int SPM_DISABLE_LOG = 0;
	public static final int SPM_LOG_LEVEL_ONLY_ALL = 1;

	private static int m_LogLevel = SPM_LOG_LEVEL_ONLY_ALL;

	public static void LOG_INIT(int aLevel)
	{
		m_LogLevel = aLevel;
	}

	public static void LOGString(String aTag, String aMsg)
	{
		// Any level other than SPM_DISABLE_LOG logs, so an unknown value such as 5 acts like
		// SPM_LOG_LEVEL_ONLY_ALL.
		if (m_LogLevel != SPM_DISABLE_LOG)
			Log.d(aTag, aMsg);
	}

	public static void LOGString_Message(String aTag, String aMsg)
	{
		if (m_LogLevel != SPM_DISABLE_LOG)
			Log.i(aTag, aMsg);
	}

	public static void LOGString_Error(String aTag, String aMsg)
	{
		if (m_LogLevel != SPM_DISABLE_LOG)
			Log.e(aTag, aMsg);
	}
}
