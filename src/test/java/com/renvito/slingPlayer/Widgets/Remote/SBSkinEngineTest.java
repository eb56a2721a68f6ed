package com.renvito.slingPlayer.Widgets.Remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import spsdk.Box;

/**
 * The skinned remote of the streaming screen. Robolectric's legacy Canvas only records a
 * drawBitmap with source and destination rects (SBImageLoader.getScaledBitmap) and draws no
 * pixels, so every control's hit region is empty and a touch selects none; a press is driven at
 * SBControlCommand.controlClick, which SBControlViewGroup.onTouch calls on the release of a touch
 * inside the control.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SBSkinEngineTest
{
	private SBStreamingScreen m_Screen;

	@Before
	public void setUp() throws Exception
	{
		TestHost.reset();
		m_Screen = TestHost.openStreamingScreen();
	}

	@After
	public void tearDown()
	{
		SBStreamingSession.GetStreamingSessionInstance().stopStreamingSession();
	}

	private int controlCount()
	{
		return Box.get().data().optJSONArray("remoteCommands").length() + 3;
	}

	/** The remote's page once every control is on it. */
	private ViewGroup openRemote()
	{
		m_Screen.findViewById(R.id.Options_btn_Remote_id).performClick();
		ViewGroup lFrames = m_Screen.findViewById(R.id.frame_container);
		TestHost.idleUntil(() -> lFrames.getVisibility() == View.VISIBLE && lFrames.getChildCount() == 1
				&& ((ViewGroup) lFrames.getChildAt(0)).getChildCount() == controlCount());
		return (ViewGroup) lFrames.getChildAt(0);
	}

	/** Presses the control labelled aLabel. */
	private void press(ViewGroup aPage, String aLabel)
	{
		for (int i = 0; i < aPage.getChildCount(); i++)
		{
			ViewGroup lFrame = (ViewGroup) aPage.getChildAt(i);
			if (aLabel.equals(((TextView) lFrame.getChildAt(1)).getText().toString()))
			{
				((SBControlViewGroup) shadowOf(lFrame).getOnTouchListener())._controls.get(0).controlClick();
				return;
			}
		}
		fail(aLabel);
	}

	private View remoteView()
	{
		return (View) m_Screen.findViewById(R.id.myscrollview).getParent();
	}

	@Test
	public void remoteButtonShowsTheControlsAndAPressSendsTheIRCode()
	{
		ViewGroup lPage = openRemote();
		assertTrue(lPage.isShown());
		ViewGroup lFirst = (ViewGroup) lPage.getChildAt(0);
		assertEquals("Play", ((TextView) lFirst.getChildAt(1)).getText().toString());
		assertEquals(90, lFirst.getLayoutParams().width);
		press(lPage, "Ch +");
		TestHost.idleUntil(() -> Box.get().sent().contains("ir:11"));
	}

	@Test
	public void volumeControlsActOnTheDevice()
	{
		AudioManager lAudio = (AudioManager) m_Screen.getSystemService(Context.AUDIO_SERVICE);
		lAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ViewGroup lPage = openRemote();
		press(lPage, "Vol +");
		assertEquals(6, lAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(lPage, "Vol -");
		press(lPage, "Vol -");
		assertEquals(4, lAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(lPage, "Mute");
		assertTrue(lAudio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(Box.get().sent().isEmpty());
	}

	@Test
	public void droppedRemoteKeepsItsPlace()
	{
		openRemote();
		// What the system delivers for a drag of the remote released at x = 300
		View lDecor = m_Screen.getWindow().getDecorView();
		for (int lAction : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED })
			lDecor.dispatchDragEvent(DragEvent.obtain(lAction, 300, 300, 0, 0, 0, null, null, null, null, null, true));
		// centred on the drop point: 300 - 400 / 2
		assertEquals(100, ((RelativeLayout.LayoutParams) remoteView().getLayoutParams()).leftMargin);
		m_Screen.findViewById(R.id.Options_btn_Remote_id).performClick();
		assertFalse(remoteView().isShown());
		m_Screen.findViewById(R.id.Options_btn_Remote_id).performClick();
		assertTrue(remoteView().isShown());
		assertEquals(100, ((RelativeLayout.LayoutParams) remoteView().getLayoutParams()).leftMargin);
	}

	@Test
	public void inputChangeReloadsTheRemote() throws Exception
	{
		ViewGroup lOld = openRemote();
		// The new input's skin is the box's own, left in a sub-folder of the skin directory
		File lCache = m_Screen.getDir("cache", Context.MODE_PRIVATE);
		File lSkin = new File(lCache, "SpecificSpr");
		lSkin.mkdir();
		for (String lFile : new String[] { "button.png", "remote_bg.png" })
			Files.copy(new File(lCache, lFile).toPath(), new File(lSkin, lFile).toPath());
		Box.get().data().put("skinDirectory", "cache/SpecificSpr");
		m_Screen.findViewById(R.id.Options_btn_Devices).performClick();
		((ViewGroup) m_Screen.findViewById(R.id.videoInputList)).getChildAt(1).performClick();
		ViewGroup lFrames = m_Screen.findViewById(R.id.frame_container);
		TestHost.idleUntil(() -> lFrames.getChildCount() == 1 && lFrames.getChildAt(0) != lOld
				&& ((ViewGroup) lFrames.getChildAt(0)).getChildCount() == controlCount());
		assertEquals(1, Box.get().currentInput());
	}
}
