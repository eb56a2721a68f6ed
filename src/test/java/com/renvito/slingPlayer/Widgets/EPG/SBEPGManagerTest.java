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
import com.renvito.slingPlayer.TestHost;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import spsdk.Box;

/** The guide of the streaming screen. Under Robolectric "now" is 1970-01-01 00:00 UTC. */
@RunWith(RobolectricTestRunner.class)
public class SBEPGManagerTest
{
	private SBStreamingScreen m_Screen;

	@Before
	public void setUp()
	{
		TestHost.reset();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/** The streaming screen of box 0; with Launch Preference 0 (the default) the guide opens by itself. */
	private void open(int aLaunchPreference) throws Exception
	{
		SBPreferenceStore lStore = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		lStore.setIntegerValue("Launch Preference", aLaunchPreference);
		lStore.setIntegerValue("VideoQuality", 1);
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
		TestHost.idleUntil(() -> view(R.id.epg_holder) != null && view(R.id.lists_holder).isShown() && page(0) != null);
		ListView lChannels = view(R.id.channel_listview);
		List<String> lNames = new ArrayList<String>();
		for (int i = 0; i < lChannels.getAdapter().getCount(); i++)
			lNames.add(((SBChannel) lChannels.getAdapter().getItem(i)).GetCallSign());
		TestHost.idleUntil(() -> page(lNames.size() - 1) != null);
		return String.join(" ", lNames);
	}

	/** The programme names of a row of the current page. */
	private String names(int aRow)
	{
		List<String> lNames = new ArrayList<String>();
		for (TextView lCell : page(aRow))
			lNames.add(lCell.getText().toString());
		return String.join(", ", lNames);
	}

	/** The programme cells of a row of the current page, null before its channel has arrived. */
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

	/** A swipe to the left, across the pages. */
	private void nextPage()
	{
		PageViewGroup lPages = view(R.id.program_pageviewgroup);
		int w = lPages.getWidth(), y = lPages.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, w - 10 }, { MotionEvent.ACTION_MOVE, w - 60 },
				{ MotionEvent.ACTION_MOVE, w / 2 }, { MotionEvent.ACTION_UP, 10 } })
			lPages.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
	}

	/** The AlertDialog's button, once its message is the expected one. */
	private static View button(String aMessage, int aButton)
	{
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog lDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(aMessage, ((TextView) lDialog.findViewById(android.R.id.message)).getText().toString());
		return lDialog.getButton(aButton);
	}

	/** The guide's error message; its OK closes the guide. */
	private void closedWith(String aMessage)
	{
		button(aMessage, DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idleUntil(() -> view(R.id.epg_holder) == null);
	}

	@Test
	public void guideShowsTheBoxGuideAndBrowsesIt() throws Exception
	{
		open(0); // opened with the TV, on the favourites
		assertEquals("WFOR WSVN NEWS", loaded());
		assertEquals("WFOR 00:00, WFOR 00:30, WFOR 01:00, WFOR 01:30", names(0));
		assertEquals("Thu, Jan 1", ((TextView) view(R.id.current_epg_date)).getText().toString());

		ViewGroup lTabs = view(R.id.epg_tab_view);
		lTabs.getChildAt(1).performClick();
		assertEquals("WFOR WSVN KTHR SPRT MOVY", loaded());
		lTabs.getChildAt(2).performClick();
		assertEquals("KTWO WFOR KFIV WSVN KNIN WTEL KTHR NEWS SPRT KIDS MOVY DOCU", loaded());
		assertEquals("DOCU 01:30", cell(11, 3));

		// The next page: the two hours after
		nextPage();
		TestHost.idleUntil(() -> page(11) != null);
		assertEquals("KTWO 02:00", cell(0, 0));

		// Another day and time, and back to now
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

		// Back closes the guide, the Guide button opens it again
		m_Screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(view(R.id.epg_holder));
		guideButton();
		assertEquals("WFOR WSVN NEWS", loaded());

		// A refresh asks the guide server again, here to be told of its error
		Box.get().data().put("guideError", -5);
		view(R.id.epg_refresh_iv).performClick();
		closedWith("The guide server reported an error.");
		Box.get().data().put("guideError", -2);
		guideButton();
		closedWith("The guide server did not answer in time.");
		Box.get().data().put("channels", new JSONArray());
		guideButton();
		closedWith("The channel list could not be loaded.");
	}

	@Test
	public void guideButtonWhileTheGuideIsOpenKeepsTheSelectedTabsChannels() throws Exception
	{
		openOnTheAllTab();
		guideButton();
		assertEquals("KTWO WFOR KFIV WSVN KNIN WTEL KTHR NEWS SPRT KIDS MOVY DOCU", loaded());
		// The next page is asked for the All tab's channels
		nextPage();
		TestHost.idleUntil(() -> page(11) != null);
		assertEquals("KTWO 02:00", cell(0, 0));
	}

	@Test
	public void boxWithoutLineUpTellsSoAndClosesTheGuide() throws Exception
	{
		Box.get().data().getJSONArray("boxes").getJSONObject(0).put("lineUp", "");
		open(0);
		// Not opened with the TV, and not again next time
		assertNull(view(R.id.epg_holder));
		assertEquals(1, SlingPlayerApplication.GetInstance().GetPreferenceStore().getIntegerValue("Launch Preference", 0));
		guideButton();
		Dialog lDialog = ShadowDialog.getLatestDialog();
		assertEquals(m_Screen.getString(R.string.line_up_id_not_set_text),
				((TextView) lDialog.findViewById(R.id.kickoff_caption)).getText().toString());
		lDialog.findViewById(R.id.kickoff_Ok).performClick();
		TestHost.idleUntil(() -> view(R.id.epg_holder) == null);
	}

	@Test
	public void tuningFromTheGuide() throws Exception
	{
		open(0);
		loaded();
		// A programme on now: "Play now" tunes the box to its channel
		page(0).get(0).performClick();
		button("4 WFOR  00:00 - 00:30", DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idleUntil(() -> view(R.id.epg_holder) == null && Box.get().sent().contains("channel:4"));
		assertEquals("4", Box.get().currentChannel());

		// A later one: the box's own guide, and the remote
		guideButton();
		loaded();
		page(1).get(2).performClick();
		button("7 WSVN  01:00 - 01:30", DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idleUntil(() -> view(R.id.epg_holder) == null && view(R.id.frame_container) != null);
		assertEquals("[channel:4, ir:8]", Box.get().sent().toString());

		// DVR: the box's recordings, and the remote
		guideButton();
		loaded();
		page(2).get(1).performClick();
		button("20 NEWS  00:30 - 01:00", DialogInterface.BUTTON_NEUTRAL).performClick();
		TestHost.idleUntil(() -> view(R.id.epg_holder) == null);
		assertEquals("[channel:4, ir:8, ir:7]", Box.get().sent().toString());
		assertTrue(view(R.id.frame_container).isShown());
	}

	/** Opens the guide, as the user does, and picks its All tab; returns the tabs. */
	private ViewGroup openOnTheAllTab() throws Exception
	{
		open(0);
		loaded();
		ViewGroup lTabs = view(R.id.epg_tab_view);
		lTabs.getChildAt(2).performClick();
		loaded();
		return lTabs;
	}

	/** Ticks or clears the channel's box in the open edit panel. */
	private void favourite(int aRow, boolean aFavourite)
	{
		ListView lChannels = view(R.id.channel_listview);
		ViewGroup lRow = (ViewGroup) lChannels.getAdapter().getView(aRow, null, lChannels);
		CompoundButton lBox = (CompoundButton) lRow.getChildAt(0);
		assertNotEquals(aFavourite, lBox.isChecked());
		lBox.performClick();
	}

	@Test
	public void editingFavouritesUpdatesTheBox() throws Exception
	{
		ViewGroup lTabs = openOnTheAllTab();
		CompoundButton lEdit = view(R.id.edit_favorites_arrow_button);

		// Added and removed, the panel closed and the changes saved
		lEdit.performClick();
		favourite(0, true);
		favourite(1, false);
		lEdit.performClick();
		Dialog lPrompt = ShadowDialog.getLatestDialog();
		assertTrue(lPrompt.isShowing());
		assertEquals(m_Screen.getString(R.string.epg_favorite_save_prompt),
				((TextView) lPrompt.findViewById(R.id.message_textview)).getText().toString());
		lPrompt.findViewById(R.id.yse_button).performClick();
		Dialog lProgress = ShadowDialog.getLatestDialog();
		TestHost.idleUntil(() -> !lProgress.isShowing());
		assertEquals("[\"7\",\"20\",\"2\"]", Box.get().data().optJSONArray("favourites").toString());
		lTabs.getChildAt(0).performClick();
		assertEquals("WSVN NEWS KTWO", loaded());

		// Changed, then the tab changed: not saved
		lEdit.performClick();
		favourite(0, false);
		lTabs.getChildAt(2).performClick();
		lPrompt = ShadowDialog.getLatestDialog();
		assertTrue(lPrompt.isShowing());
		lPrompt.findViewById(R.id.no_button).performClick();
		assertEquals(12, loaded().split(" ").length);
		assertEquals("[\"7\",\"20\",\"2\"]", Box.get().data().optJSONArray("favourites").toString());
	}
}
