package com.renvito.slingPlayer.CustomUnitControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the d-pad layouts whose label is set from code: a string resource and, optionally,
 * a bitmap drawn left of the text.
 */
public class SBCustomTextButton extends Button
{
	public SBCustomTextButton(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
	}

	/**
	 * aAllCaps false keeps the text as written in the resource.
	 */
	public void SetTextResource(int aStringId, boolean aAllCaps)
	{
		setAllCaps(aAllCaps);
		setText(aStringId);
	}

	public void SetBitmap(int aDrawableId)
	{
		setCompoundDrawablesWithIntrinsicBounds(aDrawableId, 0, 0, 0);
	}
}
