/*
 * Keeps the favorite channels loaded from native code. LoadFavorites clears the current contents,
 * gets the count from native code and requests the channels in batches of up to 10. Each
 * AddFavorite records a channel both in a call-sign-to-position map and in an ordered list.
 * isChannelFavorite answers lookups from the map with the stored position or -1, which SBEPGQuery
 * uses to mark channels.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class SBFavoriteChannel {
	private static final String TAG = "SBFavoriteChannel";
	private HashMap<String, Integer>_favoriteChannelMap = null;
	private ArrayList<SBChannel> _favoriteChannelArray = null;
	
	public SBFavoriteChannel()	{
		_favoriteChannelMap = new HashMap<String, Integer>();
		_favoriteChannelArray = new ArrayList<SBChannel>(); 
	}
	
	/**
	 * A repeated call sign overwrites its map position but is appended to the list again, so the
	 * map can hold fewer entries than the list.
	 */
	public void	AddFavorite(String aCallSign, String aChannelNumber, int aNetAfId,int aHDOnly, int position)	{
		SBChannel channel = new SBChannel(aChannelNumber, null, aCallSign, aNetAfId, aHDOnly);
		// add to the map
		_favoriteChannelMap.put(aCallSign, position);
		if (null == _favoriteChannelArray) {
			_favoriteChannelArray = new ArrayList<SBChannel>();
		}
		_favoriteChannelArray.add(channel);
	}
	
	void	clearFavoriteChannelMap()	{
		if ( null != _favoriteChannelMap ) {
			_favoriteChannelMap.clear();
		}
		if (null != _favoriteChannelArray) {
			_favoriteChannelArray.clear();
		}
	}
	
	public void LoadFavorites()	{
		clearFavoriteChannelMap();
		int lCount = JNIGetFavoriteChannelCount();
		int lIndex = 0;
		// Load the favorites in batches of at most 10 channels
		while ( lIndex < lCount ) {
			int lQty = 10;
			// For example, a count of 23 gives the requests (0,10), (10,10) and (20,3); a count of
			// 0 requests nothing.
			if ( (lCount - lIndex) <= 10 ) {
				lQty = lCount - lIndex;
			}
			JNILoadFavoriteChannelList(lIndex, lQty);
			lIndex = lIndex + lQty;
		}
	}
	
	/**
	 * Counts distinct call signs in the map, not entries in the list.
	 */
	public int getFavoriteChannelCount()	{
		int lCount = 0;
		if ( null != _favoriteChannelMap ) {
			lCount = _favoriteChannelMap.size();
		}
		
		return lCount;
	}
	
	public ArrayList<SBChannel> getFavoriteChannelList() {
       return _favoriteChannelArray;
	}
	
	/**
	 * Returns the position passed to AddFavorite for this call sign, or -1 when it is unknown.
	 */
	public int isChannelFavorite(String aCallSign)	{
		int position = -1;
		
		if ( null == _favoriteChannelMap ) {
			position = -1;
		}
		else {
			boolean isContained = _favoriteChannelMap.containsKey(aCallSign);
			if (isContained == true)	{
				Integer pos = _favoriteChannelMap.get(aCallSign);
				position = pos.intValue();
				SBLogger.LOGString(TAG, "position of favorite channel .." + aCallSign + " position  = " + position);
			}
		}
		return position;
	}

	native public int JNILoadFavoriteChannelList(int startIndex, int count);
	native public int JNIGetFavoriteChannelCount();	
}
