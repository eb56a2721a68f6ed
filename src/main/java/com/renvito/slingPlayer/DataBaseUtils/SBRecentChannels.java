package com.renvito.slingPlayer.DataBaseUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvito.slingPlayer.SlingPlayerApplication;

import java.util.ArrayList;

/**
 * The recently watched channels of the box's current video input, newest first. They are cached
 * here while streaming and kept per input in the app's database.
 */
public class SBRecentChannels
{
	private static final int MAX_RECENT_CHANNELS = 10;

	private static ArrayList<String> m_Channels = new ArrayList<String>();
	/** Index of the channel last added or stepped to. */
	private static int m_Position = 0;
	/** The input the cache was loaded for; SetAllRecentChannelsToDB saves under it. */
	private static int m_VideoInput = -1;

	private static class RecentChannelsDB extends SQLiteOpenHelper
	{
		RecentChannelsDB(Context aContext)
		{
			super(aContext, "recentchannels.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase aDB)
		{
			aDB.execSQL("CREATE TABLE recents (input INTEGER, position INTEGER, channel TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase aDB, int aOldVersion, int aNewVersion)
		{
		}
	}

	public static synchronized void GetAllRecentChannelsFromDBToCache(Context aContext)
	{
		m_VideoInput = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance().GetCurrentVideoInputType();
		m_Channels.clear();
		m_Position = 0;
		SQLiteDatabase lDB = new RecentChannelsDB(aContext).getReadableDatabase();
		Cursor lCursor = lDB.query("recents", new String[] { "channel" }, "input = ?",
				new String[] { String.valueOf(m_VideoInput) }, null, null, "position");
		while (lCursor.moveToNext())
		{
			m_Channels.add(lCursor.getString(0));
		}
		lCursor.close();
		lDB.close();
	}

	public static synchronized void SetAllRecentChannelsToDB(Context aContext)
	{
		SQLiteDatabase lDB = new RecentChannelsDB(aContext).getWritableDatabase();
		lDB.beginTransaction();
		lDB.delete("recents", "input = ?", new String[] { String.valueOf(m_VideoInput) });
		for (int i = 0; i < m_Channels.size(); i++)
		{
			ContentValues lValues = new ContentValues();
			lValues.put("input", m_VideoInput);
			lValues.put("position", i);
			lValues.put("channel", m_Channels.get(i));
			lDB.insert("recents", null, lValues);
		}
		lDB.setTransactionSuccessful();
		lDB.endTransaction();
		lDB.close();
	}

	/**
	 * Steps to the next older (aRight) or newer recent channel, going round the list. null if
	 * there is none.
	 */
	public static synchronized String GetRecentChannel(boolean aRight)
	{
		int lCount = m_Channels.size();
		if (lCount == 0)
			return null;
		m_Position = (m_Position + (aRight ? 1 : lCount - 1)) % lCount;
		return m_Channels.get(m_Position);
	}

	public static synchronized void AddRecentChannel(String aChannel)
	{
		m_Channels.remove(aChannel);
		m_Channels.add(0, aChannel);
		if (m_Channels.size() > MAX_RECENT_CHANNELS)
			m_Channels.remove(MAX_RECENT_CHANNELS);
		m_Position = 0;
	}
}
