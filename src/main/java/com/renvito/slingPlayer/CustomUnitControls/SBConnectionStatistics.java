package com.renvito.slingPlayer.CustomUnitControls;

import android.content.Context;
import android.view.View;

/**
 * Connection indicator that SBAspectRatioHandler.SetTCP_RelayStats adds; nothing calls that, so the
 * view stays plain.
 */
public class SBConnectionStatistics extends View
{
	public SBConnectionStatistics(Context aContext, int aNumberOfDots)
	{
		super(aContext);
	}
}
