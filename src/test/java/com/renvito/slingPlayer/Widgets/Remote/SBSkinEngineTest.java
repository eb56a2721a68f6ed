package com.renvito.slingPlayer.Widgets.Remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import spsdk.SlingBox;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SBSkinEngineTest
{
	private SBStreamingScreen m_Screen;

	@Before
	public void setUp() throws Exception
	{
		long t=System.currentTimeMillis();
		TestHost.reset();
		System.out.println("T reset " + (System.currentTimeMillis()-t));
		m_Screen = TestHost.openStreamingScreen();
		System.out.println("T open " + (System.currentTimeMillis()-t));
	}

	@Test
	public void scratch() throws Exception
	{
		System.out.println("T click " + System.currentTimeMillis());
		m_Screen.findViewById(R.id.Options_btn_Remote_id).performClick();
		ViewGroup lFrames = m_Screen.findViewById(R.id.frame_container);
		TestHost.idleUntil(() -> lFrames.getChildCount() > 0 && lFrames.getVisibility() == View.VISIBLE);
		System.out.println("T loaded " + System.currentTimeMillis());
		ViewGroup lPage = (ViewGroup) lFrames.getChildAt(0);
		System.out.println("controls " + lPage.getChildCount());
		ViewGroup g = (ViewGroup) lPage.getChildAt(0);
		SBControlViewGroup cg = (SBControlViewGroup) shadowOf(g).getOnTouchListener();
		SBControlCommand c = cg._controls.get(0);
		System.out.println("contains " + c.getBackgroundLoader().contains(45, 25) + " size " + g.getLayoutParams().width + "x" + g.getLayoutParams().height);
		c.controlClick();
		TestHost.idleUntil(() -> !SlingBox.get().sent().isEmpty());
		System.out.println("SENT " + SlingBox.get().sent());
	}
}
