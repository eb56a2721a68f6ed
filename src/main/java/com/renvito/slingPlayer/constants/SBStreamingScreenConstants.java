package com.renvito.slingPlayer.constants;

public class SBStreamingScreenConstants
{
	/** true while the number pad is hidden. */
	public static boolean mNeedToShownumberPad = true;
}
