package com.renvito.slingPlayer.Streaming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renvito.slingPlayer.Activities.SBNonStreaming;
import com.renvito.slingPlayer.Activities.SBSacLogin;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.Widgets.SBSlingPlayerCarouselData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import spsdk.SlingBox;

@RunWith(RobolectricTestRunner.class)
public class SBHLSStreamingTest
{
	private SBStreamingScreen m_Screen;
	private SBStreamingSession m_Session;

	@Before
	public void setUp()
	{
		SBStreamingSession.DestroyStreamingSession();
		SlingPlayerApplication.SetUserLoggedInSAC(false);
	}

	private static void idleUntil(BooleanSupplier aDone) throws Exception
	{
		for (int i = 0; i < 200 && !aDone.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(aDone.getAsBoolean());
	}

	/** Signs in, picks the box on the home screen at the quality (1 SQ, 2 HQ) and opens the streaming screen. */
	private void watch(int aBox, int aQuality) throws Exception
	{
		Application lApp = RuntimeEnvironment.getApplication();
		SBPreferenceStore lStore = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		JSONObject lAccount = SlingBox.get().data().getJSONObject("account");
		lStore.setStringValue(SBSacLogin.USER_E_MAIL_ID_SAC, lAccount.getString("email"));
		lStore.setStringValue(SBSacLogin.USER_PASSWORD_SAC, lAccount.getString("password"));
		lStore.setIntegerValue("VideoQuality", aQuality);
		lStore.setIntegerValue("Enable bitrate monitoring", 1);
		SBNonStreaming lHome = Robolectric.buildActivity(SBNonStreaming.class,
				new Intent().putExtra(SBSacLogin.SAC_TO_DO, SBSacLogin.SAC_TO_DO_VALUE)).setup().get();
		idleUntil(() -> SlingPlayerApplication.GetLoginState());
		lHome.OnClick(new SBSlingPlayerCarouselData("", 0, aBox));
		idleUntil(() -> shadowOf(lApp).peekNextStartedActivity() != null);
		m_Screen = Robolectric.buildActivity(SBStreamingScreen.class, shadowOf(lApp).getNextStartedActivity()).setup().get();
		m_Session = SBStreamingSession.GetStreamingSessionInstance();
	}

	private static byte[] read(String aUrl, int aLength) throws Exception
	{
		java.net.URLConnection c = new java.net.URL(aUrl).openConnection();
		c.setReadTimeout(5000);
		try (java.io.InputStream in = c.getInputStream())
		{
			return aLength < 0 ? in.readAllBytes() : in.readNBytes(aLength);
		}
	}

	@Test
	public void probe() throws Exception
	{
		watch(0, 1);
		idleUntil(() -> m_Session.getStreamMode() == SBStreamingSession.teStreamMode.eStreamModeTCP);
		System.out.println("PROBE tcp hq=" + m_Session.isHQStream());
		m_Screen.findViewById(com.android.vending.licensing.R.id.Options_btn_Quality).performClick();
		idleUntil(() -> SBHLSPlayer.getHLSPlayerState() == SBHLSPlayer.eHLSPlayerState.eHLSPlaying);
		System.out.println("PROBE hls mode=" + m_Session.getStreamMode() + " hq=" + m_Session.isHQStream() + " monitor=" + m_Session._SBHLSPlayer._HLSBandwidthMonitor);
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("http://localhost:5000/file.ts"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(0, 0));
		final org.robolectric.shadows.ShadowMediaPlayer[] lPlayer = new org.robolectric.shadows.ShadowMediaPlayer[1];
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((p, sh) -> lPlayer[0] = sh);
		com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView lView = m_Screen.findViewById(com.android.vending.licensing.R.id.RenderCanvas);
		lView.surfaceCreated(lView.getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("PROBE mp=" + lPlayer[0].getDataSource() + " state=" + lPlayer[0].getState());
		String lBase = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance().GetHttpStreamURL().replace("httplive", "http");
		String[] lList = new String(read(lBase + "hls/index.m3u8", -1)).split("\n");
		byte[] lSegment = read(lBase + "hls/" + lList[lList.length - 1], -1);
		SBHLSBandwidthCalculator.getSBHLSBandwidthCalculator().StartBandwidthCalculation();
		byte[] lServed = read("http://localhost:5000/file.ts", 6 * lSegment.length);
		System.out.println("PROBE seg=" + lSegment.length + " equal=" + java.util.Arrays.equals(lSegment, java.util.Arrays.copyOf(lServed, lSegment.length)) + " bw=" + SBHLSBandwidthCalculator.getSBHLSBandwidthCalculator().getHLSBandwidth());
		for (int i = 0; i < 5; i++) { Thread.sleep(1000); shadowOf(Looper.getMainLooper()).idle(); System.out.println("PROBE bw=" + SBHLSBandwidthCalculator.getSBHLSBandwidthCalculator().getHLSBandwidth()); }
		m_Screen.findViewById(com.android.vending.licensing.R.id.Options_btn_Disconnect).performClick();
		idleUntil(() -> !SBHLSPlayer.isPlaying());
		try { new java.net.Socket("localhost", 5000).close(); System.out.println("PROBE proxy still open"); } catch (java.io.IOException e) { System.out.println("PROBE proxy closed " + e); }
	}
}
