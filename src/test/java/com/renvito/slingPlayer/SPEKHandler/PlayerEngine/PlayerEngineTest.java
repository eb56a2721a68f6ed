package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;
import com.renvito.slingPlayer.UiUtilities.SBSPEKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Vector;

import spsdk.Box;

@RunWith(RobolectricTestRunner.class)
public class PlayerEngineTest {
	private final Vector<OnPlayerEvent> mEvents = new Vector<OnPlayerEvent>();
	private PlayerEngine mEngine;

	@Before
	public void setUp() {
		Box.reset();
		SBSPEKEventHandler.GetInstance().FlushEvents();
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

	@Test
	public void remoteCommandsAreSortedIntoLists() throws Exception {
		awaitOperation(PlayerEvents.eSEOpCode.E_SE_Op_Player_Initialize);
		mEngine.SacLogin("", "", "viewer@example.com", "watchtv");
		ArrayList<SBoxInfo> lBoxes = new ArrayList<SBoxInfo>();
		mEngine.GetBoxDirectory(lBoxes);
		mEngine.Start(PlayerEngine.SE_FLAG_START_LOAD_ONLY, 0, "res_sbav", lBoxes.get(0));

		Vector<tsRemoteCmd> lDVR = new Vector<tsRemoteCmd>(), lKeypad = new Vector<tsRemoteCmd>();
		Vector<tsRemoteCmd> lDPad = new Vector<tsRemoteCmd>(), lMisc = new Vector<tsRemoteCmd>();
		mEngine.GetRemoteCommandsList(lDVR, lKeypad, lDPad, lMisc);

		assertEquals("F_PLAY", lDVR.get(PlayerEngine.eDVRCmdIndex.DVR_Play.GetCmd()).szFunctionName);
		assertEquals(31, lKeypad.get(PlayerEngine.eKeypadCmdIndex.Keypad_Digit1.GetCmd()).getIRCode());
		assertEquals("F_CURSOR_UP", lDPad.get(PlayerEngine.eDPADCmdIndex.DPAD_CursorUp.GetCmd()).szFunctionName);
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
}
