/*
 * Holds the master channel list, loaded from native code in batches of up to 10 after both lists
 * are cleared. A second list holds the same channel objects for the HD-only entries.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import java.util.ArrayList;

public class SBMasterListChannel {
	private ArrayList<SBChannel> _masterListArray = null;
	private ArrayList<SBChannel> _hdChannelListArray = null;
	
	public SBMasterListChannel()	{
		_masterListArray = new ArrayList<SBChannel>();
		_hdChannelListArray = new ArrayList<SBChannel>();
	}
	
	public void	AddMasterListChannel(String aChannelNumber, String aCallSign, int aNetAfId,int aHDOnly)	{
		SBChannel channel = new SBChannel(aChannelNumber, null, aCallSign, aNetAfId, aHDOnly);
		
		_masterListArray.add(channel);
		// Only a flag of exactly 1 counts as HD, and the same object is shared by both lists.
		if (aHDOnly == 1)
			_hdChannelListArray.add(channel);
		
	}
	
	void	clearMasterListChannels()	{
		
		if ( null != _masterListArray ) {
			_masterListArray.clear();
		}
		if (null != _hdChannelListArray) {
			_hdChannelListArray.clear();
		}
	}
	
	public void LoadMasterListChannels()	{
		clearMasterListChannels();
		int lCount = JNIGetMasterChannelCount();
		int lIndex = 0;
		// Load the channels in batches of at most 10
		while ( lIndex < lCount ) {
			int lQty = 10;
			// For example, a count of 15 gives the requests (0,10) and (10,5).
			if ( (lCount - lIndex) <= 10 ) {
				lQty = lCount - lIndex;
			}
			JNILoadMasterListChannel(lIndex, lQty);
			lIndex = lIndex + lQty;
		}
	}
	
	public int getMasterChannelCount()	{
		int count = 0;
		if ( null != _masterListArray ) {
			count = _masterListArray.size();
		}
		
		return count;
	}
	
	/**
	 * Returns the internal list, which a later load clears and refills in place.
	 */
	public ArrayList<SBChannel> getMasterChannelList() {
	       return _masterListArray;
	}
	
	public ArrayList<SBChannel> getHDChannelList() {
	       return _hdChannelListArray;
        }

	native public int JNILoadMasterListChannel(int startIndex, int count);
	native public int JNIGetMasterChannelCount();	
}
