/*
 * Robolectric tests drive the player engine through its sign-in, box directory and start calls,
 * then check the remote command lists, event codes and audio track that result. setUp resets the
 * simulated box and the audio player singleton, flushes queued events and registers a listener
 * that copies every engine event into mEvents before initializing the player. awaitOperation polls
 * that list while running the main looper. connect must run after setUp, because it waits for the
 * initialize operation before logging in, listing boxes and starting on the first one.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;
import com.renvito.slingPlayer.UiUtilities.SBSPEKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;

import spsdk.Box;

@RunWith(RobolectricTestRunner.class)
public class PlayerEngineTest {
	/**
	 * The listener adds to this list while the tests read it, so awaitOperation scans a copy to
	 * keep an add during the scan from breaking the iteration.
	 */
	private final Vector<OnPlayerEvent> mEvents = new Vector<OnPlayerEvent>();
	private PlayerEngine mEngine;

	@Before
	public void setUp() throws Exception {
		Box.reset();
		// The audio player outlives each test's Application, whose onTerminate ends its thread; a
		// new process would start a new one.
		Field lAudioPlayer = AudioPlayer.class.getDeclaredField("m_Instance");
		lAudioPlayer.setAccessible(true);
		lAudioPlayer.set(null, null);
		SBSPEKEventHandler.GetInstance().FlushEvents();
		// The listener is registered before initializeSlingPlayer, so events raised during
		// initialization reach mEvents.
		SBSPEKEventHandler.GetInstance().RegisterListener(new SBSPEKListener() {
			public void handleSPEKEvent(OnPlayerEvent aEvent) {
				mEvents.add(aEvent);
			}

			public void handleSPEKError(int aError) {
			}
		});
		PlayerApp.GetInstance().initializeSlingPlayer();
		mEngine = PlayerApp.GetInstance().GetPlayerEngineInstance();
	}

	/**
	 * Runs up to 300 rounds, 10 ms apart, idling the main looper each time, and returns the first
	 * collected event with the given code. Matched events stay in mEvents, so asking again for the
	 * same code returns at once.
	 */
	private OnPlayerEvent awaitOperation(PlayerEvents.eSEOpCode aOp) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (OnPlayerEvent lEvent : new ArrayList<OnPlayerEvent>(mEvents))
				if (lEvent.GetOperationStatusCode() == aOp)
					return lEvent;
			Thread.sleep(10);
		}
		throw new AssertionError("no " + aOp);
	}

	private void connect(int aFlags) throws InterruptedException {
		// Login, the box directory and Start all come only after initialization has completed.
		awaitOperation(PlayerEvents.eSEOpCode.E_SE_Op_Player_Initialize);
		mEngine.SacLogin("", "", "viewer@example.com", "watchtv");
		ArrayList<SBoxInfo> lBoxes = new ArrayList<SBoxInfo>();
		mEngine.GetBoxDirectory(lBoxes);
		// lBoxes.get(0) throws if the directory came back empty. Flags 0 start full playback,
		// which the audio track test relies on.
		mEngine.Start(aFlags, 0, "res_sbav", lBoxes.get(0));
	}

	@Test
	public void remoteCommandsAreSortedIntoLists() throws Exception {
		connect(PlayerEngine.SE_FLAG_START_LOAD_ONLY);

		Vector<tsRemoteCmd> lDVR = new Vector<tsRemoteCmd>(), lKeypad = new Vector<tsRemoteCmd>();
		Vector<tsRemoteCmd> lDPad = new Vector<tsRemoteCmd>(), lMisc = new Vector<tsRemoteCmd>();
		mEngine.GetRemoteCommandsList(lDVR, lKeypad, lDPad, lMisc);

		assertEquals("F_PLAY", lDVR.get(PlayerEngine.eDVRCmdIndex.DVR_Play.GetCmd()).szFunctionName);
		assertEquals(31, lKeypad.get(PlayerEngine.eKeypadCmdIndex.Keypad_Digit1.GetCmd()).getIRCode());
		assertEquals("F_CURSOR_UP", lDPad.get(PlayerEngine.eDPADCmdIndex.DPAD_CursorUp.GetCmd()).szFunctionName);
		// Both exit indices must hold the very same command object.
		assertSame(lDPad.get(PlayerEngine.eDPADCmdIndex.DPAD_Exit.GetCmd()),
				lDPad.get(PlayerEngine.eDPADCmdIndex.DPAD_Exit1.GetCmd()));
		// Guide and DVR lead the misc list; the empty fixed slots are gone, F_CHUP/F_CHDOWN appended.
		String lNames = "";
		for (tsRemoteCmd lCmd : lMisc)
			lNames += lCmd.szFunctionName + " ";
		assertEquals("F_PROGUIDE F_DVR F_MENU F_LASTCH F_POWER F_STOP F_CHUP F_CHDOWN ", lNames);
		assertEquals("F_MENU", mEngine.GetRemoteMenuCommand().szFunctionName);
		assertEquals("F_LASTCH", mEngine.GetRemoteLastChannel().szFunctionName);
	}

	@Test
	public void keypadEnterAndMenuIndicesPickTheirCommands() throws Exception {
		connect(PlayerEngine.SE_FLAG_START_LOAD_ONLY);
		Vector<tsRemoteCmd> lMenu = new Vector<tsRemoteCmd>(), lDVR = new Vector<tsRemoteCmd>();
		Vector<tsRemoteCmd> lKeypad = new Vector<tsRemoteCmd>(), lDPad = new Vector<tsRemoteCmd>();
		Vector<tsRemoteCmd> lMisc = new Vector<tsRemoteCmd>();
		// This overload takes an extra menu list as its first argument.
		mEngine.GetRemoteCommandsList(lMenu, lDVR, lKeypad, lDPad, lMisc);

		assertEquals("F_ENTER", lKeypad.get(PlayerEngine.eKeypadCmdIndex.Keypad_Enter.GetCmd()).szFunctionName);
		assertEquals("F_LIVETV", lMenu.get(PlayerEngine.eMenuCmdIndex.MENU_LiveTV.GetCmd()).szFunctionName);
		assertEquals("F_RECORD", lMenu.get(PlayerEngine.eMenuCmdIndex.MENU_Record.GetCmd()).szFunctionName);
	}

	/** Codes the engine reports that the screens do not act on still reach them, named. */
	@Test
	public void engineEventsCarryTheirCodes() throws Exception {
		awaitOperation(PlayerEvents.eSEOpCode.E_SE_Op_Player_Initialize);
		mEvents.clear();
		// The raw codes go through the callbacks on the box's thread. The asserts below expect the
		// four events to arrive in the order of the calls.
		Box.get().post(() -> {
			PlayerEvents.OnStatusChange(12);
			PlayerEvents.OnAsyncEvent(6);
			PlayerEvents.OnOperationComplete(14, 0);
			PlayerEvents.OnOperationComplete(19, 0);
		});
		for (int i = 0; i < 300 && mEvents.size() < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Exactly four events confirms that none of the callbacks added a second one.
		assertEquals(4, mEvents.size());
		assertEquals(PlayerEvents.eSESlingPlayerStatus.E_SE_Connecting_SUDP, mEvents.get(0).GetPlayerStatusCode());
		assertEquals(PlayerEvents.eSEAsyncEvents.E_SE_Event_Video_Only, mEvents.get(1).GetAsyncCode());
		assertEquals(PlayerEvents.eSEOpCode.E_SE_Op_GetBoxList, mEvents.get(2).GetOperationStatusCode());
		assertEquals(PlayerEvents.eSEOpCode.E_SE_Op_ConfigReInitialize, mEvents.get(3).GetOperationStatusCode());
	}

	@Test
	public void stoppingTheStreamReleasesItsAudioTrack() throws Exception {
		connect(0);
		AudioPlayer lPlayer = AudioPlayer.GetAudioPlayerInstance();
		// This wait idles no looper, so the track has to appear from work outside the main looper.
		for (int i = 0; i < 300 && lPlayer.mAudioTrack == null; i++)
			Thread.sleep(10);
		// The reference is kept so the track can still be checked after the field is cleared.
		AudioTrack lTrack = lPlayer.mAudioTrack;
		assertNotNull(lTrack);

		mEngine.Stop(false);
		for (int i = 0; i < 300 && lPlayer.mAudioTrack != null; i++)
			Thread.sleep(10);
		assertEquals(null, lPlayer.mAudioTrack);
		// AudioTrack.release sets the state to STATE_UNINITIALIZED, so this shows that stopping
		// released the track rather than only dropping the field.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, lTrack.getState());
	}
}
