package com.renvito.slingPlayer.CustomUnitControls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Connection indicator: a row of 1 to 4 dots (1 TCP, 2 TCP relayed, 3 HLS, 4 HLS relayed; see
 * SBAspectRatioHandler.SetTCP_RelayStats).
 */
public class SBConnectionStatistics extends View
{
	private int m_NumberOfDots = 0;

	private Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SBConnectionStatistics(Context aContext, int aNumberOfDots)
	{
		super(aContext);
		m_NumberOfDots = aNumberOfDots;
		m_Paint.setColor(Color.GREEN);
	}

	@Override
	protected void onDraw(Canvas aCanvas)
	{
		float lRadius = getHeight() / 4.0f;

		for (int i = 0; i < m_NumberOfDots; i++)
		{
			aCanvas.drawCircle(lRadius + i * 3 * lRadius, getHeight() / 2.0f, lRadius, m_Paint);
		}
	}
}
