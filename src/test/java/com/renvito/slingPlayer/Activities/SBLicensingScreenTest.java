package com.renvito.slingPlayer.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.TestHost;
import com.renvito.slingPlayer.UiUtilities.SBLicenseChecker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import spsdk.Box;

/** The licence check at start-up; the licence server's stand-in refuses every app. */
@RunWith(RobolectricTestRunner.class)
public class SBLicensingScreenTest
{
	private SBLicensingScreen m_Screen;

	@Before
	public void setUp()
	{
		TestHost.reset();
	}

	/** Starts the app's first screen, which starts the licence screen for a result. */
	private void start(boolean aNetwork)
	{
		SBSacLogin lLogin = Robolectric.buildActivity(SBSacLogin.class).setup().get();
		IntentForResult lStarted = shadowOf(lLogin).getNextStartedActivityForResult();
		assertEquals(10001, lStarted.requestCode);
		assertEquals(SBLicensingScreen.class.getName(), lStarted.intent.getComponent().getClassName());
		if (!aNetwork)
			shadowOf((ConnectivityManager) lLogin.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		m_Screen = Robolectric.buildActivity(SBLicensingScreen.class, lStarted.intent).setup().get();
	}

	/** Waits for the dialog showing aMessage and presses its OK. */
	private void answer(int aMessage)
	{
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog lDialog = ShadowDialog.getLatestDialog();
		assertEquals(m_Screen.getString(aMessage), ((TextView) lDialog.findViewById(R.id.kickoff_caption)).getText().toString());
		lDialog.findViewById(R.id.kickoff_Ok).performClick();
		TestHost.idleUntil(() -> !lDialog.isShowing());
	}

	@Test
	public void refusedLicenceEndsNotLicensed()
	{
		start(true);
		answer(R.string.licensing_not_licensed);
		assertTrue(m_Screen.isFinishing());
		assertEquals(SBLicensingScreen.LICENSE_NOK, shadowOf(m_Screen).getResultCode());
		assertFalse(SBLicenseChecker.isLicensed(m_Screen));
	}

	@Test
	public void configValueIsNoLicence() throws Exception
	{
		// 0x1000 + LICENSED, copied by the engine into "LicenseCheck", once read as the server's answer
		Box.get().data().put("config", new JSONObject().put("utility/check-license", "4096"));
		// behind the check the engine starts and copies the config value
		Robolectric.buildActivity(SBNonStreaming.class,
				new Intent().putExtra(SBSacLogin.SAC_TO_DO, SBSacLogin.SAC_TO_DO_VALUE)).setup();
		TestHost.idleUntil(() -> SlingPlayerApplication.InitializedCompleted());
		start(true);
		answer(R.string.licensing_not_licensed);
	}

	@Test
	public void noNetworkWarnsBeforeChecking()
	{
		start(false);
		assertNull(m_Screen.findViewById(R.id.progressroot));
		answer(R.string.Error_NoInternet);
		// OK starts the check without testing the network again.
		answer(R.string.licensing_not_licensed);
		assertEquals(SBLicensingScreen.LICENSE_NOK, shadowOf(m_Screen).getResultCode());
	}
}
