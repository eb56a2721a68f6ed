package scratchstream;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.*;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.Widgets.SBSlingPlayerCarouselData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScratchStreamTmp
{
	static void idle() throws Exception { for (int i = 0; i < 10; i++) { Thread.sleep(50); Shadows.shadowOf(Looper.getMainLooper()).idle(); } }

	@Test
	public void run() throws Exception
	{
		SBPreferenceStore s = SBPreferenceStore.InitSMPreferenceStore(RuntimeEnvironment.getApplication());
		s.initializePreferenceStore(true);
		s.setStringValue("E-mail id", "viewer@example.com");
		s.setStringValue("user-sac pass", "watchtv");
		s.saveAll();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SBNonStreaming.class).putExtra("TO-DO", "Login SAC");
		SBNonStreaming ns = Robolectric.buildActivity(SBNonStreaming.class, in).setup().get();
		idle();
		ns.OnClick(new SBSlingPlayerCarouselData("x", 0, 0));
		Intent next = null;
		for (int i = 0; i < 40 && next == null; i++) { idle(); next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
		System.out.println("NEXT " + next);
		ActivityController<SBStreamingScreen> c = Robolectric.buildActivity(SBStreamingScreen.class, next).setup();
		SBStreamingScreen a = c.get();
		for (int i = 0; i < 20; i++) idle();
		View pad = a.findViewById(R.id.Options_btn_number_Pad);
		System.out.println("PAD vis " + pad.getVisibility());
		pad.performClick(); idle();
		System.out.println("tab " + a.findViewById(R.id.RemoteTab).getVisibility() + " keypad " + a.findViewById(R.id.keypadRoot).getVisibility());
		a.findViewById(R.id.keypadDigit1).performClick();
		a.findViewById(R.id.keypadDigit3).performClick();
		System.out.println("typed " + ((TextView)a.findViewById(R.id.keypadChannel)).getText());
		a.findViewById(R.id.keypadEnter).performClick(); idle(); Thread.sleep(300); idle();
		System.out.println("SENT " + spsdk.SlingBox.get().sent() + " keypad " + a.findViewById(R.id.keypadRoot).getVisibility());
		// tabs
		pad.performClick(); idle();
		a.findViewById(R.id.RemoteTab_DVR).performClick(); idle();
		ViewGroup dvr = (ViewGroup)a.findViewById(R.id.dvrButtons);
		System.out.println("dvr " + a.findViewById(R.id.dvrRoot).getVisibility() + " n=" + dvr.getChildCount() + " keypad " + a.findViewById(R.id.keypadRoot).getVisibility());
		dvr.getChildAt(0).performClick(); Thread.sleep(300); idle();
		Thread.sleep(1200); idle();
		a.findViewById(R.id.RemoteTab_Misc).performClick(); idle();
		ViewGroup misc = (ViewGroup)a.findViewById(R.id.miscButtons);
		System.out.println("misc " + a.findViewById(R.id.miscRoot).getVisibility() + " n=" + misc.getChildCount() + " " + ((Button)misc.getChildAt(0)).getText());
		misc.getChildAt(0).performClick(); Thread.sleep(300); idle();
		Thread.sleep(1200); idle();
		a.findViewById(R.id.RemoteTab_Dpad).performClick(); idle();
		System.out.println("dpad flipper " + a.findViewById(R.id.flipperView).getVisibility() + " main " + a.findViewById(R.id.dpadMain).getVisibility()+ " left " + a.findViewById(R.id.dpadleft).getVisibility());
		pad.performClick(); idle(); pad.performClick(); idle();
		System.out.println("reopen dpad flipper " + a.findViewById(R.id.flipperView).getVisibility() + " main " + a.findViewById(R.id.dpadMain).getVisibility()+ " left " + a.findViewById(R.id.dpadleft).getVisibility());
		a.findViewById(R.id.DpadUpButton).performClick(); Thread.sleep(300); idle();
		System.out.println("SENT " + spsdk.SlingBox.get().sent());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null); idle();
		System.out.println("after back flipper " + a.findViewById(R.id.flipperView).getVisibility());
		// devices
		a.findViewById(R.id.Options_btn_Devices).performClick(); idle();
		ViewGroup inl = (ViewGroup)a.findViewById(R.id.videoInputList);
		System.out.println("inputs " + a.findViewById(R.id.videoInputRoot).getVisibility() + " n=" + inl.getChildCount());
		for (int i = 0; i < inl.getChildCount(); i++) System.out.println("  " + ((Button)inl.getChildAt(i)).getText() + " " + inl.getChildAt(i).isEnabled());
		inl.getChildAt(1).performClick(); for (int i = 0; i < 10; i++) idle();
		System.out.println("inputs after " + a.findViewById(R.id.videoInputRoot).getVisibility());
		a.findViewById(R.id.Options_btn_Aspect).performClick(); idle();
		System.out.println("aspect pref " + s.getIntegerValue("AspectRatio", -5));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null); for (int i = 0; i < 10; i++) idle();
		System.out.println("finishing " + a.isFinishing() + " result " + Shadows.shadowOf(a).getResultCode());
		System.out.println("tab saved " + SBSettings.getRemoteTabSetting());
	}
}
