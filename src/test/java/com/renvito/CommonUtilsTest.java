/*
 * Checks how CommonUtils turns the active network into connection codes, through both its general
 * lookup and its analytics lookup. Each case makes a connected NetworkInfo of a given type and
 * subtype the active network of Robolectric's shadow ConnectivityManager, then asserts the code
 * that comes back. A cleared active network checks that both lookups fall back to the unknown
 * code.
 */
package com.renvito;

import static android.net.ConnectivityManager.*;
import static com.renvito.CommonUtils.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvito.slingPlayer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The active network's type and subtype as connection codes. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest
{
	private final Context m_App = RuntimeEnvironment.getApplication();

	/**
	 * Builds a connected NetworkInfo and makes it the application's active network. It returns the
	 * info so a test can change it afterwards, as the roaming case does.
	 */
	private NetworkInfo use(int aType, int aSubtype)
	{
		NetworkInfo lInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, aType, aSubtype, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) m_App.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(lInfo);
		return lInfo;
	}

	private void expect(int aCode, int aType, int aSubtype)
	{
		use(aType, aSubtype);
		// The message is the type/subtype pair, so a failing case names the pair that mapped
		// wrong.
		assertEquals(aType + "/" + aSubtype, aCode, getActiveNetworkConnectionType(m_App));
	}

	@Before
	public void setUp()
	{
		TestHost.reset();
	}

	@Test
	public void networkTypesMapToConnectionCodes()
	{
		// Wi-Fi and WiMAX ignore the subtype; mobile links are graded by it, unknown ones count as 3G.
		expect(CONN_TYPE_WIFI, TYPE_WIFI, 13);
		expect(CONN_TYPE_WIMAX, TYPE_WIMAX, 0);
		expect(CONN_TYPE_2G, TYPE_MOBILE, 1);
		expect(CONN_TYPE_2_5G, TYPE_MOBILE, 2);
		expect(CONN_TYPE_3G, TYPE_MOBILE, 8);
		expect(CONN_TYPE_LTE_4G, TYPE_MOBILE, 10);
		expect(CONN_TYPE_3G, TYPE_MOBILE, 0);
		expect(CONN_TYPE_UNKNOWN, TYPE_BLUETOOTH, 0);
		// The analytics code knows mobile only as 3G or, when roaming, roaming.
		NetworkInfo lMobile = use(TYPE_MOBILE, 13);
		assertEquals(CONN_TYPE_3G, getNetworkConnectionTypeAnalytics(m_App));
		// The same info object is changed in place and is not installed again; the next analytics
		// lookup reports roaming.
		lMobile.setRoaming(true);
		assertEquals(CONN_TYPE_ROAMING, getNetworkConnectionTypeAnalytics(m_App));
		// With no active network, both lookups must return CONN_TYPE_UNKNOWN.
		shadowOf((ConnectivityManager) m_App.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(CONN_TYPE_UNKNOWN, getActiveNetworkConnectionType(m_App));
		assertEquals(CONN_TYPE_UNKNOWN, getNetworkConnectionTypeAnalytics(m_App));
	}
}
