package com.renvito.slingPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBNonStreaming;
import com.renvito.slingPlayer.Activities.SBSacLogin;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.UiUtilities.CustomToast;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;
import com.renvito.slingPlayer.Widgets.Remote.SBAssetInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import spsdk.Box;

/**
 * What the tests share. Robolectric makes a new Application for every test but keeps the classes,
 * so the process-wide singletons that a real process starts afresh are set back here.
 */
public class TestHost
{
	/** Call first in each test's @Before: a fresh box, no queued events, a store on this test's app. */
	public static void reset()
	{
		Box.reset();
		SBSPEKEventHandler.GetInstance().UnRegisterListener();
		SBSPEKEventHandler.GetInstance().FlushEvents();
		SBAssetInfo.clearSprDirectoryPath();
		// no command queue yet, as in a new process
		SBStreamingScreen._sbWaitableRemoteCmdsQueue = null;
		CustomToast.Cleanup();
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

	/**
	 * Signs in with the data file's account, picks box 0 ("Living Room") in the home screen's box
	 * list and starts the streaming screen the home screen asks for. Returns it streaming, with its
	 * controls built.
	 */
	public static SBStreamingScreen openStreamingScreen() throws Exception
	{
		SBStreamingScreen lScreen = Robolectric.buildActivity(SBStreamingScreen.class, pickFirstBox()).setup().get();
		idleUntil(() -> lScreen.findViewById(R.id.Options_btn_Remote_id).hasOnClickListeners()
				&& SlingPlayerApplication.GetInstance().GetPlayerEngineInstance().IsStreaming());
		return lScreen;
	}

	/**
	 * Signs in with the data file's account and picks box 0 in the home screen's box list. Returns
	 * the intent the home screen starts the streaming screen with.
	 */
	public static Intent pickFirstBox() throws Exception
	{
		SBStreamingSession.DestroyStreamingSession();
		Application lApp = RuntimeEnvironment.getApplication();
		SBPreferenceStore lStore = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		JSONObject lAccount = Box.get().data().getJSONObject("account");
		lStore.setStringValue(SBSacLogin.USER_E_MAIL_ID_SAC, lAccount.getString("email"));
		lStore.setStringValue(SBSacLogin.USER_PASSWORD_SAC, lAccount.getString("password"));
		SBNonStreaming lHome = Robolectric.buildActivity(SBNonStreaming.class,
				new Intent().putExtra(SBSacLogin.SAC_TO_DO, SBSacLogin.SAC_TO_DO_VALUE)).setup().get();
		Gallery lBoxes = lHome.findViewById(R.id.carousel);
		idleUntil(() -> lBoxes.getChildCount() > 0);
		View lBox = lBoxes.getChildAt(0);
		lBoxes.performItemClick(lBox, 0, 0);
		idleUntil(() -> shadowOf(lApp).peekNextStartedActivity() != null);
		return shadowOf(lApp).getNextStartedActivity();
	}
}
