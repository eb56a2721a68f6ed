/*
 * Exercises SBStreamingScreen against the box data held by Box.get(): frames and signal states,
 * touch gestures, the keypad and tabbed remote, the panels and the back key, aspect, zoom and
 * quality switches, notices, stats and errors that end the screen. Each test opens the screen
 * through TestHost with the preferences from setUp. It then acts as a user does, by clicking views
 * or dispatching touches. It checks what the box received through Box.get().sent(), what Box.get()
 * reports as current, or which views are shown. Much of this is asynchronous, so tests wait with
 * TestHost.idleUntil or move the main looper's clock forward. Private fields of the renderer and
 * the screen are read by reflection.
 */
package com.renvito.slingPlayer.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView.teDisplayMode;
import com.renvito.slingPlayer.CustomUnitControls.SBRenderer;
import com.renvito.slingPlayer.DataBaseUtils.SBRecentChannels;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSESlingPlayerEventType;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.Streaming.SBStreamingSession.teStreamMode;
import com.renvito.slingPlayer.TestHost;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;
import com.renvito.slingPlayer.Widgets.SBOnScreenControlsHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import spsdk.Box;

/** The streaming screen and its controls. */
@RunWith(RobolectricTestRunner.class)
public class SBStreamingScreenTest
{
	private SBPreferenceStore m_Store;
	private SBStreamingScreen m_Screen;

	@Before
	public void setUp()
	{
		TestHost.reset();
		m_Store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		// Standard quality streams TCP frames; the guide opens at start only where a test asks
		m_Store.setIntegerValue("VideoQuality", 1);
		// Launch Preference 1 keeps the guide closed at start; the test that wants the guide sets
		// 0 before open().
		m_Store.setIntegerValue("Launch Preference", 1);
	}

	private void open() throws Exception
	{
		m_Screen = TestHost.openStreamingScreen();
	}

	private JSONObject box() throws Exception
	{
		return Box.get().data().getJSONArray("boxes").getJSONObject(0);
	}

	private View view(int aId)
	{
		return m_Screen.findViewById(aId);
	}

	private boolean shown(int aId)
	{
		// A view missing from the hierarchy counts as not shown, because some overlays are added
		// and removed rather than hidden.
		return view(aId) != null && view(aId).isShown();
	}

	private void click(int aId)
	{
		view(aId).performClick();
	}

	private String text(int aId)
	{
		return ((TextView) view(aId)).getText().toString();
	}

	private void back()
	{
		// onKeyDown is called directly, so only the screen's own back handling runs.
		m_Screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void idleFor(int aMillis)
	{
		// Moves the main looper's clock forward and runs delayed posts that fall due in that time.
		// idleFor(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMillis));
	}

	private static void sent(String aEntry)
	{
		// Waits until the box's log of sent commands holds this exact entry, such as channel:42 or
		// ir:17.
		TestHost.idleUntil(() -> Box.get().sent().contains(aEntry));
	}

	/** A finger on the video moved by (aDX, aDY) in 100 ms: a swipe, or a tap for (0, 0). */
	private void touch(float aDX, float aDY)
	{
		View lVideo = view(R.id.video_View);
		long t = SystemClock.uptimeMillis();
		// Down at (400, 400), a move halfway, then up at the end point 100 ms later. For example,
		// touch(0, -150) ends at (400, 250), an upward swipe, while touch(0, 0) is a tap.
		lVideo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		lVideo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + aDX / 2, 400 + aDY / 2, 0));
		lVideo.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + aDX, 400 + aDY, 0));
	}

	private void press(int aGroup, String aLabel)
	{
		ViewGroup lGroup = (ViewGroup) view(aGroup);
		// Clicks every child whose text equals the label. Each child is cast to TextView, so a
		// child of any other type would fail the cast.
		for (int i = 0; i < lGroup.getChildCount(); i++)
			if (aLabel.equals(((TextView) lGroup.getChildAt(i)).getText().toString()))
				lGroup.getChildAt(i).performClick();
	}

	/** As a user picks an input: a tap, Inputs, the input; returns once the change is done. */
	private void pickInput(int aIndex)
	{
		// The tap brings up the on-screen controls so the Inputs button can be clicked.
		touch(0, 0);
		click(R.id.Options_btn_Devices);
		((ViewGroup) view(R.id.videoInputList)).getChildAt(aIndex).performClick();
		// Dialog 10001 is shown while the input change runs; the change counts as done once that
		// dialog is removed.
		TestHost.idleUntil(() -> shadowOf(m_Screen).getDialogById(10001) == null);
	}

	private void disconnect()
	{
		click(R.id.Options_btn_Disconnect);
		// The disconnect button finishes the screen with result code 1001, the same code the last
		// back press gives.
		TestHost.idleUntil(() -> m_Screen.isFinishing());
		assertEquals(1001, shadowOf(m_Screen).getResultCode());
	}

	private static Object field(Class<?> aClass, String aName, Object aOf)
	{
		try
		{
			// Reads a declared field whether it is private or not; aOf is null for a static field.
			Field f = aClass.getDeclaredField(aName);
			f.setAccessible(true);
			return f.get(aOf);
		}
		catch (ReflectiveOperationException e)
		{
			// Any reflective failure becomes an AssertionError, so the test fails and callers need
			// no throws clause.
			throw new AssertionError(e);
		}
	}

	private static Bitmap picture()
	{
		// mBitmap is static, hence the null target. Its size follows the box's picture: 320x240 at
		// standard quality, and 640 wide after the switch to HQ.
		return (Bitmap) field(SBRenderer.class, "mBitmap", null);
	}

	@Test
	public void framesAndStatusesOfTheBoxReachTheScreen() throws Exception
	{
		open();
		// The GL renderer never draws here and Robolectric's legacy Bitmap takes no RGB_565 pixels: the frames
		// are seen reaching the renderer and its bitmap, made at the box's picture size
		Object lRenderer = field(SBCustomBitmapView.class, "mRenderer", view(R.id.RenderCanvas));
		// mNewFrameAvailable turns true once a frame has reached the renderer.
		TestHost.idleUntil(() -> (Boolean) field(SBRenderer.class, "mNewFrameAvailable", lRenderer));
		assertEquals(320, picture().getWidth());
		assertEquals(240, picture().getHeight());
		// Once frames flow, neither the stats label nor the progress overlay is present.
		assertNull(view(R.id.labeldir));
		assertNull(view(R.id.progressroot));
		assertFalse(shown(R.id.novideosignalroot));

		// an input without a picture, then one with sound only
		box().getJSONArray("inputs").getJSONObject(1).put("signal", "none");
		// The changed signal takes effect only after the input is picked again, and then the
		// no-signal overlay appears.
		pickInput(1);
		TestHost.idleUntil(() -> shown(R.id.novideosignalroot));
		box().getJSONArray("inputs").getJSONObject(0).put("signal", "audio");
		pickInput(0);
		// The audio-only overlay takes the place of the no-signal overlay.
		TestHost.idleUntil(() -> shown(R.id.audioonlyroot));
		assertFalse(shown(R.id.novideosignalroot));
	}

	@Test
	public void eventsFromTwoThreadsWhileNoScreenListensAllGoOnOnceOneListens() throws Exception
	{
		open();
		SBSPEKEventHandler lEvents = SBSPEKEventHandler.GetInstance();
		// With no listener registered, the events the threads push are held instead of being
		// delivered.
		lEvents.UnRegisterListener();
		Thread[] lPushers = new Thread[2];
		for (int i = 0; i < lPushers.length; i++)
		{
			// Each of the two threads pushes one EPG event while no screen listens.
			lPushers[i] = new Thread(() -> PlayerEvents.OnEPGDataAvailable(0, 0, 0));
			lPushers[i].start();
		}
		// Busy-waits until both threads are WAITING, so both events are held before a listener is
		// registered.
		for (Thread lPusher : lPushers)
			while (lPusher.getState() != Thread.State.WAITING)
				Thread.sleep(10);
		// Registering the screen has to release both pushers. Each gets 2 s to finish, and a
		// pusher still alive fails the test.
		lEvents.RegisterListener(m_Screen);
		for (Thread lPusher : lPushers)
		{
			lPusher.join(2000);
			assertFalse(lPusher.isAlive());
		}
		disconnect();
	}

	@Test
	public void tapTogglesTheControlsAndBackClosesPanelsThenDisconnects() throws Exception
	{
		m_Store.setIntegerValue("Launch Preference", 0);
		open();
		// With Launch Preference 0, the guide opens at start.
		TestHost.idleUntil(() -> shown(R.id.epg_holder));
		// The first back closes the guide and leaves the controls hidden.
		back();
		assertFalse(shown(R.id.epg_holder));
		assertFalse(shown(R.id.on_screen_controls));
		touch(0, 0);
		assertTrue(shown(R.id.on_screen_controls));
		touch(0, 0);
		assertFalse(shown(R.id.on_screen_controls));
		// Back with nothing open shows the controls instead of leaving the screen.
		back();
		assertTrue(shown(R.id.on_screen_controls));

		click(R.id.Options_btn_number_Pad);
		assertTrue(shown(R.id.keypadRoot));
		back();
		assertFalse(shown(R.id.keypadRoot));
		back();
		click(R.id.Options_btn_Devices);
		assertTrue(shown(R.id.videoInputRoot));
		// Closing the inputs panel also hides the controls. The next back shows them again, and
		// the back after that, with the controls shown, leaves with 1001 and stops streaming.
		back();
		assertFalse(shown(R.id.videoInputRoot));
		assertFalse(shown(R.id.on_screen_controls));
		back();
		assertTrue(shown(R.id.on_screen_controls));
		back();
		TestHost.idleUntil(() -> m_Screen.isFinishing());
		assertEquals(1001, shadowOf(m_Screen).getResultCode());
		assertFalse(SlingPlayerApplication.GetInstance().GetPlayerEngineInstance().IsStreaming());
	}

	@Test
	public void numberPadSendsTheChannelAndKeepsItInTheRecents() throws Exception
	{
		open();
		click(R.id.Options_btn_number_Pad);
		click(R.id.keypadDigit4);
		click(R.id.keypadDigit2);
		// The digits build up in the keypad's channel field.
		assertEquals("42", text(R.id.keypadChannel));
		// Enter sends channel:42, closes the pad and adds 42 to the recent channels.
		click(R.id.keypadEnter);
		sent("channel:42");
		assertEquals("42", Box.get().currentChannel());
		assertFalse(shown(R.id.keypadRoot));
		assertEquals("42", SBRecentChannels.GetRecentChannel(true));
	}

	@Test
	public void channelsEnteredQuicklyOverHTTPShowOneNoticeThatGoes() throws Exception
	{
		open();
		// The quality button moves the stream to HTTP here, and the wait lasts until that switch
		// has finished.
		click(R.id.Options_btn_Quality);
		SBStreamingSession lSession = SBStreamingSession.GetStreamingSessionInstance();
		TestHost.idleUntil(() -> lSession.getStreamMode() == teStreamMode.eStreamModeAppleHTTP && !lSession.isSwitchingStreamMode());
		// Enters channel 4, then 5, reopening the pad each time because Enter closes it.
		for (int lDigit : new int[] { R.id.keypadDigit4, R.id.keypadDigit5 })
		{
			click(R.id.Options_btn_number_Pad);
			click(lDigit);
			click(R.id.keypadEnter);
		}
		// both sent, and both notices asked for, before the screen's thread shows the first
		for (int i = 0; i < 100 && !Box.get().sent().contains("channel:5"); i++)
			Thread.sleep(10);
		// After waiting up to a second for channel:5 to reach the box, 300 ms more gives both
		// notice requests time to be made before the main looper runs.
		Thread.sleep(300);
		idleFor(0);
		// Counts siblings that carry the notification id, since duplicates would share it; exactly
		// one must be present.
		ViewGroup lParent = (ViewGroup) view(R.id.notificationroot).getParent();
		int lNotices = 0;
		for (int i = 0; i < lParent.getChildCount(); i++)
			if (lParent.getChildAt(i).getId() == R.id.notificationroot)
				lNotices++;
		assertEquals(1, lNotices);
		// Five seconds on, the one notice has been removed.
		idleFor(5000);
		assertNull(view(R.id.notificationroot));
		disconnect();
	}

	@Test
	public void swipesChangeTheChannelAndStepThroughTheRecents() throws Exception
	{
		open();
		// The first tap shows the controls. Swiping up sends channel:+ and shows gesture_up_txt,
		// and swiping down sends channel:-.
		touch(0, 0);
		touch(0, -150);
		sent("channel:+");
		assertEquals(m_Screen.getString(R.string.gesture_up_txt), text(R.id.bottomtextbox));
		touch(0, 150);
		sent("channel:-");
		// A left swipe made before any channel was entered shows Recents_Not_Added.
		touch(-150, 0);
		assertEquals(m_Screen.getString(R.string.Recents_Not_Added), text(R.id.toptextbox));

		// Enters 7 and then 9 through the keypad, reopening the pad whenever Enter has closed it.
		for (int lKey : new int[] { R.id.keypadDigit7, R.id.keypadEnter, R.id.keypadDigit9, R.id.keypadEnter })
		{
			if (!shown(R.id.keypadRoot))
				click(R.id.Options_btn_number_Pad);
			click(lKey);
		}
		sent("channel:9");
		// Clearing the log lets the waits below see only what the swipes send: a right swipe sends
		// 7, then a left swipe sends 9.
		Box.get().sent().clear();
		touch(150, 0);
		sent("channel:7");
		touch(-150, 0);
		sent("channel:9");
	}

	@Test
	public void swipesOnADVDPlayerAreNotSupported() throws Exception
	{
		// The first input is given a DVD player type before the screen opens.
		box().getJSONArray("inputs").getJSONObject(0).put("type", PlayerEngine.SE_SBIL_INPUT_DEV_DVDP);
		open();
		touch(0, 0);
		touch(0, -150);
		assertEquals(m_Screen.getString(R.string.Channel_Up_Not_Supported), text(R.id.bottomtextbox));
		touch(150, 0);
		assertEquals(m_Screen.getString(R.string.Recents_Not_Supported), text(R.id.bottomtextbox));
		// Half a second of main-looper time shows that neither swipe sent anything to the box.
		idleFor(500);
		assertTrue(Box.get().sent().isEmpty());
	}

	@Test
	public void swipesFollowTheInputToADVDPlayer() throws Exception
	{
		open();
		// Switches to the second input. The Channel_Up_Not_Supported result below shows that input
		// is treated as a DVD player.
		click(R.id.Options_btn_Devices);
		((ViewGroup) view(R.id.videoInputList)).getChildAt(1).performClick();
		TestHost.idleUntil(() -> shadowOf(m_Screen).getDialogById(10001) == null);
		touch(0, -150);
		assertEquals(m_Screen.getString(R.string.Channel_Up_Not_Supported), text(R.id.bottomtextbox));
	}

	@Test
	public void tabbedRemoteSendsIrCodesAndRemembersTheTab() throws Exception
	{
		open();
		click(R.id.Options_btn_number_Pad);
		// The pad opens as the tabbed remote.
		assertTrue(shown(R.id.RemoteTab));
		click(R.id.RemoteTab_DVR);
		assertTrue(shown(R.id.dvrRoot));
		press(R.id.dvrButtons, "Play");
		sent("ir:1");
		// tab clicks are taken once a second
		idleFor(1000);
		click(R.id.RemoteTab_Dpad);
		assertFalse(shown(R.id.dvrRoot));
		click(R.id.DpadUpButton);
		sent("ir:17");
		// The flipper shows the D-pad's second screen, where DpadredButton is.
		click(R.id.Filpperbutton);
		assertTrue(shown(R.id.dpad_second));
		click(R.id.DpadredButton);
		sent("ir:23");
		idleFor(1000);
		click(R.id.RemoteTab_Misc);
		assertTrue(shown(R.id.miscRoot));
		press(R.id.miscButtons, "Menu");
		sent("ir:9");
		disconnect();
		// Leaving with the Misc tab open stored 3 as the remote tab setting.
		assertEquals(3, SBSettings.getRemoteTabSetting());
		// left with the pad open: the next session's Numbers opens it on that tab
		open();
		click(R.id.Options_btn_number_Pad);
		assertTrue(shown(R.id.miscRoot));
	}

	@Test
	public void tabbedRemoteShownWithoutAnimationShowsTheTabsAndTheCurrentPad() throws Exception
	{
		open();
		click(R.id.Options_btn_number_Pad);
		click(R.id.RemoteTab_Dpad);
		assertTrue(shown(R.id.DpadUpButton));
		back();
		assertFalse(shown(R.id.RemoteTab));
		((SBOnScreenControlsHandler) field(SBStreamingScreen.class, "_onScreenCtrlHandler", m_Screen)).ShowControls(true, false);
		// After ShowControls is called with false as its second argument, the tabs and the D-pad
		// chosen earlier must be shown again.
		assertTrue(shown(R.id.RemoteTab));
		assertTrue(shown(R.id.DpadUpButton));
	}

	@Test
	public void dPadOfABoxWithBothScreensFlipsAfterABoxWithOne() throws Exception
	{
		// A box without the second screen's keys: its D-pad shows the first screen and no flipper
		JSONArray lAll = Box.get().data().getJSONArray("remoteCommands");
		// Keeps only the commands whose name is not a substring of the listed names, so the
		// flipper has no second-screen keys to show.
		JSONArray lFew = new JSONArray();
		for (int i = 0; i < lAll.length(); i++)
			if (!"F_EXIT F_LIVETV F_RECORD F_INFO F_RED F_GREEN F_YELLOW F_BLUE".contains(lAll.getJSONObject(i).getString("name")))
				lFew.put(lAll.getJSONObject(i));
		Box.get().data().put("remoteCommands", lFew);
		open();
		click(R.id.Options_btn_number_Pad);
		click(R.id.RemoteTab_Dpad);
		assertTrue(shown(R.id.DpadUpButton));
		assertFalse(shown(R.id.Filpperbutton));
		disconnect();

		// With the full command set back, the flipper works. After back, the pad reopens on the
		// second screen, not on the first.
		Box.get().data().put("remoteCommands", lAll);
		open();
		click(R.id.Options_btn_number_Pad);
		click(R.id.Filpperbutton);
		assertTrue(shown(R.id.dpad_second));
		back();
		click(R.id.Options_btn_number_Pad);
		assertTrue(shown(R.id.dpad_second));
		assertFalse(shown(R.id.DpadUpButton));
	}

	@Test
	public void aspectAndZoomToggleAndTheAspectIsKept() throws Exception
	{
		open();
		// Aspect switches to letterbox and swaps in its selected button.
		click(R.id.Options_btn_Aspect);
		assertEquals(teDisplayMode.eLetterBox, SBCustomBitmapView.GetDisplayMode());
		assertTrue(shown(R.id.Options_btn_Aspect_Selected));
		assertFalse(shown(R.id.Options_btn_Aspect));
		// the zoom button shows the zoom in force
		click(R.id.Options_btn_Zoom_Out);
		assertTrue(shown(R.id.Options_btn_Zoom));
		assertFalse(shown(R.id.Options_btn_Zoom_Out));
		click(R.id.Options_btn_Zoom);
		assertTrue(shown(R.id.Options_btn_Zoom_Out));
		disconnect();
		// as in a new process
		SBCustomBitmapView.SetDisplayMode(teDisplayMode.eAutoMode);
		open();
		// The static display mode was reset, yet reopening brings letterbox back, so the choice is
		// kept outside the view.
		assertEquals(teDisplayMode.eLetterBox, SBCustomBitmapView.GetDisplayMode());

		// a 16:9 source hides both aspect buttons
		box().getJSONArray("inputs").getJSONObject(1).put("aspect", "16:9");
		pickInput(1);
		// An aspect width of 16 shows that the new input's 16:9 has taken effect.
		TestHost.idleUntil(() -> SBCustomBitmapView.getAspectWidth() == 16);
		touch(0, 0);
		assertTrue(shown(R.id.Options_btn_Quality));
		assertFalse(shown(R.id.Options_btn_Aspect));
		assertFalse(shown(R.id.Options_btn_Aspect_Selected));
	}

	@Test
	public void qualitySwitchesToHQAndIsFixedOnARelay() throws Exception
	{
		// With hls off, the switch to HQ is seen as the renderer's bitmap reaching 640 wide.
		box().put("hls", false);
		open();
		click(R.id.Options_btn_Quality);
		assertEquals(m_Screen.getString(R.string.sq_to_hq_switch), text(R.id.progress_text));
		TestHost.idleUntil(() -> picture().getWidth() == 640);
		assertTrue(SBStreamingSession.GetStreamingSessionInstance().isHQStream());
		touch(0, 0);
		assertTrue(shown(R.id.Options_btn_Quality_HQ));
		disconnect();

		// On a relay, the quality button is disabled and dimmed to half alpha.
		box().put("relay", true);
		open();
		View lQuality = view(R.id.Options_btn_Quality);
		assertFalse(lQuality.isEnabled());
		assertEquals(0.5f, lQuality.getAlpha(), 0);
	}

	@Test
	public void changingTheInputShowsProgressThenRebuildsTheControls() throws Exception
	{
		open();
		click(R.id.Options_btn_Devices);
		ViewGroup lInputs = (ViewGroup) view(R.id.videoInputList);
		assertEquals(2, lInputs.getChildCount());
		lInputs.getChildAt(1).performClick();
		// The click raises a ProgressDialog at once, before the change is complete.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestHost.idleUntil(() -> shadowOf(m_Screen).getDialogById(10001) == null);
		assertEquals(1, Box.get().currentInput());
		assertFalse(shown(R.id.videoInputRoot));
		// the rebuilt tab remote switches tabs once a tap has brought the controls back
		touch(0, 0);
		// A second of looper time passes before the tab click, because tab clicks are taken once a
		// second.
		idleFor(1000);
		click(R.id.Options_btn_number_Pad);
		click(R.id.RemoteTab_Misc);
		assertTrue(shown(R.id.miscRoot));
	}

	@Test
	public void inputChangeThatSwitchesTheStreamKeepsTheRemote() throws Exception
	{
		// HQ stays on TCP for the box's digital tuner; another tuner input streams over HTTP
		box().getJSONArray("inputs").getJSONObject(1).put("type", box().getJSONArray("inputs").getJSONObject(0).getInt("type"));
		// Input 1 has already copied input 0's type, so the order of these two lines matters.
		box().getJSONArray("inputs").getJSONObject(0).put("type", PlayerEngine.SE_SBIL_INPUT_DEV_DIGITAL_CABLE);
		m_Store.setIntegerValue("VideoQuality", 2);
		open();
		SBStreamingSession lSession = SBStreamingSession.GetStreamingSessionInstance();
		pickInput(1);
		TestHost.idleUntil(() -> lSession.getStreamMode() == teStreamMode.eStreamModeAppleHTTP
				&& !lSession.isSwitchingStreamMode());
		// After the mode switch, the remote buttons stay visible and the device is stored as
		// controllable.
		assertEquals(View.VISIBLE, view(R.id.Options_btn_number_Pad).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.Options_btn_Remote_id).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.Options_btn_Guide).getVisibility());
		assertEquals("false", m_Store.getStringValue("Non Controllable Device", null));
		disconnect();
	}

	@Test
	public void goodBandwidthOnSQShowsANoticeAndItsDialog() throws Exception
	{
		// the box's fast link is checked every second
		Box.get().data().put("config", new JSONObject().put("client-streaming/min-bitrate-monitor-interval", "1"));
		open();
		// The top-left bar appears once good bandwidth is seen at standard quality. Clicking it
		// opens the bandwidth_good_text dialog, and OK leaves the controls shown.
		TestHost.idleUntil(() -> shown(R.id.streaming_full_screen_top_left_bar));
		click(R.id.streaming_full_screen_top_left_bar);
		Dialog lDialog = ShadowDialog.getLatestDialog();
		assertEquals(m_Screen.getString(R.string.bandwidth_good_text),
				((TextView) lDialog.findViewById(R.id.kickoff_caption)).getText().toString());
		lDialog.findViewById(R.id.kickoff_Ok).performClick();
		assertFalse(lDialog.isShowing());
		assertTrue(shown(R.id.on_screen_controls));
	}

	@Test
	public void noticesAboutTheBoxModelAndFirmware() throws Exception
	{
		box().put("unsupportedModel", true).put("oldFirmware", true);
		open();
		// Both notices appear: the nag screen about the model and the dialog about the firmware.
		TestHost.idleUntil(() -> shown(R.id.nagScreenRoot) && ShadowDialog.getLatestDialog() != null);
		assertEquals(m_Screen.getString(R.string.New_Firmware),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.kickoff_caption)).getText().toString());
		click(R.id.nagScreenOk);
		disconnect();
		// the model notice shows the first and every tenth time
		open();
		// On the second open, NagScreenCount reaches 2 and the nag screen does not appear.
		TestHost.idleUntil(() -> m_Store.getIntegerValue("NagScreenCount", 0) == 2);
		assertNull(view(R.id.nagScreenRoot));
	}

	@Test
	public void statsOverlayShowsWhatTheBoxSends() throws Exception
	{
		// Setting logging-enable to 1 turns on the stats label.
		Box.get().data().put("config", new JSONObject().put("android-streaming/logging-enable", "1"));
		box().put("relay", true);
		open();
		// every 5 s: a relay (R), 320x240 (Q), a frame every 300 ms
		TestHost.idleUntil(() ->
		{
			// Each check moves the clock five seconds, the stats period, and checks again until
			// the label matches.
			idleFor(5000);
			return text(R.id.labeldir).matches("\\[STATS .* = A\\dRQ, Kbps=[1-9]\\d*, FPS=3\\]");
		});
	}

	@Test
	public void remoteCommandsAreSentAgainAfterAQualitySwitch() throws Exception
	{
		open();
		click(R.id.Options_btn_Quality);
		// a key pressed while the switch to HQ has the stream stopped
		click(R.id.Options_btn_number_Pad);
		click(R.id.DpadUpButton);
		// the command thread takes it before the stream is back
		Thread.sleep(300);
		// Waits for the switch to end and streaming to resume. The pad may have closed in the
		// meantime, so it is reopened if needed, and the next key press has to reach the box.
		TestHost.idleUntil(() -> !SBStreamingSession.GetStreamingSessionInstance().isSwitchingStreamMode()
				&& SlingPlayerApplication.GetInstance().GetPlayerEngineInstance().IsStreaming());
		if (!shown(R.id.DpadUpButton))
			click(R.id.Options_btn_number_Pad);
		click(R.id.DpadUpButton);
		sent("ir:17");
		disconnect();
	}

	@Test
	public void errorsFromTheBoxEndTheScreen() throws Exception
	{
		// over a relay the pulled cable is the box offline, an error PlayerEvents gives no code
		box().put("relay", true);
		open();
		// Pulling the cable over a relay ends the screen with 1003. A takeover on a direct
		// connection ends it with 1002.
		Box.get().pullCable();
		TestHost.idleUntil(() -> m_Screen.isFinishing());
		assertEquals(1003, shadowOf(m_Screen).getResultCode());
		box().put("relay", false);
		open();
		Box.get().takeOver();
		TestHost.idleUntil(() -> m_Screen.isFinishing());
		assertEquals(1002, shadowOf(m_Screen).getResultCode());
	}

	@Test
	public void takeoverBeforeTheScreenOpensEndsIt() throws Exception
	{
		// pickFirstBox returns the start intent without opening the screen, so the takeover
		// happens first.
		Intent lStart = TestHost.pickFirstBox();
		Box.get().takeOver();
		// the home screen keeps the error for the streaming screen
		TestHost.idleUntil(() -> SlingPlayerApplication.GetEventList().stream()
				.anyMatch(e -> e.GetEventType() == eSESlingPlayerEventType.E_SE_Error));
		// The screen is built from the kept intent after the error has been queued. It has to pick
		// that error up and finish with 1002.
		m_Screen = Robolectric.buildActivity(SBStreamingScreen.class, lStart).setup().get();
		TestHost.idleUntil(() -> m_Screen.isFinishing());
		assertEquals(1002, shadowOf(m_Screen).getResultCode());
	}
}
