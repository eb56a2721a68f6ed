package com.renvito.slingPlayer.Widgets;

import android.content.Context;
import android.widget.ImageView;

/**
 * The picture of one carousel item.
 */
public class SBCarouselIcon extends ImageView
{
	public SBCarouselIcon(Context aContext)
	{
		super(aContext);
	}
}
