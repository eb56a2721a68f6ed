package com.renvito.slingPlayer.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.TestHost;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import spsdk.SlingBox;

@RunWith(RobolectricTestRunner.class)
public class SBStreamingScreenTest
{
	@Before
	public void setUp()
	{
		TestHost.reset();
	}

	@Test
	public void probe() throws Exception
	{
		SlingPlayerApplication.GetInstance().GetPreferenceStore().setIntegerValue("Launch Preference", 1); SlingPlayerApplication.GetInstance().GetPreferenceStore().setIntegerValue("VideoQuality", 1);
		SBStreamingScreen s = TestHost.openStreamingScreen();
		System.out.println("MODE " + SBStreamingSession.GetStreamingSessionInstance().getStreamMode() + " HQ " + SBStreamingSession.GetStreamingSessionInstance().isHQStream());
		Thread.sleep(1000);
		TestHost.idleUntil(() -> true);
		java.lang.reflect.Field f = com.renvito.slingPlayer.CustomUnitControls.SBRenderer.class.getDeclaredField("mBitmap");
		f.setAccessible(true);
		android.graphics.Bitmap b = (android.graphics.Bitmap) f.get(null);
		try { android.graphics.Bitmap t = android.graphics.Bitmap.createBitmap(4, 2, android.graphics.Bitmap.Config.RGB_565); t.copyPixelsFromBuffer(java.nio.IntBuffer.wrap(new int[]{0x12341234,0x12341234,0x12341234,0x12341234})); System.out.println("PX " + Integer.toHexString(t.getPixel(1,1))); } catch (Throwable e) { e.printStackTrace(System.out); }
		System.out.println("BITMAP " + b + (b == null ? "" : " " + Integer.toHexString(b.getPixel(5, 5))));
	}
}
