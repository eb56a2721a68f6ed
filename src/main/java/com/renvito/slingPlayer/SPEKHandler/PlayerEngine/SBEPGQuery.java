/*
 * Holds one program-guide query that native code fills in. processQuery resets the query state and
 * starts the native query. Each OnDataAvailable call then compares the channels held so far with
 * the native total and requests the next batch, until all have arrived or the query is cancelled.
 * Channels given to AddChannel are marked favorite when the attached SBFavoriteChannel knows their
 * call sign, so setFavoriteChannels must come before channels are added. doHDFilter builds a
 * second list of HD-only channels, and the static methods pause, resume or purge the native query
 * cache without an instance.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import android.text.format.Time;
import android.util.Log;

import com.renvito.slingPlayer.Widgets.EPG.TabView;

import java.util.ArrayList;

public class SBEPGQuery {
	private final String _TAG = "SBEPGQuery";
	
	Time _startTime = null;
	EChannelsType _channelType = EChannelsType.SE_ALL_CHANNELS;
	EFilterType _channelFilter = EFilterType.SE_PROG_NOW;
	int _responseDuration = 0;
	int _cacheDuration = 0;
	int _minChannels = 0;
	
	int _pageIndex =0;

	ArrayList<SBChannel> _channelArray = null;
	private ArrayList<SBChannel> _filteredList;
	private boolean _queryCancelled = false;
	private boolean _queryCompleted = false;
	/**
	 * -1 means the total has not been fetched for the current query; OnDataAvailable fetches it
	 * once and keeps it until processQuery resets it.
	 */
	private int _totalChannelCount = -1;
	private SBFavoriteChannel _favoriteChannels = null;

	public int OnDataAvailable() {
		// The completed flag is cleared on every data callback, so isQueryCompleted is true only
		// between onDataComplete and the next batch.
		_queryCompleted = false;
		if (_queryCancelled) {
			// query should be cancelled. Return from this area
			return -1;
		} else {
			// query would not be cancelled. Process accordingly
			int numChannelsReceived = _channelArray.size();
			if (-1 == _totalChannelCount) {
				// Get the total channel count
				_totalChannelCount = JNIGetTotalChannelCount();
			}
			// For example, with a total of 25 and 20 channels held, this requests a batch of 10
			// starting at index 20 and returns the native result. It returns 0 once the count
			// reaches the total, and -1 on a cancelled query.
			if (numChannelsReceived < _totalChannelCount) {
				// More channels needs to be received. Get the channels
				// accordingly
				return JNIGetEPGChannels(numChannelsReceived, 10);
			} else {
				// All channels are received. Nothing more to be done.
				return 0;
			}
		}
	}
	
	public void onDataComplete( PlayerEvents.eSEEPGErrorCode a_ErrorCode)	{
		Log.e(_TAG, "onDataComplete is received");
		_queryCompleted = true;
	}
			
	public void setFavoriteChannels(SBFavoriteChannel a_favoriteChannels)	{
		_favoriteChannels = a_favoriteChannels;
	}
	
	public boolean isQueryCompleted() {
		return _queryCompleted;
	}

	/**
	 * Asks native code each time rather than returning the cached _totalChannelCount.
	 */
	public int getTotalChannelCount() {
		return JNIGetTotalChannelCount();
	}

	native public void JNICancelCurrentQuery();

	native public int JNIGetEPGChannels(int startIndex, int count);

	native public int JNIGetAvailableChannelCount();

	native public int JNIGetTotalChannelCount();

	public void cancelCurrentQuery() {
		// The flag is set before the native cancel so that any later OnDataAvailable returns -1
		// without requesting more channels.
		_queryCancelled = true;
		JNICancelCurrentQuery();
	}

	public boolean isQueryCancelled() {
		return _queryCancelled;
	}

	public void clearData() {
		_channelArray.clear();
		_filteredList.clear();
	}

	public SBEPGQuery() {
		_channelArray = new ArrayList<SBChannel>();
		_filteredList = new ArrayList<SBChannel>();
		_totalChannelCount = -1;
	}

	native public int JNIStartEPGQuery(Time aGuideStartTime, int aChannelsType,
			int aChannelFilter, int aResponseDuration, int aCacheDuration,
			int aMinChannels, String aListID);

	/**
	 * The enums go to native code as ordinals, so reordering their constants changes the numbers
	 * sent. The completed and cancelled flags and the cached total are reset here, but the channel
	 * lists are not; clearData empties those.
	 */
	public int processQuery(Time aGuideStartTime, int aPageIndex,
			EChannelsType aChannelsType, EFilterType aChannelFilter,
			int aResponseDuration, int aCacheDuration, int aMinChannels,
			String aListID) {
		_startTime = aGuideStartTime;
		_pageIndex = aPageIndex;
		_channelType = aChannelsType;
		_channelFilter = aChannelFilter;
		_responseDuration = aResponseDuration;
		_cacheDuration = aCacheDuration;
		_minChannels = aMinChannels;
		_queryCompleted = false;
		_queryCancelled = false;
		_totalChannelCount = -1;
		return JNIStartEPGQuery(aGuideStartTime, aChannelsType.ordinal(),
				aChannelFilter.ordinal(), aResponseDuration, aCacheDuration,
				aMinChannels, aListID);
	}

	public void AddChannel(SBChannel channel) {
		String lChannelCallSign = channel.GetCallSign();
		// isChannelFavorite returns -1 for a call sign it does not hold, so any other value marks
		// the channel. With no favorites set, no channel is marked.
		if ( (null != _favoriteChannels ) && ( -1 != _favoriteChannels.isChannelFavorite(lChannelCallSign) ) ) {
			// mark the channel as favorite ..
			channel.SetFavorite(true);
		}
		_channelArray.add(channel);
	}

	public SBChannel GetChannelAt(int aIndex)
			throws ArrayIndexOutOfBoundsException {
		return _channelArray.get(aIndex);
	}

	public int GetChannelCount() {
		return _channelArray.size();
	}

	/**
	 * Returns true at the first channel whose program array is non-null, even if that array is
	 * empty. It returns false when no channels are held.
	 */
	public boolean isProgramsAvailable() {
		boolean lResult = false;
		for (int i = 0; i < _channelArray.size(); i++) {
			SBChannel lChannel = _channelArray.get(i);
			ArrayList<SBProgram> lProgramArray = lChannel.getProgramArray();

			if (lProgramArray != null) {
				lResult = true;
				break;
			}
		}
		return lResult;
	}

	public int getPageIndex() {
		return _pageIndex;
	}

	/**
	 * The ordinals are what processQuery sends to native code.
	 */
	public static enum EChannelsType {
		SE_ALL_CHANNELS, SE_FAV_CHANNELS, SE_USERLIST_CHANNELS
	}

	;

	public static enum EFilterType {
		SE_PROG_NOW, SE_PROG_SCHEDULED_LATER, SE_PROG_ALL
	}

	;
	
	/**
	 * Static, so it acts on the native side without any query instance.
	 */
	public static int pauseQuery() {
		return JNIPauseQuery();
	}

	public static int resumeQuery() {
		return JNIResumeQuery();
	}

	public static int purgeCache(Time aTillDate) {
		return JNIPurgeCache(aTillDate);
	}

	public static native int JNIPauseQuery();
	public static native int JNIResumeQuery();
	public static native int JNIPurgeCache(Time aTillDate);


	// Setters
	public void setChannelType(EChannelsType aType) {
		_channelType = aType;
	}
	public void setFilterType(EFilterType aType) {
		_channelFilter = aType;
	}
	public void setResponseDuration(int aRespDuration) {
		_responseDuration = aRespDuration;
	}
	public void setCacheDuration(int aDuration) {
		_cacheDuration = aDuration;
	}
	public void setMinChannels(int aMinChannel) {
		_minChannels = aMinChannel;
	}
	
	/**
	 * Channels are kept only when the tab is TAB_HD_ONLY; for any other tab the list ends empty
	 * and the method returns false. Each call replaces the previous filter result.
	 */
	public boolean doHDFilter(TabView.EPGTab tab_type) {
		_filteredList.clear();
		for (int i = 0; i < GetChannelCount(); i++) {
			if (tab_type.compareTo(TabView.EPGTab.TAB_HD_ONLY) == 0) {
				if (GetChannelAt(i).isHdOnly())
					_filteredList.add(GetChannelAt(i));
			}			
		}
		if (_filteredList.size() == 0) {
			Log.d(_TAG, "doFilter(): No HD channels yet ");
			return false;
		}
		return true;
	}

	/**
	 * Returns null instead of an empty list. Otherwise it returns the internal list itself, so a
	 * later doHDFilter or clearData changes what the caller holds.
	 */
	public ArrayList<SBChannel> getHDFilteredList() {
		if (_filteredList.size() == 0) {
			Log.d(_TAG, "getFilteredList(): No HD channels yet ");
			return null;
		}
		return _filteredList;
	}

	/**
	 * Returns every held channel, whatever its favorite flag, or null when none are held.
	 */
	public ArrayList<SBChannel> getFavoriteList() {
		if (_channelArray.size() == 0) {
			Log.d(_TAG, "getFavoriteList(): No Favourites channels yet");
			return null;
		}
		return _channelArray;
	}

	public boolean areFavoritesAvailable() {
		return (_channelArray.size() > 0);
	}
}
