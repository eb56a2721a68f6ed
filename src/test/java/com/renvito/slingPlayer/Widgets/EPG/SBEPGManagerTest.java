package com.renvito.slingPlayer.Widgets.EPG;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBChannel;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import spsdk.SlingBox;

/** J15-J17: the guide of the streaming screen. Under Robolectric "now" is 1970-01-01 00:00 UTC. */
@RunWith(RobolectricTestRunner.class)
public class SBEPGManagerTest
{
	private SBStreamingScreen m_Screen;

	@Before
	public void setUp()
	{
		TestHost.reset();
		SBStreamingSession.DestroyStreamingSession();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/** The streaming screen of box 0; with Launch Preference 0 (the default) the guide opens by itself. */
	private void open(int aLaunchPreference) throws Exception
	{
		SlingPlayerApplication.GetInstance().GetPreferenceStore().setIntegerValue("Launch Preference", aLaunchPreference);
		System.out.println("T8 open " + System.currentTimeMillis());
		m_Screen = TestHost.openStreamingScreen();
	}

	private <T extends View> T view(int aId)
	{
		return m_Screen.findViewById(aId);
	}

	private void guideButton()
	{
		view(R.id.Options_btn_Guide).performClick();
	}

	/** The channel column once the page holds every row's programmes. */
	private String loaded()
	{
		System.out.println("T8 loaded " + System.currentTimeMillis());
		TestHost.idleUntil(() -> view(R.id.epg_holder) != null && view(R.id.lists_holder).isShown() && page(0) != null);
		ListView lChannels = view(R.id.channel_listview);
		List<String> lNames = new ArrayList<String>();
		for (int i = 0; i < lChannels.getAdapter().getCount(); i++)
			lNames.add(((SBChannel) lChannels.getAdapter().getItem(i)).GetCallSign());
		TestHost.idleUntil(() -> page(lNames.size() - 1) != null);
		return String.join(" ", lNames);
	}

	/** The cells of a row of the current page: programme names, "" for a gap. */
	private List<TextView> page(int aRow)
	{
		PageViewGroup lPages = view(R.id.program_pageviewgroup);
		ListView lPage = (ListView) lPages.getChildAt(lPages.getCurrentScreen());
		if (lPage.getAdapter().getItem(aRow) == null)
			return null;
		ViewGroup lRow = (ViewGroup) lPage.getAdapter().getView(aRow, null, lPage);
		List<TextView> lCells = new ArrayList<TextView>();
		for (int i = 0; i < lRow.getChildCount(); i++)
			if (lRow.getChildAt(i) instanceof TextView)
				lCells.add((TextView) lRow.getChildAt(i));
		return lCells;
	}

	private String cell(int aRow, int aCell)
	{
		return page(aRow).get(aCell).getText().toString();
	}

	private static String message(Dialog aDialog)
	{
		return ((TextView) aDialog.findViewById(android.R.id.message)).getText().toString();
	}

	private boolean guideShown()
	{
		return view(R.id.epg_holder) != null;
	}

	private void swipeLeft()
	{
		PageViewGroup lPages = view(R.id.program_pageviewgroup);
		int w = lPages.getWidth(), y = lPages.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, w - 10 }, { MotionEvent.ACTION_MOVE, w - 60 },
				{ MotionEvent.ACTION_MOVE, w / 2 }, { MotionEvent.ACTION_UP, 10 } })
			lPages.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
	}

	@Test
	public void guideShowsTheBoxGuideAndBrowsesIt() throws Exception
	{
		open(0);
		assertEquals("WFOR WSVN NEWS", loaded());
		assertEquals("WFOR 00:00", cell(0, 0));
		assertEquals(4, page(0).size());
		assertEquals("Thu, Jan 1", ((TextView) view(R.id.current_epg_date)).getText().toString());

		ViewGroup lTabs = view(R.id.epg_tab_view);
		lTabs.getChildAt(1).performClick();
		assertEquals("WFOR WSVN KTHR SPRT MOVY", loaded());
		lTabs.getChildAt(2).performClick();
		assertEquals("KTWO WFOR KFIV WSVN KNIN WTEL KTHR NEWS SPRT KIDS MOVY DOCU", loaded());
		assertEquals("DOCU 01:30", cell(11, 3));

		// The next page: the two hours after
		swipeLeft();
		TestHost.idleUntil(() -> page(11) != null);
		assertEquals("KTWO 02:00", cell(0, 0));

		// Another day and time
		view(R.id.current_epg_date).performClick();
		Dialog lPicker = ShadowDialog.getLatestDialog();
		((DatePicker) lPicker.findViewById(R.id.epg_date_picker)).updateDate(1970, 0, 3);
		((TimePicker) lPicker.findViewById(R.id.epg_time_picker)).setHour(18);
		((TimePicker) lPicker.findViewById(R.id.epg_time_picker)).setMinute(40);
		lPicker.findViewById(R.id.epg_date_done).performClick();
		loaded();
		assertEquals("Sat, Jan 3", ((TextView) view(R.id.current_epg_date)).getText().toString());
		assertEquals("KTWO 18:30", cell(0, 0));
		view(R.id.now_button).performClick();
		loaded();
		assertEquals("KTWO 00:00", cell(0, 0));

		// A refresh asks the guide server again, here to be told of its error
		SlingBox.get().data().put("guideError", -5);
		view(R.id.epg_refresh_iv).performClick();
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("The guide server reported an error.", message(ShadowDialog.getLatestDialog()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idleUntil(() -> !guideShown());

		// Back closes the guide
		SlingBox.get().data().put("guideError", 0);
		guideButton();
		assertEquals("WFOR WSVN NEWS", loaded());
		m_Screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(guideShown());
	}
}
