/*
 * Adapter for the guide's channel column whose list is picked at every call from PageLoader's
 * current tab, so a tab switch changes its rows once the list view is refreshed. The lists come in
 * through the setters and are held by reference, not copied; a missing list shows no rows. Each
 * getView builds a fresh row, and in edit mode the check box reads and records favourite edits in
 * PageLoader rather than in the lists.
 */
package com.renvito.slingPlayer.Widgets.EPG;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBChannel;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBFavoriteChannel;
import com.renvito.slingPlayer.Widgets.EPG.TabView.EPGTab;

import java.util.ArrayList;

/**
 * Channel column of the guide: the favourites, the HD channels or all channels, as the current
 * tab decides. In edit mode each row has a check box that adds the channel to the favourites or
 * removes it.
 */
public class ChannelAdapter extends BaseAdapter
{
	private Context _context = null;
	private SBFavoriteChannel _favoriteChannel = null;
	private ArrayList<SBChannel> _masterChannelList = null;
	private ArrayList<SBChannel> _hdChannelList = null;
	private ArrayList<SBChannel> _favoriteChannelList = null;
	/**
	 * Used for rows built until setItemBackgroundResourceId replaces it.
	 */
	private int _itemBackgroundResId = R.drawable.chanel_background;
	private boolean _editMode = false;

	public ChannelAdapter(Context context, SBFavoriteChannel favorite_channel)
	{
		_context = context;
		_favoriteChannel = favorite_channel;
	}

	public void setItemBackgroundResourceId(int resId)
	{
		_itemBackgroundResId = resId;
	}

	/**
	 * true turns on the check boxes for rows built afterwards.
	 */
	public void setChannelType(boolean editMode)
	{
		_editMode = editMode;
	}

	public void setMaster_HDChannelList(ArrayList<SBChannel> master_list, ArrayList<SBChannel> hd_list)
	{
		_masterChannelList = master_list;
		_hdChannelList = hd_list;
	}

	public void setFavoriteChannelList(ArrayList<SBChannel> favorite_list)
	{
		_favoriteChannelList = favorite_list;
	}

	private ArrayList<SBChannel> getChannelList()
	{
		// PageAdapter.getCount reads the same tab, so this column and the programme rows count the
		// same channels.
		EPGTab tab = PageLoader.getInstance(_context).getCurrentEPGTab();
		if (tab == EPGTab.TAB_FAVOURITES)
		{
			return _favoriteChannelList;
		}
		// Any tab other than favourites and HD falls back to the full list.
		return tab == EPGTab.TAB_HD_ONLY ? _hdChannelList : _masterChannelList;
	}

	public int getCount()
	{
		ArrayList<SBChannel> channels = getChannelList();
		return channels == null ? 0 : channels.size();
	}

	public Object getItem(int position)
	{
		// No null check here: only positions below getCount, which is 0 for a null list, may be
		// asked for.
		return getChannelList().get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final SBChannel channel = (SBChannel) getItem(position);
		// convertView is ignored, so a recycled check box never keeps an old channel's listener.
		LinearLayout row = new LinearLayout(_context);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				_context.getResources().getDimensionPixelSize(R.dimen.epg_row_height)));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackgroundResource(_itemBackgroundResId);
		if (_editMode)
		{
			// Checked means favourite: the box's state until the user changes it in the panel.
			final boolean original = _favoriteChannel != null && _favoriteChannel.isChannelFavorite(channel.GetCallSign()) != -1;
			final PageLoader pageLoader = PageLoader.getInstance(_context);
			CheckBox favoriteBox = new CheckBox(_context);
			// isFavorite prefers a pending edit over the original state, so a box ticked and
			// scrolled away comes back ticked.
			favoriteBox.setChecked(pageLoader.isFavorite(channel.GetCallSign(), original));
			// The listener is attached after setChecked, so setting the initial state records no
			// edit.
			favoriteBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Example: a non-favourite ticked stores an edit to true; unticked again,
					// original equals isChecked and editFavorite drops the edit.
					pageLoader.editFavorite(channel.GetCallSign(), original, isChecked);
				}
			});
			row.addView(favoriteBox);
		}
		TextView name = new TextView(_context);
		name.setText(channel.GetNumber() + "  " + channel.GetCallSign());
		name.setTextColor(Color.WHITE);
		name.setPadding(6, 0, 6, 0);
		row.addView(name);
		return row;
	}
}
