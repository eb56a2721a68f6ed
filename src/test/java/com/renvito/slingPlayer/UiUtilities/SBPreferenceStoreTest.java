package com.renvito.slingPlayer.UiUtilities;

import static org.junit.Assert.*;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;
import com.renvito.slingPlayer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings survive a restart once saveAll has written them. */
@RunWith(RobolectricTestRunner.class)
public class SBPreferenceStoreTest
{
	@Before
	public void setUp()
	{
		TestHost.reset();
	}

	@Test
	public void savedSettingsSurviveRestart()
	{
		SBPreferenceStore lStore = PlayerApp.GetInstance().GetPreferenceStore();
		lStore.initializePreferenceStore(true);
		lStore.setIntegerValue("EULA_ACCEPTED", 1);
		lStore.setStringValue("E-mail id", "viewer@example.com");
		lStore.setStringValue("Line Up Id", "LINEUP-1");
		lStore.setStringValue("Line Up Id", null);
		lStore.saveAll();
		lStore.setIntegerValue("VideoQuality", 2);
		// A new process opens the store afresh on the same app.
		TestHost.reset();
		lStore = SBPreferenceStore.InitSMPreferenceStore(PlayerApp.GetInstance());
		lStore.initializePreferenceStore(false);
		assertEquals(1, lStore.getIntegerValue("EULA_ACCEPTED", 0));
		assertEquals("viewer@example.com", lStore.getStringValue("E-mail id", null));
		assertNull(lStore.getStringValue("Line Up Id", null));
		// Not saved, so unset: -1 whatever the default, as the callers expect.
		assertEquals(-1, lStore.getIntegerValue("VideoQuality", 0));
	}
}
