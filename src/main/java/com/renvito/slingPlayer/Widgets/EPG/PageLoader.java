package com.renvito.slingPlayer.Widgets.EPG;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBChannel;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBEPGQuery;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBProgram;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.Widgets.EPG.SBEPGManager.OnEPGProgramSelectListener;
import com.renvito.slingPlayer.Widgets.EPG.TabView.EPGTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and keeps the guide's pages: page i covers the two hours starting i pages after the
 * reference time and is a ListView with one row of programme cells per channel, filled from the
 * page's own SBEPGQuery. It also keeps the favourites edited in the channel column. One instance
 * per Context.
 */
public class PageLoader
{
	private static final String TAG = "PageLoader";
	private static final long PAGE_DURATION = 120 * 60 * 1000L;
	private static final int COLOR_CELL = Color.rgb(50, 70, 110);
	private static final int COLOR_NOW_CELL = Color.rgb(30, 120, 60);

	private static PageLoader _instance = null;

	private Context _context = null;
	private Time _referenceTime = null;
	private SparseArray<ListView> _pages = new SparseArray<ListView>();
	private SparseArray<SBEPGQuery> _queries = new SparseArray<SBEPGQuery>();
	private int _currentPageIndex = -1;
	private EPGTab _currentEPGTab = EPGTab.TAB_FAVOURITES;
	private OnEPGProgramSelectListener _listener = null;
	private boolean _viewExited = false;
	private boolean _dvrEnabled = false;
	private int _screenType = SBEPGManager.SCREEN_NONE;
	private int _masterChannelCount = 0;
	private int _hdChannelCount = 0;
	private int _favoriteChannelCount = 0;
	/**
	 * Call sign to the favourite state chosen in the edit panel, only for channels whose state
	 * differs from the box's favourites list.
	 */
	private HashMap<String, Boolean> _editedFavorites = new HashMap<String, Boolean>();
	private Bitmap _cellBitmap = null;
	private Bitmap _nowCellBitmap = null;

	private PageLoader(Context context)
	{
		_context = context;
		Time now = new Time();
		now.setToNow();
		setReferenceTime(now);
	}

	public static PageLoader getInstance(Context context)
	{
		if (_instance == null || _instance._context != context)
		{
			_instance = new PageLoader(context);
		}
		return _instance;
	}

	/**
	 * Page 0 starts at the given time, rounded down to SBEPGManager.TIME_GAP.
	 */
	public void setReferenceTime(Time time)
	{
		long millis = time.toMillis(true);
		_referenceTime = new Time();
		_referenceTime.set(millis - millis % SBEPGManager.TIME_GAP);
	}

	public Time getPageStartTime(int pageIndex)
	{
		Time start = new Time();
		start.set(_referenceTime.toMillis(false) + pageIndex * PAGE_DURATION);
		return start;
	}

	public Time getPageEndTime(int pageIndex)
	{
		return getPageStartTime(pageIndex + 1);
	}

	public View requestPage(int pageIndex)
	{
		ListView page = _pages.get(pageIndex);
		if (page == null)
		{
			SBLogger.LOGString(TAG, "requestPage(): new page " + pageIndex);
			page = new ListView(_context);
			page.setAdapter(new PageAdapter(pageIndex));
			page.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			page.setCacheColorHint(Color.TRANSPARENT);
			_pages.put(pageIndex, page);
		}
		return page;
	}

	public PageAdapter getCurrentPageAdapter()
	{
		return (PageAdapter) ((ListView) requestPage(_currentPageIndex)).getAdapter();
	}

	public SBEPGQuery getEPGQuery(int pageIndex)
	{
		SBEPGQuery query = _queries.get(pageIndex);
		if (query == null)
		{
			query = new SBEPGQuery();
			_queries.put(pageIndex, query);
		}
		return query;
	}

	public int getCurrentPageIndex()
	{
		return _currentPageIndex;
	}

	public void setCurrentPageIndex(int pageIndex)
	{
		_currentPageIndex = pageIndex;
	}

	public EPGTab getCurrentEPGTab()
	{
		return _currentEPGTab;
	}

	public void setCurrentEPGTAB(EPGTab tab)
	{
		_currentEPGTab = tab;
	}

	public void setOnEPGProgramSelectListener(OnEPGProgramSelectListener listener)
	{
		_listener = listener;
	}

	/**
	 * Programme cells are drawn from two one-pixel bitmaps: one for programmes on now, one for
	 * the others.
	 */
	public void createProgramCellBitmaps()
	{
		_cellBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		_cellBitmap.eraseColor(COLOR_CELL);
		_nowCellBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		_nowCellBitmap.eraseColor(COLOR_NOW_CELL);
	}

	public void relayoutPages()
	{
		for (int i = 0; i < _pages.size(); i++)
		{
			_pages.valueAt(i).requestLayout();
		}
	}

	/**
	 * Shows whatever the pages' queries already hold.
	 */
	public void showCacheData()
	{
		for (int i = 0; i < _pages.size(); i++)
		{
			((BaseAdapter) _pages.valueAt(i).getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Drops the pages and their queries; the next requests build new ones.
	 */
	public void clearPages()
	{
		_pages.clear();
		_queries.clear();
	}

	/**
	 * Releases everything; the next getInstance makes a new loader.
	 */
	public void reset()
	{
		clearPages();
		_listener = null;
		_instance = null;
	}

	public boolean isViewExited()
	{
		return _viewExited;
	}

	public void setViewExit(boolean exited)
	{
		_viewExited = exited;
	}

	public void setDVREnabled(boolean enabled)
	{
		_dvrEnabled = enabled;
	}

	public void setScreenType(int screenType)
	{
		_screenType = screenType;
	}

	/**
	 * The pages show one row for each channel of the channel column: all channels, the HD ones or
	 * the favourites, as the tab decides.
	 */
	public void setMaster_HDChannelCount(int masterCount, int hdCount)
	{
		_masterChannelCount = masterCount;
		_hdChannelCount = hdCount;
	}

	public void setFavoriteChannelCount(int favoriteCount)
	{
		_favoriteChannelCount = favoriteCount;
	}

	/**
	 * Records the state chosen for a channel in the edit panel; choosing its original state again
	 * drops the edit.
	 */
	void editFavorite(String callSign, boolean original, boolean favorite)
	{
		if (original == favorite)
		{
			_editedFavorites.remove(callSign);
		}
		else
		{
			_editedFavorites.put(callSign, favorite);
		}
	}

	boolean isFavorite(String callSign, boolean original)
	{
		Boolean edited = _editedFavorites.get(callSign);
		return edited != null ? edited : original;
	}

	public boolean hasEditedFavorites()
	{
		return !_editedFavorites.isEmpty();
	}

	/**
	 * Hands the added and the removed call signs to the listener, which updates the box.
	 */
	public void saveEditedFavorites()
	{
		ArrayList<String> added = new ArrayList<String>();
		ArrayList<String> removed = new ArrayList<String>();
		for (Map.Entry<String, Boolean> edit : _editedFavorites.entrySet())
		{
			if (edit.getValue())
			{
				added.add(edit.getKey());
			}
			else
			{
				removed.add(edit.getKey());
			}
		}
		_listener.onEPGFavoritesEditCompleted(added.toArray(new String[0]), added.size(), removed.toArray(new String[0]), removed.size());
	}

	public void clearFavoriteSet()
	{
		_editedFavorites.clear();
	}

	private static boolean isOnNow(SBProgram program)
	{
		long now = System.currentTimeMillis();
		return program.GetStartTime().toMillis(false) <= now && now < program.GetEndTime().toMillis(false);
	}

	/**
	 * Overlay of a tapped programme: "Play now" tunes to a programme on now, "Select" shows a later
	 * one in the box's own guide, "DVR" (when the box has one) opens its recordings.
	 */
	private void showProgramOptions(final SBChannel channel, final SBProgram program)
	{
		final boolean onNow = isOnNow(program);
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(program.GetName());
		builder.setMessage(channel.GetNumber() + " " + channel.GetCallSign() + "  "
				+ SBEPGManager.formattedTime(program.GetStartTime()) + " - " + SBEPGManager.formattedTime(program.GetEndTime()));
		builder.setPositiveButton(onNow ? R.string.epg_play_now : R.string.epg_select, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (onNow)
				{
					_listener.onEPGChannelsSelected(channel, program);
				}
				else
				{
					_listener.onEPGProgramSelected(channel, program);
				}
			}
		});
		builder.setNegativeButton(R.string.epg_cancel, null);
		if (_dvrEnabled)
		{
			builder.setNeutralButton(R.string.epg_dvr, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					_listener.onDVRSelected();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * Rows of one page. Row i is the i-th channel of the page's query, in the channel column's
	 * order; a row whose channel has not arrived yet stays empty.
	 */
	public class PageAdapter extends BaseAdapter
	{
		private int _pageIndex;
		private boolean _pageEmpty = false;

		PageAdapter(int pageIndex)
		{
			_pageIndex = pageIndex;
		}

		/**
		 * An empty page (beyond the guide's last day) shows no rows.
		 */
		public void setPageEmpty(boolean empty)
		{
			_pageEmpty = empty;
		}

		public int getCount()
		{
			if (_pageEmpty)
			{
				return 0;
			}
			if (_currentEPGTab == EPGTab.TAB_FAVOURITES)
			{
				return _favoriteChannelCount;
			}
			return _currentEPGTab == EPGTab.TAB_HD_ONLY ? _hdChannelCount : _masterChannelCount;
		}

		public Object getItem(int position)
		{
			SBEPGQuery query = getEPGQuery(_pageIndex);
			// getFavoriteList gives all of the query's channels, which are the favourites only for
			// a favourites query.
			ArrayList<SBChannel> channels = _currentEPGTab == EPGTab.TAB_HD_ONLY ? query.getHDFilteredList() : query.getFavoriteList();
			return channels != null && position < channels.size() ? channels.get(position) : null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout row = new LinearLayout(_context);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					_context.getResources().getDimensionPixelSize(R.dimen.epg_row_height)));
			SBChannel channel = (SBChannel) getItem(position);
			long pageStart = getPageStartTime(_pageIndex).toMillis(false);
			long pageEnd = pageStart + PAGE_DURATION;
			long covered = pageStart;
			for (int i = 0; channel != null && i < channel.GetProgramCount(); i++)
			{
				SBProgram program = channel.GetProgramAt(i);
				long start = Math.max(program.GetStartTime().toMillis(false), pageStart);
				long end = Math.min(program.GetEndTime().toMillis(false), pageEnd);
				if (start < end)
				{
					if (start > covered)
					{
						row.addView(new View(_context), cellParams(start - covered));
					}
					row.addView(createProgramCell(channel, program), cellParams(end - start));
					covered = end;
				}
			}
			if (covered < pageEnd)
			{
				row.addView(new View(_context), cellParams(pageEnd - covered));
			}
			return row;
		}

		/**
		 * Cell widths are proportional to the part of the page's two hours they cover.
		 */
		private LinearLayout.LayoutParams cellParams(long duration)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, duration);
			params.rightMargin = 1;
			return params;
		}

		private View createProgramCell(final SBChannel channel, final SBProgram program)
		{
			TextView cell = new TextView(_context);
			cell.setText(program.GetName());
			cell.setTextColor(Color.WHITE);
			cell.setSingleLine();
			cell.setEllipsize(TextUtils.TruncateAt.END);
			cell.setGravity(Gravity.CENTER_VERTICAL);
			cell.setPadding(6, 0, 6, 0);
			cell.setBackgroundDrawable(new BitmapDrawable(_context.getResources(), isOnNow(program) ? _nowCellBitmap : _cellBitmap));
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showProgramOptions(channel, program);
				}
			});
			return cell;
		}
	}
}
