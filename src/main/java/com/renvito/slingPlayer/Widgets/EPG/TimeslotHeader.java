/*
 * Draws time labels across its width for the span set by setSlotInterval. Labels run from the
 * start at LABEL_INTERVAL steps, and each is placed in proportion to its offset into the span.
 */
package com.renvito.slingPlayer.Widgets.EPG;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

/**
 * Header above the pages: the times of the current page, one label every half hour, placed
 * where that time falls on the page.
 */
public class TimeslotHeader extends View
{
	private static final long LABEL_INTERVAL = 2 * SBEPGManager.TIME_GAP;
	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Time _start = null;
	private Time _end = null;

	public TimeslotHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_paint.setColor(Color.WHITE);
		// 14 scaled pixels are turned into real pixels, so the labels follow the user's font size
		// setting.
		_paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setSlotInterval(Time start, Time end)
	{
		_start = new Time(start);
		_end = new Time(end);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (_start == null)
		{
			return;
		}
		long start = _start.toMillis(false);
		long duration = _end.toMillis(false) - start;
		Time label = new Time();
		// A span of zero or less draws nothing, so the division below never sees a zero duration.
		for (long t = start; t < start + duration; t += LABEL_INTERVAL)
		{
			label.set(t);
			// For example, a 90-minute span on a 900-pixel header puts the 30-minute label at 300
			// + 4 = 304, with its baseline two thirds of the way down.
			canvas.drawText(SBEPGManager.formattedTime(label), (t - start) * getWidth() / duration + 4, getHeight() * 2 / 3, _paint);
		}
	}
}
