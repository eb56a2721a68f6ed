/*
 * Collects the usage figures of one streaming session and hands them to the player engine. Fixed
 * values go straight to LogStats with table flags that say when they are logged. Counted events
 * build up in a map that DoDisconnectTimeReporting reports as business stats. InitializeAnalytics
 * resets the counters, the remote-button ids and the once-only time-till-play flag, so it belongs
 * at the start of each session.
 */
package com.renvito.slingPlayer.Analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.renvito.CommonUtils;
import com.renvito.slingPlayer.SBUtils;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage figures of one streaming session. Values go to the engine through PlayerEngine.LogStats;
 * the counters are logged on disconnect, and SendStats hands everything on.
 */
public class SlingAnalytics
{
	/** Table flags (bits) of LogStats/SendStats. */
	public static final int SE_ANALYTICS_FLAG_ONSTART_LOG = 0x1;
	/**
	 * Separate bits, so several tables can be OR'ed into one flags value.
	 */
	public static final int SE_ANALYTICS_FLAG_ONSTOP_LOG = 0x2;
	public static final int SE_ANALYTICS_FLAG_BUSINESS_LOG = 0x4;

	public static int _callSignCount = 0;
	public static int _epgShowCount = 0;
	public static int _networkConnectionType = CommonUtils.CONN_TYPE_UNKNOWN;
	public static int _remoteButtonClickCount = 0;
	public static String _remoteFirstButtonClickedId = null;
	public static String _remoteSecondButtonClickedId = null;
	public static String _remoteThirdButtonClickedId = null;

	/**
	 * Event name to the number of times seen since InitializeAnalytics; count and the disconnect
	 * report both lock the class, so increments and the report do not interleave.
	 */
	private static HashMap<String, Integer> _counts = new HashMap<String, Integer>();
	/**
	 * Keeps time_till_play to one entry per session.
	 */
	private static boolean _timeTillPlayLogged = false;

	public static synchronized void InitializeAnalytics()
	{
		_callSignCount = 0;
		_epgShowCount = 0;
		_remoteButtonClickCount = 0;
		_remoteFirstButtonClickedId = null;
		_remoteSecondButtonClickedId = null;
		_remoteThirdButtonClickedId = null;
		_counts.clear();
		_timeTillPlayLogged = false;
	}

	public static void SendStats(boolean aSend)
	{
		PlayerApp.GetInstance().GetPlayerEngineInstance().SendStats(aSend);
	}

	/**
	 * aDynamic is passed through unchanged; in this class only SetAction passes true.
	 */
	public static void setStats(String aKey, String aValue, int aTableFlags, boolean aDynamic)
	{
		PlayerApp.GetInstance().GetPlayerEngineInstance().LogStats(aKey, aValue, aTableFlags, aDynamic);
	}

	private static void setBusinessStats(String aKey, String aValue)
	{
		setStats(aKey, aValue, SE_ANALYTICS_FLAG_BUSINESS_LOG, false);
	}

	private static synchronized void count(String aKey)
	{
		Integer lCount = _counts.get(aKey);
		// The first sighting stores 1 and each later one adds 1, so three calls leave 3.
		_counts.put(aKey, lCount == null ? 1 : lCount + 1);
	}

	public static void ReportStaticAnalyticsFields(Activity aActivity)
	{
		// Logged in both the start and the stop tables.
		int lFlags = SE_ANALYTICS_FLAG_ONSTART_LOG | SE_ANALYTICS_FLAG_ONSTOP_LOG;
		setStats("os_version", Build.VERSION.RELEASE, lFlags, false);
		setStats("device_model", Build.MODEL, lFlags, false);
		setStats("client_version", PlayerApp.GetInstance().getConfigProductVersion(), lFlags, false);
		setStats("network_type", "" + CommonUtils.getNetworkConnectionTypeAnalytics(aActivity), lFlags, false);
	}

	/** Logs the stop time, the session length and the session's counters. */
	public static synchronized void DoDisconnectTimeReporting(Context aContext)
	{
		// Whole seconds since the connection was initiated, truncated: 90500 ms gives 90.
		long lSeconds = (System.currentTimeMillis() - PlayerApp.getConnectInitiatedTime()) / 1000;
		setStats("local_stop_time", SBUtils.getCurrentTime(), SE_ANALYTICS_FLAG_ONSTOP_LOG, false);
		setStats("session_duration", "" + lSeconds, SE_ANALYTICS_FLAG_ONSTOP_LOG, false);
		setStats("connection_type", "" + _networkConnectionType, SE_ANALYTICS_FLAG_ONSTOP_LOG, false);
		// Each counter goes out as its count in text, e.g. "channel_gestures" as "4"; the map is
		// left as it is, so only InitializeAnalytics empties it.
		for (Map.Entry<String, Integer> lCount : _counts.entrySet())
		{
			setBusinessStats(lCount.getKey(), "" + lCount.getValue());
		}
	}

	public static void SetDisconnectMethod(int aMethod)
	{
		setStats("disconnect_method", "" + aMethod, SE_ANALYTICS_FLAG_ONSTOP_LOG, false);
	}

	public static void SetAction(int aAction, String aDetail)
	{
		// Sent as number and detail joined by a colon, e.g. "3:detail".
		setStats("action", aAction + ":" + aDetail, SE_ANALYTICS_FLAG_BUSINESS_LOG, true);
	}

	public static void logTimeTakenTillPlay()
	{
		// Only the first call after InitializeAnalytics logs; the value is in milliseconds, unlike
		// session_duration.
		if (!_timeTillPlayLogged)
		{
			_timeTillPlayLogged = true;
			long lMillis = System.currentTimeMillis() - PlayerApp.getConnectInitiatedTime();
			setStats("time_till_play", "" + lMillis, SE_ANALYTICS_FLAG_ONSTART_LOG | SE_ANALYTICS_FLAG_ONSTOP_LOG, false);
		}
	}

	/** One of the three slots is set; the others are null. */
	public static void addEPGShow(String aFirst, String aSecond, String aThird)
	{
		// Each non-null slot is logged under its own key.
		if (aFirst != null)
			setBusinessStats("epg_show_1", aFirst);
		if (aSecond != null)
			setBusinessStats("epg_show_2", aSecond);
		if (aThird != null)
			setBusinessStats("epg_show_3", aThird);
	}

	public static void setFirstCallSign(String aCallSign)
	{
		setBusinessStats("call_sign_1", aCallSign);
	}

	public static void setSecondCallSign(String aCallSign)
	{
		setBusinessStats("call_sign_2", aCallSign);
	}

	public static void setThirdCallSign(String aCallSign)
	{
		setBusinessStats("call_sign_3", aCallSign);
	}

	public static void setFirstCallSignMethodName(String aMethod)
	{
		setBusinessStats("call_sign_1_method", aMethod);
	}

	public static void setSecondCallSignMethodName(String aMethod)
	{
		setBusinessStats("call_sign_2_method", aMethod);
	}

	public static void setThirdCallSignMethodName(String aMethod)
	{
		setBusinessStats("call_sign_3_method", aMethod);
	}

	public static void MainBarRemoteControlsPressed(int aControl)
	{
		// One counter per control number, e.g. control 2 counts under "main_bar_control_2".
		count("main_bar_control_" + aControl);
	}

	public static void RemoteButtonPressed(String aCommand)
	{
		count("remote_button_" + aCommand);
	}

	public static void LeftOrRightGestures()
	{
		count("recents_gestures");
	}

	public static void UpOrDownGesture()
	{
		count("channel_gestures");
	}

	public static void incrementRemoteOneCount()
	{
		// The key takes whatever id _remoteFirstButtonClickedId holds at the time of the call.
		count("remote_first_button_" + _remoteFirstButtonClickedId);
	}

	public static void incrementRemoteTwoCount()
	{
		count("remote_second_button_" + _remoteSecondButtonClickedId);
	}

	public static void incrementRemoteThreeCount()
	{
		count("remote_third_button_" + _remoteThirdButtonClickedId);
	}

	public static void incrementGuideButtonClickInStreamingScreen()
	{
		count("guide_button_clicks");
	}

	public static void incrementSkinnedRemoteClickInStreamingScreen()
	{
		count("skinned_remote_clicks");
	}

	public static void incrementSwitchFromSQToHQ()
	{
		count("switch_sq_to_hq");
	}

	public static void incrementSwitchFromHQToSQ()
	{
		count("switch_hq_to_sq");
	}

	public static void incrementShowOnLaterCount()
	{
		count("epg_later_shows");
	}

	public static void incrementNowButtonClickInEPG()
	{
		count("epg_now_clicks");
	}

	public static void incrementDVRButtonClickInEPGScreen()
	{
		count("epg_dvr_clicks");
	}

	public static void incrementRefreshButtonClickInEPG()
	{
		count("epg_refresh_clicks");
	}

	public static void incrementFavSavedCount()
	{
		count("favourites_saved");
	}

	public static void incrementHlsBitRateDropCount()
	{
		count("hls_bitrate_drops");
	}

	public static void incrementVideoResolutionChangeCount()
	{
		count("video_resolution_changes");
	}
}
