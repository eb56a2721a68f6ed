package com.renvito.slingPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import spsdk.SlingBox;

/**
 * What the tests share. Robolectric makes a new Application for every test but keeps the classes,
 * so the process-wide singletons that a real process starts afresh are set back here.
 */
public class TestHost
{
	/** Call first in each test's @Before: a fresh box, no queued events, a store on this test's app. */
	public static void reset()
	{
		SlingBox.reset();
		SBSPEKEventHandler.GetInstance().UnRegisterListener();
		SBSPEKEventHandler.GetInstance().FlushEvents();
		try
		{
			Field lStore = SBPreferenceStore.class.getDeclaredField("m_Instance");
			lStore.setAccessible(true);
			lStore.set(null, null);
			Field lAppStore = PlayerApp.class.getDeclaredField("mPreferenceStore");
			lAppStore.setAccessible(true);
			lAppStore.set(PlayerApp.GetInstance(), SBPreferenceStore.InitSMPreferenceStore(PlayerApp.GetInstance()));
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, as the device would, until the condition holds (at most 10 s). */
	public static void idleUntil(BooleanSupplier aCondition)
	{
		for (int i = 0; i < 1000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (aCondition.getAsBoolean())
				return;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met in time");
	}
}
