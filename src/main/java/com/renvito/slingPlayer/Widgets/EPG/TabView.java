/*
 * Builds a row of three equal-width buttons, each tagged with the EPGTab it stands for and
 * labelled from the matching TAB_TEXTS entry. A click passes the button's tag to setCurrentTab.
 * That method recolours the buttons so only the current one is highlighted, then tells the
 * listener, passing this view's id.
 */
package com.renvito.slingPlayer.Widgets.EPG;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.licensing.R;

/**
 * Tab strip of the guide: Favourites, HD only and All. Choosing another tab tells the listener.
 */
public class TabView extends LinearLayout implements View.OnClickListener
{
	private static final int COLOR_TAB = Color.rgb(45, 45, 45);
	private static final int COLOR_CURRENT_TAB = Color.rgb(30, 110, 170);

	/**
	 * TABS and TAB_TEXTS are parallel arrays: entry i of each describes button i, in this display
	 * order.
	 */
	private static final EPGTab[] TABS = { EPGTab.TAB_FAVOURITES, EPGTab.TAB_HD_ONLY, EPGTab.TAB_ALL };
	private static final int[] TAB_TEXTS = { R.string.epg_tab_favourites, R.string.epg_tab_hd, R.string.epg_tab_all };

	private EPGTab _currentTab = EPGTab.TAB_FAVOURITES;
	private OnEPGTabChangedListener _listener = null;

	public TabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (int i = 0; i < TABS.length; i++)
		{
			Button tabButton = new Button(context);
			tabButton.setText(TAB_TEXTS[i]);
			tabButton.setTextColor(Color.WHITE);
			tabButton.setTag(TABS[i]);
			tabButton.setOnClickListener(this);
			// Width 0 with weight 1 splits the row evenly among the buttons.
			addView(tabButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Highlights Favourites, the starting tab, without calling the listener.
		showCurrentTab();
	}

	public void setOnEPGTabChangedListener(OnEPGTabChangedListener listener)
	{
		_listener = listener;
	}

	public EPGTab getCurrentTab()
	{
		return _currentTab;
	}

	/**
	 * Selecting the tab already shown does nothing; any other tab is reported to the listener.
	 */
	public void setCurrentTab(EPGTab tab)
	{
		if (tab != _currentTab)
		{
			_currentTab = tab;
			showCurrentTab();
			_listener.onEPGTabChange(getId(), tab);
		}
	}

	public void onClick(View v)
	{
		setCurrentTab((EPGTab) v.getTag());
	}

	private void showCurrentTab()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View tabButton = getChildAt(i);
			// Tags are enum constants, so comparing by reference finds the current tab's button.
			tabButton.setBackgroundColor(tabButton.getTag() == _currentTab ? COLOR_CURRENT_TAB : COLOR_TAB);
		}
	}

	public enum EPGTab { TAB_FAVOURITES, TAB_ALL, TAB_HD_ONLY }

	public interface OnEPGTabChangedListener
	{
		void onEPGTabChange(int resource_id, EPGTab tab);
	}
}
