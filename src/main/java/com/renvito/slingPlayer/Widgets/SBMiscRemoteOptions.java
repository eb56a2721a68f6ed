package com.renvito.slingPlayer.Widgets;

import com.android.vending.licensing.R;

/**
 * Misc tab of the on-screen remote: one button per remaining command (guide, DVR, menu, last
 * channel, power and any command no other tab takes), labelled with the command's name from the
 * box. It works as the DVR tab's row does, in its own layout.
 */
public class SBMiscRemoteOptions extends SBOnScreenDVR
{
	public SBMiscRemoteOptions()
	{
		super(R.layout.misc_remote_options, R.id.miscRoot, R.id.miscButtons);
	}
}
