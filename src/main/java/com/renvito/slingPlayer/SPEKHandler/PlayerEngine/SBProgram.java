/*
 * Holds one program's name, description and start and end times, set once by the constructor. The
 * Time objects are kept by reference, so changes made elsewhere to them show through the getters.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import android.text.format.Time;

public class SBProgram	{
	
	String mName = null;
	String mDescription = null;
	Time mStartTime = null;
	Time mEndTime = null;
	
	public SBProgram(String aName, String aDescription, Time aStartTime, Time aEndTime)	{
		mName = aName;
		mDescription = aDescription;
		mStartTime = aStartTime;
		mEndTime = aEndTime;
	}
	
	public String GetName()	{
		return mName;
	}
	
	public String GetDescription()	{
		return mDescription;
	}
	
	public Time GetStartTime()	{
		return mStartTime;
	}
	
	public Time GetEndTime()	{
		return mEndTime;
	}
}
