/*
 * Maps the device's active network onto this class's CONN_TYPE_* codes by asking
 * ConnectivityManager for the active NetworkInfo. getNetworkConnectionTypeAnalytics gives a coarse
 * answer: mobile is reported only as roaming or 3G. getActiveNetworkConnectionType also reads the
 * mobile subtype to tell 2G, 2.5G, 3G and 4G apart. Both methods return CONN_TYPE_UNKNOWN when
 * there is no active network or its type is not mobile, Wi-Fi or WiMAX. The class keeps no state,
 * so the two methods can be called in any order.
 */
package com.renvito;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBSystemManager;

public class CommonUtils {
	/**
	 * Returned when nothing is connected or the connection type is unrecognised; each code below
	 * is a value callers compare against, not an Android constant.
	 */
	public final static int CONN_TYPE_UNKNOWN = -1;	
	public final static int CONN_TYPE_WIFI = 1;
	public final static int CONN_TYPE_2G = 2;
	public final static int CONN_TYPE_3G = 3;
	public final static int CONN_TYPE_ROAMING = 4;
	public static final int CONN_TYPE_WIMAX = 6; 			//ConnectivityManager.TYPE_WIMAX
	public static final int CONN_TYPE_2_5G = 7;
	public static final int CONN_TYPE_LTE_4G = 13; 		//NetworkInfo.NETWORK_TYPE_LTE
	
	/**
	 * Subtype codes used as case labels in getActiveNetworkConnectionType, matching the
	 * NetworkInfo subtype names noted beside each label there.
	 */
	private static final int CUSTOM_NETWORK_TYPE_HSDPA = 8;
	private static final int CUSTOM_NETWORK_TYPE_HSUPA = 9;
	private static final int CUSTOM_NETWORK_TYPE_HSPA = 10;
	private static final int CUSTOM_NETWORK_TYPE_IDEN = 11;
	private static final int CUSTOM_NETWORK_TYPE_EVDO_B = 12;
	private static final int CUSTOM_NETWORK_TYPE_LTE = 13;
	private static final int CUSTOM_NETWORK_TYPE_EHRPD = 14; 
	private static final int CUSTOM_NETWORK_TYPE_HSPAP = 15;

	/**
	 * Method returns the Active Network Connection type for analytics purpose.
	 * 
	 * @param aContext
	 * @return int
	 */
	public static int getNetworkConnectionTypeAnalytics(Context aContext) {
		int iConnType = CONN_TYPE_UNKNOWN;
		ConnectivityManager connectivityMgr = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
		if (activeNetwork != null) {
			int networkType = activeNetwork.getType();
			switch (networkType) {
				case ConnectivityManager.TYPE_MOBILE:
					// The boolean result of this call alone decides between roaming and 3G; mobile
					// links never yield the 2G, 2.5G or 4G codes here.
					boolean isRoaming = SBSystemManager.CheckNetworkStatusAndDisplayMessage(aContext);
					if (isRoaming) {
						iConnType = CONN_TYPE_ROAMING;
					} else {
						iConnType = CONN_TYPE_3G;
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					iConnType = CONN_TYPE_WIFI;
					break;

				case ConnectivityManager.TYPE_WIMAX:
					iConnType = CONN_TYPE_WIMAX;
					break;
			}
		}

		// Still CONN_TYPE_UNKNOWN (-1) if activeNetwork was null or its type matched no case.
		return iConnType;
	}
	/**
	 * Method returns the Active Network Connection type in terms 
	 * of the CONN_TYPE_* constants of this class.
	 * 
	 * @param aContext
	 * @return int
	 */
	public static int getActiveNetworkConnectionType(Context aContext) {
		int iConnType = CONN_TYPE_UNKNOWN;
		ConnectivityManager connectivityMgr = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
		if (activeNetwork != null) {
			int networkType = activeNetwork.getType();
			// The subtype is only consulted in the TYPE_MOBILE branch; for Wi-Fi and WiMAX it is
			// logged but ignored.
			int networkSubType = activeNetwork.getSubtype();
			SBLogger.LOGString("getActiveNetworkConnectionType", "networkSubType = " + networkSubType);
			switch (networkType) {
				case ConnectivityManager.TYPE_MOBILE:
				{
					// Example: an EDGE link reports subtype 2 and yields CONN_TYPE_2_5G (7), an
					// LTE link reports 13 and yields CONN_TYPE_LTE_4G (13).
					switch (networkSubType)
					{
					  case 1:  //NETWORK_TYPE_GPRS
					  case 4:  //NetworkInfo.NETWORK_TYPE_CDMA
						iConnType = CONN_TYPE_2G;
						break;
					  case 3: //NetworkInfo.NETWORK_TYPE_UMTS
					  case 5:  //NetworkInfo.NETWORK_TYPE_EVDO_0
					  case 6:  //NetworkInfo.NETWORK_TYPE_EVDO_A
					  case 7:  //NetworkInfo.NETWORK_TYPE_1xRTT
					  case CUSTOM_NETWORK_TYPE_HSDPA:  //NetworkInfo.NETWORK_TYPE_HSDPA
					  case CUSTOM_NETWORK_TYPE_HSUPA:  //NetworkInfo.NETWORK_TYPE_HSUPA
					  case CUSTOM_NETWORK_TYPE_IDEN:  //NetworkInfo.NETWORK_TYPE_IDEN
					  case CUSTOM_NETWORK_TYPE_EVDO_B:  //NetworkInfo.NETWORK_TYPE_EVDO_B
					  case CUSTOM_NETWORK_TYPE_EHRPD:  //NetworkInfo.NETWORK_TYPE_EHRPD
						iConnType = CONN_TYPE_3G;
						break;
					    // HSPA and HSPA+ share the 4G code with LTE.
					    case CUSTOM_NETWORK_TYPE_HSPA:  //NetworkInfo.NETWORK_TYPE_HSPA
						case CUSTOM_NETWORK_TYPE_LTE:  //NetworkInfo.NETWORK_TYPE_LTE
						case CUSTOM_NETWORK_TYPE_HSPAP: //NetworkInfo.NETWORK_TYPE_HSPAP
						  	iConnType = CONN_TYPE_LTE_4G;
						  	break;
					  case 2:  //NETWORK_TYPE_EDGE (EDGE Type of network)
					  		iConnType = CONN_TYPE_2_5G;
						    break;
					  // Any subtype not listed is logged and treated as 3G rather than unknown.
					  default:
						  SBLogger.LOGString("getActiveNetworkConnectionType","New Network Type = "+networkSubType);
						  iConnType = CONN_TYPE_3G;
					}
					break;
				}
				case ConnectivityManager.TYPE_WIFI:
					iConnType = CONN_TYPE_WIFI;
					break;

				case ConnectivityManager.TYPE_WIMAX:
					iConnType = CONN_TYPE_WIMAX;
					break;
				// Leaves iConnType at CONN_TYPE_UNKNOWN after logging.
				default:
					SBLogger.LOGString("getActiveNetworkConnectionType","Unknown Connection Type");
			}
		}

		return iConnType;
	}
}
