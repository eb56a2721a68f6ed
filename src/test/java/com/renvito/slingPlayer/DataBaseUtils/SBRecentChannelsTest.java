package com.renvito.slingPlayer.DataBaseUtils;

import static org.junit.Assert.assertEquals;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;
import com.renvito.slingPlayer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** The recent channels are kept in the database between streaming sessions. */
@RunWith(RobolectricTestRunner.class)
public class SBRecentChannelsTest
{
	@Before
	public void setUp()
	{
		TestHost.reset();
		PlayerApp.GetInstance().initializeSlingPlayer();
	}

	@Test
	public void recentsReloadInOrder() throws Exception
	{
		PlayerApp lApp = PlayerApp.GetInstance();
		SBRecentChannels.GetAllRecentChannelsFromDBToCache(lApp);
		for (String lChannel : new String[] { "5", "7", "9", "7", "11" })
			SBRecentChannels.AddRecentChannel(lChannel);
		SBRecentChannels.SetAllRecentChannelsToDB(lApp);
		// A new process starts with an empty cache.
		Field lCache = SBRecentChannels.class.getDeclaredField("m_Channels");
		lCache.setAccessible(true);
		((List<?>) lCache.get(null)).clear();
		Field lInput = SBRecentChannels.class.getDeclaredField("m_VideoInput");
		lInput.setAccessible(true);
		lInput.setInt(null, -1);
		SBRecentChannels.GetAllRecentChannelsFromDBToCache(lApp);
		// Newest first, each channel once; swiping steps to older ones and goes round.
		String lOrder = "";
		for (int i = 0; i < 5; i++)
			lOrder += SBRecentChannels.GetRecentChannel(true) + " ";
		assertEquals("7 9 5 11 7 ", lOrder);
		assertEquals("11", SBRecentChannels.GetRecentChannel(false));
	}
}
