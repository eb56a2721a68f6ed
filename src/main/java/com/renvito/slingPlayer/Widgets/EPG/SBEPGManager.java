/*
 * Builds and drives the program-guide screen: it inflates the guide layout into a parent view,
 * wires the title bar, date picker, tabs, channel list and paged program grid, and turns user
 * actions and engine callbacks into guide queries. Showing the guide requests the master channel
 * list, whose result requests the favorites list, whose result starts the guide query for the
 * current page; data and completion events are then accepted only when their query identifier
 * matches the stored one. PageLoader, reached as a shared instance through the context, owns the
 * pages, their queries and the current tab and page index. initializeUI must run before any other
 * UI method, since every handle is looked up from the inflated view, and clearAllEPGResources
 * nulls those handles again. Edited favorites are guarded by a save prompt whose button and
 * dismiss callbacks either save, discard or refresh.
 */
package com.renvito.slingPlayer.Widgets.EPG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Analytics.SlingAnalytics;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine.ESACChannelListType;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSEEPGErrorCode;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSEErrorCode;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBChannel;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBEPGQuery;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBEPGQuery.EChannelsType;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBEPGQuery.EFilterType;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBFavoriteChannel;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBMasterListChannel;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBProgram;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.Widgets.EPG.DatePickerDialog.OnDateSelectedListener;
import com.renvito.slingPlayer.Widgets.EPG.PageViewGroup.OnPageScrollListener;
import com.renvito.slingPlayer.Widgets.EPG.PageViewGroup.OnPageSwitchListener;
import com.renvito.slingPlayer.Widgets.EPG.TabView.EPGTab;
import com.renvito.slingPlayer.Widgets.EPG.TabView.OnEPGTabChangedListener;
import com.renvito.slingPlayer.Widgets.SBMessageDialogBox;
import com.renvito.slingPlayer.Widgets.SBMessageDialogBox.IMessageBoxButtonClickListener;
import com.renvito.slingPlayer.Widgets.SBMessageDialogBox.IMessageBoxClosedListener;

import fZv8zRr8Sk.LPT6;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 *
 * A EPG manager class within the SBEPGView framework. The SBEPGManager class
 * takes care of all UI related heavy lifting. This includes all user actions
 *
 */
public class SBEPGManager implements OnPageSwitchListener,OnPageScrollListener,
		 OnEPGTabChangedListener,IMessageBoxClosedListener,OnScrollListener,IMessageBoxButtonClickListener
{
	
	/* Starting day offset 0 day + 3hours */
	public final static float MAX_PAST_DAY = ((float)(3/(float)24));
	
	/* End Of the guide 6 days + 0 hours */
	public final static float MAX_FUTURE_DAY = 6f;
	
	/**
	 * Dialog id of the save prompt raised by a refresh or reset; saying no to it discards the
	 * edits and then reloads the guide.
	 */
	private static final int SAVE_FAVORITE_DIALOG_ELSE_REFRESH = 1001;
	/**
	 * Dialog id of the save prompt raised when the edit panel is closed; saying no discards the
	 * edits and leaves the current pages as they are.
	 */
	private static final int SAVE_FAVORITE_DIALOG = 1002;
	
	private static final String TAG = "SBEPGManager";
	private static final int FIRST_PAGE_INDEX = 0;
	/**
	 * Fractions of the screen width at which the edit arrow button is placed; on a 1280-pixel-wide
	 * display the open offset is 1280 × 0.147 = 188.16 px and the closed one is 1280 × 0.10625 =
	 * 136 px.
	 */
	private static final float WEIGHT_PANEL_OPEN = 0.147f;
	private static final float WEIGHT_PANEL_CLOSED = 0.10625f;
	
	public static final int SCREEN_NONE = -1;
	public static final int SCREEN_DISCONNECTED = 0;
	public static final int SCREEN_STREAMING = 1;
	
	private static final String TIMEAPI_SITE_URL = "http://www.timeapi.org/utc/now";
	
	/**
	 * 900000 milliseconds, that is fifteen minutes.
	 */
	public static final int TIME_GAP =900000;
	private static final int CONNECTION_TIMEOUT = 2500;
	private ImageView _nowButton = null;

	private static final int OFFSET_X = 100;
	private static final int OFFSET_Y = 100;
	/**
	 * Upper bound on the minimum channel count passed to a query; with favorites it is lowered to
	 * the favorite count when that is smaller.
	 */
	private static final int SB_EPG_MIN_CHANNEL_SIZE = 10;
		
	private static final int COLOR_STREAMING_EPG_BACKGROUND = Color.argb(200, 60, 60, 60);
	private static final int COLOR_NON_STREAMING_EPG_BACKGROUND =  Color.rgb(60, 60, 60);

	private View _epgView = null;
	private ChannelAdapter _channelAdapter = null;
	private ListView _channelListView = null;

	private LinearLayout _dateContainer = null;

	private TimeslotHeader _timeHeader = null;
	private TextView _currentEpgDateTextView = null;
	private DatePickerDialog _datePickerDialogue = null;
	private ImageView _epgRefresh = null;
	private RelativeLayout _contentProgressBarHolder = null;
	private LinearLayout listsHolder = null;
	private TextView _contentProgressbarTextView = null;
	/**
	 * Records which list the user last touched, so that only that list drives the scroll position
	 * of the other one and the two never push each other back and forth.
	 */
	private enum E_ScrollOwner { CHANNEL_LIST, PAGE_LIST};
	private E_ScrollOwner _scrollOwner;
	private TabView _epgTabView = null; 
	private SBFavoriteChannel _favoriteChannelInstance = null;
	private RelativeLayout _mainProgressBarHolder = null;
	private LinearLayout _epgHolder = null;
	private Context _context = null;
	private ViewGroup _parentView = null;
	private OnEPGProgramSelectListener _listener = null;
	private Time _cuuerntTime = null;
	private float _offsetPanelClosed;
	private float _offsetPanelOpen;
	private PageViewGroup _pageViewGroup = null;

	private SBEPGQuery _currentEPGQuery = null;	
	
	/**
	 * Passed to every query as the slot duration; it is also the cache duration, except for
	 * favorites while not streaming, which use FAVORITE_CHANNEL_CACHE_DURATION (10080) instead.
	 */
	private final int SLOT_DURATION = 120;
	/**
	 * Return values of SBEPGQuery.processQuery that report a missing master list or favorites
	 * list; 0 is treated as an unknown error and anything else as the new query identifier.
	 */
	private final int MASTER_LIST_NULL = -1;
	private final int FAVORITE_LIST_NULL = -2;
	private final int FAVORITE_CHANNEL_CACHE_DURATION = 10080;
	private final SBEPGQuery.EChannelsType DEFAULT_CHANNEL_TYPE = EChannelsType.SE_FAV_CHANNELS;

	/**
	 * Channel set requested by the next query; it follows the tab, favorites for the favorites tab
	 * and all channels for the all and HD tabs.
	 */
	private EChannelsType _currentChannelType = DEFAULT_CHANNEL_TYPE;
	private EFilterType _currentFilterType = EFilterType.SE_PROG_ALL;
	private boolean _updateChannels = false;
	/**
	 * False from each showing of the guide until the first data with at least one channel arrives,
	 * which is when the full-screen loader is removed.
	 */
	private boolean _epgLoaded = false;
	
	// START: master and fav channel list
	private SBMasterListChannel _masterChannelInstance = null;
	/**
	 * Which channel list request is outstanding, so onGetChannels knows whether the result is the
	 * master or the favorites list; cleared after the favorites result and when the guide is
	 * hidden.
	 */
	private ESACChannelListType _channelType = null;
	private int _masterListCount = 0;
	private int _hdChannelListCount = 0;
	private int _favoriteListCount = 0;
	// END: master and fav channel list
	
	private ToggleButton _editFavoritesArrowButton  = null;
	/**
	 * True while the refresh-time save prompt is open; LoadEPGData then skips refreshing the page
	 * adapter so the edited grid is not redrawn under the prompt.
	 */
	private boolean _savePromptShown = false;
	/**
	 * Identifier of the query whose events are accepted; set from processQuery and reset to 0 when
	 * a query is cancelled for the save prompt, so late events of that query no longer match.
	 */
	private long _currentQueryIdentifier = 0;
	protected static final float LAYOUT_WEIGHT_EDIT_MODE = 14f;
	protected static final float LAYOUT_WEIGHT_NON_EDIT_MODE = 10f;
	private ProgressDialog _favoriteProgressDialog = null;
	private boolean _streamingOn = false;
	/**
	 * Dialog id of the message shown when saving favorites fails; its dismissal is handled in
	 * dialogDismissed.
	 */
	private final int EPG_FAVORITE_CHANNEL_UPDATE_FAILED_DIALOG = 512;
	protected static final long WAIT_DUARTION_EPG_DIALOG = 0;
	/**
	 * Set when closing the edit panel raises the save prompt; while it is set, dismissing the
	 * failure dialog does not refresh. It is cleared when a query starts or when the user declines
	 * that prompt.
	 */
	private boolean _favoriteEditSamePageOn = false;
	/**
	 * Set by each layout reset so the next data load refreshes the channel adapter once and then
	 * clears it.
	 */
	private boolean _notifyChange = false;
	/**
	 * Constructor for SBEPGManager
	 * @param context
	 * @param parent_view
	 * @param a_StreamingFlag
	 * @param listener
	 */
	public SBEPGManager(Context context,ViewGroup parent_view,boolean a_StreamingFlag,OnEPGProgramSelectListener listener) {
		// Only stores references; no view is touched here, so initializeUI must be called before
		// the guide can be shown.
		_context = context;
		_listener = listener;
		_parentView = parent_view;
		_streamingOn = a_StreamingFlag ;
		if(listener == null)
		{
			SBLogger.LOGString(TAG, "Null OnEPGProgramSelectListener Listner");
		}
		else
		{
			// The favorites holder is created only when a listener is given; the adapter and
			// InitiateEpgQuery both read it later.
			_favoriteChannelInstance = new SBFavoriteChannel();
		}
	}
	
	private void initializeEditArrowButton()
	{
		// Wires the toggle that opens or closes the favorites edit panel; the button starts at the
		// closed offset computed in initializeUI.
		_editFavoritesArrowButton = (ToggleButton) _epgView.findViewById(R.id.edit_favorites_arrow_button);
		_editFavoritesArrowButton.setX(_offsetPanelClosed);
		_editFavoritesArrowButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
		 		 // The layout params are changed in place and then set back below, which makes the
		 		 // list and date container take the new weights.
		 		 LinearLayout.LayoutParams channel_list_params = (LinearLayout.LayoutParams)_channelListView.getLayoutParams();
		 		 LinearLayout.LayoutParams epgdatecontainer_params = (LinearLayout.LayoutParams)_dateContainer.getLayoutParams();
		 		 
			 	 _editFavoritesArrowButton.setChecked(isChecked);
				 if(isChecked)
				 {
					 SBLogger.LOGString(TAG, "Expanding +++++");
					 
					 // Opening the panel: open row background, weight 10 for both the channel list
					 // and date container, a 20-point date text and the arrow moved to the open
					 // offset.
					 _channelAdapter.setItemBackgroundResourceId(R.drawable.chanel_background_open);
					 channel_list_params.weight = LAYOUT_WEIGHT_NON_EDIT_MODE;
					 epgdatecontainer_params.weight = LAYOUT_WEIGHT_NON_EDIT_MODE;
					 _currentEpgDateTextView.setTextSize(20f);
					 _editFavoritesArrowButton.setX(_offsetPanelOpen);
				 }
				 else
				 {
					 // Closing the panel first offers to save any edited favorites, then switches
					 // back to the closed background, weight 14, 16-point text and the closed
					 // offset.
					 onFavoriteEditClose();
					 
					 SBLogger.LOGString(TAG, "Collapsing +++++");
					 
					 _channelAdapter.setItemBackgroundResourceId(R.drawable.chanel_background);
					 channel_list_params.weight = LAYOUT_WEIGHT_EDIT_MODE;
					 epgdatecontainer_params.weight = LAYOUT_WEIGHT_EDIT_MODE;
					 _currentEpgDateTextView.setTextSize(16f);
					 _editFavoritesArrowButton.setX(_offsetPanelClosed);
				 }
				 
				 _channelListView.setLayoutParams(channel_list_params);
		  		 _dateContainer.setLayoutParams(epgdatecontainer_params);
		         // The program pages depend on the channel column width, so they are laid out
		         // again and the time header redrawn; the adapter is told which row mode to use.
		         PageLoader pageLoader =  PageLoader.getInstance(_context);
		         if( pageLoader != null )
		         {
		        	 pageLoader.relayoutPages();
		        	 _pageViewGroup.requestLayout();
		        	 _timeHeader.invalidate();
		        	 _channelAdapter.setChannelType(isChecked);
		        	 _channelAdapter.notifyDataSetChanged();
		         }
		         
			}
			
		});
	}
	
	/**
	 * Initializes the refresh button in the EPG title bar
	 */
	public void InitializeRefreshButton()
	{
		// The refresh purges cached guide data for the first page's start time and rebuilds the
		// guide from page 0.
		_epgRefresh = (ImageView)_epgView.findViewById(R.id.epg_refresh_iv);
		_epgRefresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SBLogger.LOGString(TAG, "onClick(): epg_refresh");
				SlingAnalytics.incrementRefreshButtonClickInEPG();
				_contentProgressbarTextView.setText(R.string.epg_refreshing_contents);
				// The first page's start time is taken in GMT because the cache is keyed by GMT
				// times, the same zone InitiateEpgQuery uses for queries.
				Time pageTime = PageLoader.getInstance(_context).getPageStartTime(0);
				pageTime.switchTimezone("GMT");
				if( _currentEPGQuery != null )
				{
					// The running query is cancelled before the purge so it cannot refill the
					// cache with data that is about to be discarded.
					_currentEPGQuery.cancelCurrentQuery();
				}
				SBEPGQuery.purgeCache(pageTime);
				updateDateIndicatorToFirstPage();
				resetEpgViewAndQuery();
			}
		});
	}	
	
	/**
	 * Initializes the 'Now' button in the EPG title bar and sets the click listener
	 */
	public void initializeNowButton()
	{
		_nowButton  = (ImageView) _epgView.findViewById(R.id.now_button);
		
		_nowButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The picker may not exist yet if initializeDatePicker has not run, so the tap is
				// ignored in that case.
				if( _datePickerDialogue != null )
				{
					_datePickerDialogue.switchToNow();
				}
				
			}
		});

	}
	
	/**
	 * Initializes the Custom Date Picker. It also sets the text of title date bar to current date as the moment EPG is given a spin
	 */
	public void initializeDatePicker()
	{
		// Sets up the dialog that picks a guide date and time; tapping the date text opens it and
		// the title shows its current date at start.
		_dateContainer = (LinearLayout)_epgView.findViewById(R.id.date_container);
		_currentEpgDateTextView = (TextView)_epgView.findViewById(R.id.current_epg_date);
		
		_currentEpgDateTextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Any exception raised while showing the dialog is passed to the handler below
				// instead of being thrown from the click.
				try {
					_datePickerDialogue.show();
				} catch (Exception e) {
					LPT6.gl7sbxP2iFWq8pSU5l(e);
				}
				
			}
		});
		
		_datePickerDialogue = new DatePickerDialog(_context);
		_datePickerDialogue.setXY(OFFSET_X, OFFSET_Y);
		_datePickerDialogue.setOnDateSelectedListener(new OnDateSelectedListener() {
			
			// A chosen date becomes the loader's reference time, after which the guide is rebuilt
			// and the channel list is scrolled to the top.
			public void OnDateSelected(DatePicker date_picker) {
				
				PageLoader pageLoader =  PageLoader.getInstance(_context);
				
				if(_currentEpgDateTextView != null)
				{
					String readable_date_string = EPGUtils.getReadableDate(_datePickerDialogue.getDatePickerDate());
					if ( readable_date_string != null )
					{
						SpannableString spannedText = new SpannableString(readable_date_string);
						_currentEpgDateTextView.setText(spannedText);
					}
					
					// Starting from now keeps the fields the picker does not set; year, month,
					// day, hour and minute then come from the picker, and normalize(true) settles
					// any out-of-range values.
					Time temp = new Time();
					temp.setToNow();
					temp.year = _datePickerDialogue.getDatePickerYear();
					temp.month = _datePickerDialogue.getDatePickerMonth() ;
					temp.monthDay =  _datePickerDialogue.getDatePickerDayOfMonth();
					temp.hour = _datePickerDialogue.getTimePickerHour();
					temp.minute = _datePickerDialogue.getTimePickerMinute();
					temp.normalize(true);
					pageLoader.setReferenceTime(temp);
					
					_contentProgressbarTextView.setText(R.string.epg_refreshing_contents);
					resetEpgViewAndQuery();
					if( _channelListView != null )
					{
						_channelListView.setSelectionFromTop(0, 0);
					}
				}
			}
		});

		// Shows the picker's initial date in the title before any selection is made.
		String readable_date_string = EPGUtils.getReadableDate(_datePickerDialogue.getDatePickerDate());
		if ( readable_date_string != null )
		{
			SpannableString spannedText = new SpannableString(readable_date_string);
			_currentEpgDateTextView.setText(spannedText);
		}
	}	

	/**
	 * Initializes the channel adapter and associated list view
	 */
	public void InitializeListView_Adapter()
	{
		// The adapter shares the favorites holder, so the favorites loaded in onGetChannels show
		// up in the channel column.
		_channelAdapter = new ChannelAdapter(_context,_favoriteChannelInstance);
		_channelListView = (ListView)_epgView.findViewById(R.id.channel_listview);
		_channelListView.setAdapter(_channelAdapter);
		_channelListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		_channelListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// A touch-down on the channel list makes it the scroll owner; returning false lets the
		// list still handle the touch and scroll.
		_channelListView.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					_scrollOwner = E_ScrollOwner.CHANNEL_LIST;
					
				}
				return false;
			}
		});
		// The manager's onScroll then mirrors channel list scrolling onto the current page.
		_channelListView.setOnScrollListener(this);
	}
	
	/*
	 * The channel list and the current page scroll together: whichever
	 * of them the user last touched (E_ScrollOwner) drives the other one
	 * through setSelectionFromTop().
	 */
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	

		
	}
	
	/**
	 * Copies both the first visible row and its pixel offset, so a channel list at row 3 with its
	 * top at −20 px puts the page at row 3, −20 px as well.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if( _scrollOwner == E_ScrollOwner.CHANNEL_LIST && _pageViewGroup != null )
		{
			int current_page_index = _pageViewGroup.getCurrentScreen();
			View page_view = _pageViewGroup.getChildAt(current_page_index);
			// Only a loaded page is a ListView; the touch-eating placeholder ImageView is skipped.
			if( page_view instanceof ListView )
			{
				ListView current_page = (ListView)page_view;
				if(current_page != null)
				{
					View listFirstViewChild = view.getChildAt(0);
					if(listFirstViewChild != null)
					{
						int topOffset = listFirstViewChild.getTop();
						current_page.setSelectionFromTop(firstVisibleItem, topOffset);
					}
				}
				else
				{
					SBLogger.LOGString(TAG, "current_page is null");
				}		
			}
			
		}
	}
	
	
	
	/**
	 * This method initializes the epg UI and its associated items
	 */
	public void initializeUI()
	{
		// Inflated without a parent and added below at full size, hidden until
		// setEpgViewVisibility shows it.
		_epgView = LayoutInflater.from(_context).inflate(R.layout.epg_main, null);
		_epgView.setVisibility(View.GONE);

		_parentView .addView(_epgView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		_mainProgressBarHolder = (RelativeLayout)_epgView.findViewById(R.id.main_progress_holder);
		_epgHolder = (LinearLayout)_epgView.findViewById(R.id.epg_holder);
		
		_epgTabView = (TabView)_epgView.findViewById(R.id.epg_tab_view);
		_epgTabView.setOnEPGTabChangedListener(this);
		
		// The panel offsets scale with the display width, so the arrow button lands at the same
		// relative spot on any screen.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		_offsetPanelOpen  = dm.widthPixels * WEIGHT_PANEL_OPEN;
		_offsetPanelClosed = dm.widthPixels * WEIGHT_PANEL_CLOSED;
		
		// The loader learns the current tab and listener before the first page is requested, since
		// pages depend on both.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		pageLoader.setCurrentEPGTAB(_epgTabView.getCurrentTab());
		
		pageLoader.setOnEPGProgramSelectListener(_listener);
		pageLoader.createProgramCellBitmaps();
		
		/*2. Initialize the edit favorites button below the channellist*/
		initializeEditArrowButton();
		
		/*3. Initialize refresh button in the title bar*/
		InitializeRefreshButton();
		
		/*4. Initialize now button in the title bar*/
		initializeNowButton();
		
		/*5. Initialize DatePickerDialog*/
		initializeDatePicker();
		
		/*6. Initialize channellistview and its adapter*/
		InitializeListView_Adapter();
		
		/*8. Initialize page view group where all the magic happens*/
		_pageViewGroup = (PageViewGroup)_epgView.findViewById(R.id.program_pageviewgroup);
		_pageViewGroup.setOnPageSwitchListener(this);
		_pageViewGroup.setOnPageScrollListener(this);
		
		// The streaming background is partly transparent (alpha 200) so the video can show
		// through; without streaming it is opaque.
		if( _streamingOn )
		{
			_pageViewGroup.setBackgroundColor(COLOR_STREAMING_EPG_BACKGROUND);
		}
		else
		{
			_pageViewGroup.setBackgroundColor(COLOR_NON_STREAMING_EPG_BACKGROUND);
		}
		
		listsHolder = (LinearLayout)_epgView.findViewById(R.id.lists_holder);
		_contentProgressBarHolder = (RelativeLayout)_epgView.findViewById(R.id.content_progressbar_holder);
		_contentProgressBarHolder.setVisibility(View.GONE);
		
		// Transparent placeholder at index 0 that consumes every touch; addPageToViewGroup swaps
		// it for the real page view.
		ImageView holderImageView =new ImageView(_context);
		holderImageView.setBackgroundColor(0X00000000);
		holderImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		holderImageView.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		_pageViewGroup.addView(holderImageView,0);
		
		View pageView = pageLoader.requestPage(0);
		addPageToViewGroup(0, pageView);
		
		// The time header shows the span of page 0, from its start to its end time.
		_timeHeader = (TimeslotHeader)_epgView.findViewById(R.id.timeslot_header);
		if( _pageViewGroup != null )
		{
			_timeHeader.setSlotInterval(pageLoader.getPageStartTime(0), pageLoader.getPageEndTime(0));
			_timeHeader.invalidate();
		}
		_contentProgressbarTextView = (TextView)_epgView.findViewById(R.id.content_progressbar_text);
	}
	
	/**
	 * Raises the refresh-time save prompt when edits are pending; _savePromptShown holds off page
	 * redraws until a button is pressed.
	 */
	private void onFavoriteEditCloseOrRefresh()
	{
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if( pageLoader != null && pageLoader.hasEditedFavorites() )
		{
			String text = _context.getResources().getString(R.string.epg_favorite_save_prompt);
			SBMessageDialogBox messageDialogBox = new SBMessageDialogBox((Activity)_context,text,this,SAVE_FAVORITE_DIALOG_ELSE_REFRESH);
			messageDialogBox.setOwnerActivity((Activity)_context);
			_savePromptShown = true;
			messageDialogBox.show();
		}
	}
	
	/*
	 * Asks whether to save the edited favorites when the edit panel is closed
	 */
	private void onFavoriteEditClose()
	{
		// Raises the panel-close save prompt when edits are pending and marks the same-page edit
		// so a later failure dialog does not refresh.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if( pageLoader != null && pageLoader.hasEditedFavorites() )
		{
			String text = _context.getResources().getString(R.string.epg_favorite_save_prompt);
			_favoriteEditSamePageOn = true ; 
			SBMessageDialogBox messageDialogBox = new SBMessageDialogBox((Activity)_context,text,this,SAVE_FAVORITE_DIALOG);
			messageDialogBox.setOwnerActivity((Activity)_context);
			messageDialogBox.show();
		}
	}
	
	public void setDVREnabled(boolean enabled)
	{
		// Passes the DVR flag on to the page loader, which is null-checked here because it comes
		// from a shared lookup.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if( pageLoader != null )
		{
			pageLoader.setDVREnabled(enabled);
		}
	}
	
	/**
	 * This cleans up all the resources used by the page loader and page view also releases the UI handles
	 */
	public void clearAllEPGResources()
	{
		// Detaches the guide view, empties and resets the pages and drops every handle, so the
		// manager needs initializeUI again before further use.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if( _parentView != null && _epgView != null )
		{
			_parentView.removeView(_epgView);
		}
		_pageViewGroup.removeAllViews(true);
		_pageViewGroup = null;
		if( pageLoader != null )
		{
			pageLoader.reset();
		}
		_parentView = null;
		_listener = null;
		_epgView = null;
		_channelAdapter = null;
		_channelListView = null;
		_dateContainer = null;
		_timeHeader = null; 
		_currentEpgDateTextView = null;
		_datePickerDialogue = null;
		_epgTabView = null; 
		_favoriteChannelInstance = null;
		_nowButton = null;
		_epgRefresh = null;
		_contentProgressBarHolder = null;
		listsHolder = null;
		_contentProgressbarTextView = null;
		_editFavoritesArrowButton = null;
		_favoriteProgressDialog = null;
	}
	
	/**
	 * Clears the pages and shows the first page again, unless edited favorites
	 * still have to be saved; in that case the save prompt is shown instead.
	 * @return true if a new query should be started
	 */
	private boolean resetEpgViewLayout()
	{
		boolean do_refresh = true;
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		
		// Without a loader nothing can be rebuilt, and false stops the caller from querying.
		if( pageLoader == null ) return false ; 
		_notifyChange = true;
		// With the edit panel open and edits pending, the rebuild waits for the save prompt; the
		// running query is cancelled and the identifier zeroed so its late events are ignored.
		if(_editFavoritesArrowButton.isChecked() && pageLoader.hasEditedFavorites() )
		{
			onFavoriteEditCloseOrRefresh();
			_currentEPGQuery.cancelCurrentQuery();
			_currentQueryIdentifier = 0;
			do_refresh = false;
		}
		else
		{
			/* display the first page */
			showContentLoading();
			// Otherwise the pages are emptied and rebuilt from a fresh placeholder at index 0,
			// just as initializeUI built them, with the content loader shown until data arrives.
			pageLoader.clearPages();
			_pageViewGroup.removeAllViews(false);
			_pageViewGroup.resetProperties();
			_timeHeader.setSlotInterval(pageLoader.getPageStartTime(0), pageLoader.getPageEndTime(0));
			_timeHeader.invalidate();
			ImageView holderImageView =new ImageView(_context);
			holderImageView.setBackgroundColor(0X00000000);
			holderImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			holderImageView.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
			_pageViewGroup.addView(holderImageView,0);	
	
			View pageView = pageLoader.requestPage(0);
			addPageToViewGroup(0, pageView);
			// The page adapter is only refreshed while the guide is still visible, since an exited
			// view may have no current adapter.
			if(pageLoader != null && !pageLoader.isViewExited())
			{
				pageLoader.getCurrentPageAdapter().notifyDataSetChanged();
			}
		}
		
		return do_refresh;
	}

	private void resetEpgViewAndQuery()
	{
		// The layout reset decides whether a query may follow; when the save prompt is shown
		// instead, the query is left to the prompt's buttons.
		boolean do_refresh = resetEpgViewLayout();
		Log.e(TAG, "do refresh = "+do_refresh);
		if(do_refresh)
		{
			SBLogger.LOGString(TAG, "Start a new query after clearing everything");
			InitiateEpgQuery();
		}
	}

	/**
	 * Asks the engine for a channel list using the stored line-up id, box id and video input type
	 * (−999 when none is stored); the result comes back through onGetChannels.
	 */
	void  GetChannelList(ESACChannelListType channel_type) 
	{
		PlayerEngine engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
		if(engine != null)
		{
	        SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
	        String lineUpId = store.getStringValue("Line Up Id", null);
	        // Checked before the request; a country without a line-up id raises dialog 9999, but
	        // the request is still sent.
	        checkLineupId();
	        int videoInputType = -999;
	        videoInputType = store.getIntegerValue("Video Input Type", videoInputType);
	        String finderID = null;
	        finderID = store.getStringValue("last connected box finder id", finderID);
	        SBLogger.LOGString(TAG, "GetChannelList(): lineUpId "+lineUpId+" finderID: "+ finderID +" videoInputType: " + videoInputType );
	        engine.GetChannelList(channel_type.ordinal(), finderID, lineUpId, videoInputType);
	        // Recorded after the request so onGetChannels can tell the master result from the
	        // favorites result.
	        _channelType = channel_type;
		}
	}

	/**
	 * Hides the main loader and shows dialog 9999 only when the stored flag reads "true"; a
	 * missing flag defaults to "false".
	 */
	private void checkLineupId() 
	{
		SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		String isEPGCountry = "false";
		String noLineUpId = store.getStringValue("EPG-Country-No-Line_up-Id", isEPGCountry);
		if (noLineUpId != null && noLineUpId.equals("true")) {
			_mainProgressBarHolder.setVisibility(View.INVISIBLE);
			((Activity) _context).showDialog(9999);
		}
	}

	/**
	 * Handles both steps of the channel chain: a master result stores the master and HD lists and
	 * asks for favorites, and a favorites result stores them and starts the guide query.
	 */
	public void onGetChannels(OnPlayerEvent event) 
	{
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		SBLogger.LOGString(TAG, "onGetChannels()");
		if( event.GetOpErrorCode()  == eSEErrorCode.E_SE_Op_Success.GetErrorCode() )
		{
			Log.e(TAG, "SE_GETChannels Done!!"+_channelType);
			if(_channelType == ESACChannelListType.EMasterList)
			{
				_masterChannelInstance = new SBMasterListChannel();
				_masterChannelInstance.LoadMasterListChannels();
				ArrayList<SBChannel> masterChannelList =  _masterChannelInstance.getMasterChannelList();
				ArrayList<SBChannel> hdChannelList = _masterChannelInstance.getHDChannelList();
				if( masterChannelList != null )
				{
					_masterListCount = masterChannelList.size();
				}
				else
				{
					_masterListCount = 0; 
				}
				// An empty master list ends the chain with an error dialog, whose OK reports a
				// load error to the listener.
				if(_masterListCount == 0)
				{
					SBLogger.LOGString_Error(TAG, "masterlist is empty. !!");
					showErrorDialog(R.string.epg_masterlist_empty_msg);
				}
				else
				{
					// The HD count keeps its previous value when no HD list is returned.
					if( hdChannelList != null )
					{
						_hdChannelListCount  = hdChannelList.size();
					}
					if( pageLoader != null )
					{
						pageLoader.setMaster_HDChannelCount(_masterListCount,_hdChannelListCount);
					}
					_channelAdapter.setMaster_HDChannelList(masterChannelList,hdChannelList);
					_channelAdapter.notifyDataSetChanged();
					// Favorites are fetched only after the master list has loaded, so both lists
					// are in place before a query.
					GetChannelList(ESACChannelListType.EFavoriteList);
				}
			}
			else if(_channelType == ESACChannelListType.EFavoriteList)
			{
				// Recreated when missing, because the holder is only built in the constructor when
				// a listener was given.
				if( _favoriteChannelInstance == null ) 
				{
					_favoriteChannelInstance = new SBFavoriteChannel();
				}
				_favoriteChannelInstance.LoadFavorites();
				ArrayList<SBChannel> favoriteChannelList =  _favoriteChannelInstance.getFavoriteChannelList();
				if( favoriteChannelList != null)
				{
					_favoriteListCount = favoriteChannelList.size();
					// With no favorites the tab view is moved to the all-channels tab.
					if(_favoriteListCount == 0)
					{
						_epgTabView.setCurrentTab(EPGTab.TAB_ALL);
					}
				}
				if( pageLoader != null )
				{
					pageLoader.setFavoriteChannelCount(_favoriteListCount);
				}
				_channelAdapter.setFavoriteChannelList(favoriteChannelList);
				_channelAdapter.notifyDataSetChanged();
				// The query starts only once both lists are loaded; clearing _channelType then
				// marks no request as outstanding.
				InitiateEpgQuery();
				_channelType = null;
			}
		}
		else
		{
			Log.e(TAG,"E_SE_GetChannels Error = "+event.GetErrorCode());
			// A failure shows a dialog that names the list that failed, and the chain stops there.
			if(_channelType == ESACChannelListType.EMasterList)
			{
				SBLogger.LOGString_Error(TAG, "masterlist is empty. !!");
				showErrorDialog(R.string.epg_masterlist_empty_msg);
			}
			else if(_channelType == ESACChannelListType.EFavoriteList)
			{
				SBLogger.LOGString_Error(TAG, "favorite list  is empty. !!");
				showErrorDialog(R.string.epg_favoritelist_empty_msg);
			}
			else
			{
				SBLogger.LOGString_Error(TAG, "unknown channel type !!");
			}
		}
	}
	
	/**
	 * Method which initiates a new EPG data query
	 */
	private void InitiateEpgQuery()
	{
		// Does nothing once the guide view has exited; otherwise it starts the query for the
		// current page with the current tab's channel set.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if(pageLoader != null && !pageLoader.isViewExited())
		{
			_favoriteEditSamePageOn = false;
			/* fav tab content check */
			if(pageLoader.getCurrentEPGTab() == EPGTab.TAB_FAVOURITES)
			{
				if(_favoriteListCount == 0)
				{
					showAlertDialog(R.string.epg_favorite_data_not_available);
					hideContentLoading();
					return;
				}
			}
			else if(pageLoader.getCurrentEPGTab() == EPGTab.TAB_HD_ONLY)
			{
				if(_hdChannelListCount == 0)
				{
					showAlertDialog(R.string.epg_hd_data_not_available);
					hideContentLoading();
					return;
				}
			}
			
			int pageIndex = pageLoader.getCurrentPageIndex();
			if( -1 ==  pageIndex )
			{
				SBLogger.LOGString_Error(TAG, "current page index is -1");
			}
			else
			{
				Time pageTime = pageLoader.getPageStartTime(pageIndex);
				// Queries are made with GMT page times, the same zone used when the cache is
				// purged.
				pageTime.switchTimezone("GMT");
				String lineUpId = SlingPlayerApplication.GetInstance().GetPreferenceStore().getStringValue("Line Up Id", null);
				SBLogger.LOGString(TAG, "LineupId :"+lineUpId);
				if( lineUpId != null )
				{
					SBLogger.LOGString(TAG, "Before SBEPGQuery.NewQuery() time: "+pageTime.toString());
					
					// Favorites need at least as many channels as exist, capped at 10; 4 favorites
					// give a minimum of 4, while 25 favorites give 10.
					int minChannels = SB_EPG_MIN_CHANNEL_SIZE;
					if( SBEPGQuery.EChannelsType.SE_FAV_CHANNELS == _currentChannelType )
					{
						int favoriteChannelCount = _favoriteChannelInstance.getFavoriteChannelCount();
						if(favoriteChannelCount < SB_EPG_MIN_CHANNEL_SIZE )
						{
							minChannels = favoriteChannelCount;
						}
					}
					
					int cachedDuration = SLOT_DURATION;
					if(SBEPGQuery.EChannelsType.SE_FAV_CHANNELS == _currentChannelType && !_streamingOn)
					{
						cachedDuration = FAVORITE_CHANNEL_CACHE_DURATION;
					}
					
					// Each page has its own query object, held by the loader; processQuery either
					// returns an error code or the identifier that later events must carry.
					_currentEPGQuery = pageLoader.getEPGQuery(pageIndex);
					if( _currentEPGQuery != null )
					{
						int retVal = _currentEPGQuery.processQuery(pageTime, pageIndex, _currentChannelType, _currentFilterType, SLOT_DURATION, cachedDuration, minChannels, lineUpId);
						if(retVal == 0)
						{
							SBLogger.LOGString_Error(TAG, "unknown error code obtained");
						}
						else if( retVal ==  MASTER_LIST_NULL)
						{
							SBLogger.LOGString_Error(TAG, "master list is null in between");
							showErrorDialog(R.string.epg_masterlist_empty_btw_msg);
						}
						else if( retVal  == FAVORITE_LIST_NULL)
						{
							SBLogger.LOGString_Error(TAG,"favorite list is null in between");
							showErrorDialog(R.string.epg_favoritelist_empty_btw_msg);
						}
						else
						{
							SBLogger.LOGString(TAG, "successfull query is made IDENTIFIER = "+ retVal );
							_currentQueryIdentifier = retVal;
						}
					}
					else
					{
						SBLogger.LOGString(TAG, "No query associated with the current page index  = "+pageIndex+" !!!!");
					}
					
					SBLogger.LOGString(TAG, "After SBEPGQuery.NewQuery()");
				}
			}
		}
	}
	
	
	/**
	 * Warns when the given page time is six or more days from now, in either direction since the
	 * difference is absolute; for a page 6.5 days ahead, 6.5 ≥ 6 triggers the warning.
	 */
	private void getDayDifference (Time pageTime)
	{
		if( pageTime != null )
		{
			Time newTime = new Time(pageTime);
			newTime.switchTimezone("GMT");
			newTime.normalize(true);
			PageLoader pageLoader =  PageLoader.getInstance(_context);
			if(pageLoader != null && !pageLoader.isViewExited())
			{
				int referencePageIndex = pageLoader.getCurrentPageIndex();
				
				Time	currentTime = new Time();
				currentTime.setToNow();
				currentTime.switchTimezone("GMT");
				currentTime.normalize(true);
				
				long currenttimemillis = currentTime.toMillis(true);
				long pagetimemillis = pageTime.toMillis(true);
				
				SBLogger.LOGString(TAG, "pageTimemillis :"+currenttimemillis+" >> "+pageTime.toString());
				SBLogger.LOGString(TAG, "currentTimemillis :"+pagetimemillis+" >> "+currentTime.toString());
				
				float diff = Math.abs(currenttimemillis - pagetimemillis);
				Log.d(TAG, "DIFF: "+diff);
				float dayDiff = diff/DateUtils.DAY_IN_MILLIS;
				Log.d(TAG, "DAYDIFF: "+dayDiff);
				if( dayDiff >= MAX_FUTURE_DAY && 
					-1 != referencePageIndex &&
					pageLoader.getCurrentPageIndex() == referencePageIndex )
				{
					showWarningDialog(R.string.epg_data_not_available);
					// At the limit, swiping to later pages is turned off and the current page is
					// marked empty and redrawn.
					_pageViewGroup.setSwipeRightEnabled(false);
					pageLoader.getCurrentPageAdapter().setPageEmpty(true);
					pageLoader.getCurrentPageAdapter().notifyDataSetChanged();
				}
			}
	  }
  }
	
	/**
	 * Plain notice whose OK button only closes it.
	 */
	private void showWarningDialog(int resId)
	{
		Resources resources = _context.getResources();
		String message = resources.getString(resId);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setNegativeButton(_context.getResources().getString(R.string.epg_ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
				
	}
	
	
	/**
	 * Notice whose OK button also moves the tab view to the all-channels tab, used when the chosen
	 * tab has no channels.
	 */
	private void showAlertDialog(int resId)
	{
		
		Resources resources = _context.getResources();
		String message = resources.getString(resId);
		String button_text = resources.getString(R.string.epg_ok);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setNegativeButton(button_text, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                if( _epgTabView != null )
		                {
		                	_epgTabView.setCurrentTab(TabView.EPGTab.TAB_ALL);
		                }
		           }
		       })
		       ;
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Method to show the error messages
	 * @param a_StringResID message string for dialogue
	 */
	private void showErrorDialog(int a_StringResID)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		Resources resources = _context.getResources();
		String message = resources.getString(a_StringResID);
		String button_text = resources.getString(R.string.epg_ok); 
		builder.setMessage(message)
		       .setCancelable(false)
		       .setNegativeButton(button_text, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		                if( _listener != null )
		                {
		                	_listener.onEPGLoadError();
		                }
		           }
		       })
		       
		       ;
		AlertDialog alert = builder.create();
		alert.show();
	}
	
		
	/**
	 * Performs a blocking HTTP GET with a 2500 ms connection timeout and returns the body as one
	 * string, with lines joined without separators; any IOException gives null.
	 */
	private String getAPIPage()
	{
		StringBuilder result = new StringBuilder("");
		
		HttpClient hc = new DefaultHttpClient();
		HttpGet request = new HttpGet(TIMEAPI_SITE_URL);
		HttpConnectionParams.setConnectionTimeout(hc.getParams(), CONNECTION_TIMEOUT );
		
		HttpResponse response;
		try {
			response = hc.execute(request);
		} catch (IOException e) {
			Log.e(TAG, "IOException");
			return null;
		}
		
		try {
			
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 100);
			String line;
			while((line = br.readLine()) != null)
			{
				result.append(line);
			}
			br.close();
			
		} catch (IOException e) {
			Log.e(TAG, "IOException");			return null;
		}
		SBLogger.LOGString(TAG, "Request Response :"+result);
		return result.toString();
	}

	/**
	 * Method which shows the  loading icon
	 */
	public void showContentLoading()
	{
		// Swaps the lists and edit arrow for the content progress indicator while page data loads.
		_contentProgressBarHolder.setVisibility(View.VISIBLE);
		listsHolder.setVisibility(View.GONE);
		_editFavoritesArrowButton.setVisibility(View.GONE);
	}

	public void hideContentLoading()
	{
		_contentProgressBarHolder.setVisibility(View.GONE);
		listsHolder.setVisibility(View.VISIBLE);
		_editFavoritesArrowButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes the initial loader which is shown as the whole epg loads for the first time
	 */
	public void hideLoading()
	{
		// Called once per showing, when the first data with channels arrives; it replaces the
		// full-screen loader with the guide.
		_mainProgressBarHolder.setVisibility(View.GONE);
		_epgHolder.setVisibility(View.VISIBLE);
		_epgLoaded = true;
	}


	/**
	 * Loads newly arrived data into the current query and hides the content loader once the
	 * current tab has something to show; with no data for the tab the loader stays up.
	 */
	private void LoadEPGData()
	{
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if(pageLoader != null && !pageLoader.isViewExited() && _currentEPGQuery != null )
		{
			// The data is taken in before the channel adapter is refreshed, so the one refresh
			// after a reset sees the new channels.
			_currentEPGQuery.OnDataAvailable();
			
			if(_notifyChange)
			{
				_channelAdapter.notifyDataSetChanged();	
				_notifyChange = false;
			}
			
			if(pageLoader.getCurrentEPGTab().compareTo(EPGTab.TAB_HD_ONLY) == 0)
			{
				SBLogger.LOGString(TAG, "Loading HD ONLY ");
				boolean filtered_data_available =	_currentEPGQuery.doHDFilter(pageLoader.getCurrentEPGTab());
				if( filtered_data_available  )
				{
					hideContentLoading();
				}
			}
			else if(pageLoader.getCurrentEPGTab().compareTo(EPGTab.TAB_FAVOURITES) == 0)
			{
				boolean favs_available = _currentEPGQuery.areFavoritesAvailable();
				if( favs_available )
				{
					hideContentLoading();
				}	
			}
			else if(pageLoader.getCurrentEPGTab().compareTo(EPGTab.TAB_ALL) == 0)
			{
				if( _currentEPGQuery.GetChannelCount() > 0 )
				{
					hideContentLoading();
				}
			}
			
			// The page is not redrawn while the refresh-time save prompt is open, so the edited
			// grid stays as it is.
			if( ! _savePromptShown )
			{
				pageLoader.getCurrentPageAdapter().notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Partial data for any query other than the current one is only logged.
	 */
	public void onEPGDataAvailable(OnPlayerEvent event)
	{
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if(_currentEPGQuery != null && pageLoader != null)
		{
			long queryIdentifier = event.getQueryIdentifier();
			if( queryIdentifier ==  _currentQueryIdentifier )
			{		
				LoadEPGData();				
				// The full-screen loader goes away on the first data that contains channels.
				if( !_epgLoaded && _currentEPGQuery != null && _currentEPGQuery.GetChannelCount() > 0  )
				{
							hideLoading();
				}
			}
			else
			{
				SBLogger.LOGString(TAG, "query identifier  = "+queryIdentifier+" not matchin..with current query _currentQueryIdentifier = "+_currentQueryIdentifier);
			}
		}
	}
	
	/**
	 * Completion events are handled only for the current query; each error status shows a matching
	 * error dialog, while cancelled and paused finish quietly.
	 */
	public void onEPGDataComplete(OnPlayerEvent event)
	{
		eSEEPGErrorCode epgErrorCode = event.GetEPGErrorCode();
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		long queryIdentifier = event.getQueryIdentifier();
		
		if( queryIdentifier == _currentQueryIdentifier )
		{
			switch(epgErrorCode)
			{
			case E_SE_StatusNoErrorCancelled:
				break;
				
			case E_SE_StatusErrorServerError:
				
				SBLogger.LOGString(TAG, "Status server error");
				showErrorDialog(R.string.epg_server_error);
				break;
				
				
			case E_SE_StatusErrorConnFailed: 
				
				SBLogger.LOGString(TAG, "Status connection failed");
				showErrorDialog(R.string.epg_connectionfailed_error);
				break;

				
			case E_SE_StatusErrorServerNotAvailable: 
				
				SBLogger.LOGString(TAG, "Status server not available"); 
				showErrorDialog(R.string.epg_server_not_availabe_error);
				break;
				
				
			case E_SE_StatusErrorTimedout:
				
				SBLogger.LOGString(TAG, "Status error timed out");
				showErrorDialog(R.string.epg_server_timeout_error);
				break;
				
				
			case E_SE_StatusError: 
				
				SBLogger.LOGString(TAG, "Status error"); 
				showErrorDialog(R.string.epg_status_error);
				break;
				
				
			// A normal or cached finish loads any remaining data, closes the query and warns when
			// it holds no programs at all.
			case E_SE_StatusNoError: 
			case E_SE_StatusNoErrorCached:
				
				SBLogger.LOGString(TAG, "Status no error, Load any pending data if remaining");
				if(pageLoader != null && _currentEPGQuery != null)
				{
					LoadEPGData();
					_currentEPGQuery.onDataComplete(epgErrorCode);
					boolean isEPGProgramAvailable  = _currentEPGQuery.isProgramsAvailable();
					if( !isEPGProgramAvailable )
					{
						showWarningDialog(R.string.epg_data_not_available);
					}
				}
				break;
				
			case E_SE_StatusNoErrorPaused:
				
				SBLogger.LOGString(TAG, "Status paused");
				break;
				
			default: 
				
				SBLogger.LOGString(TAG, "unknown error code");
				showErrorDialog(R.string.epg_default_error_code);
				break;
			};
		}
		else
		{
			SBLogger.LOGString(TAG, "query identifier  = "+queryIdentifier+" not matchin..with current query _currentQueryIdentifier = "+_currentQueryIdentifier);
		}
		
	}
	
	/**
	 * Given a Time object this function returns the formatted string
	 * @param time Time Object whose value needs to be formatted and returned as a String
	 * @return the time in the a formatted string
	 */
	public static String formattedTime(Time time)
	{
		// Pads single-digit fields with a leading zero: hour 7 and minute 5 give "07:05", while
		// hour 14 and minute 30 give "14:30".
		StringBuilder builder = new StringBuilder();
		if( time.hour/10 <= 0)
		{
			builder.append("0"+time.hour);
		}
		else
		{
			builder.append(time.hour);
		}
		
		builder.append(":");
		
		if( time.minute/10 <= 0)
		{
			builder.append("0"+time.minute);
		}
		else
		{
			builder.append( time.minute);
		}
		
		return builder.toString();
	}
	
	/**
	 *  Show or hide epg view
	 * @param show false if it should be hidden true otherwise
	 */
	public void setEpgViewVisibility(boolean show)
	{
		// Hiding marks the loader's view as exited, which makes later query starts and data loads
		// do nothing until the guide is shown again.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if( !show )
		{
			SBLogger.LOGString(TAG, "Hiding EPG View +++++++++++++++++++++++");
			pageLoader.setViewExit(true);
			_epgView.setVisibility(View.GONE);

			// Query data is dropped on hide; the running query is cancelled only while streaming,
			// and the reference is cleared so late data events are ignored.
			if( _currentEPGQuery != null )
			{
				_currentEPGQuery.clearData();
				if(_streamingOn)
				{
					_currentEPGQuery.cancelCurrentQuery();
				}
				_currentEPGQuery  = null;
				_channelType = null;
			}
		}
		else
		{
			SBLogger.LOGString(TAG, "Showing EPG View +++++++++++++++++++++++");
			Log.e(TAG, "Before GetChannelList");
			// Every showing takes the channel type of the selected tab and fetches the master list
			// again. That fetch leads to the favorites fetch and then to the EPG query (see
			// onGetChannels).
			_currentChannelType = pageLoader.getCurrentEPGTab() == EPGTab.TAB_FAVOURITES ? DEFAULT_CHANNEL_TYPE : EChannelsType.SE_ALL_CHANNELS;
			GetChannelList(ESACChannelListType.EMasterList);
			_epgView.setVisibility(View.VISIBLE);
			_epgLoaded = false;
			// The full-screen loader covers the guide until hideLoading runs on the first data
			// with channels.
			_mainProgressBarHolder.setVisibility(View.VISIBLE);
			_epgHolder.setVisibility(View.GONE);
		}

	}

	/**
	 * Callback which is invoked as the pageview has been scrolled
	 * @param page_number page number from where the scroll is initiated
	 * @param page_view the view which has scrolled
	 * @param first_visible_item first visible item number of the current view
	 * @param visible_item_count number of visible items in the current view
	 * @param total_tem_count number of total items in the current view
	 */
	public void onPageScroll(int page_number,AbsListView page_view,int first_visible_item,int visible_item_count,int total_tem_count)
	{
		// Mirrors page scrolling onto the channel list only while the page list owns the scroll,
		// copying row and pixel offset as onScroll does.
		if(_scrollOwner == E_ScrollOwner.PAGE_LIST)
		{
			View currentPageFirstViewChild = page_view.getChildAt(0);
			if(currentPageFirstViewChild != null)
			{
				int topOffset = currentPageFirstViewChild.getTop();
				_channelListView.setSelectionFromTop(first_visible_item, topOffset);
			}
		}
	}

	
	/**
	 * This call back method is responsible for a custom behavior once the scrolling
	 * has been initiated by the PageViewGroup
	 */
	public void onPageScrollDownEvent() 
	{
		// A touch-down on the pages makes them the scroll owner, the counterpart of the channel
		// list's touch listener.
		_scrollOwner = E_ScrollOwner.PAGE_LIST;
	}
	
	/**
	 * Callback function which oberver the page number from------> to (indexes) once the swiping gets over
	 */
	public void onPageSwitch(int from, int to) 
	{	
		// After a swipe, the header, cached data and current page index move to the target page
		// before any query is started for it.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if(pageLoader != null)
		{
			SBLogger.LOGString(TAG, "onPageSwitch From: "+from+" To"+to);
			
			Time pageStart = pageLoader.getPageStartTime(to);
			Time pageEnd = pageLoader.getPageEndTime(to);
			_timeHeader.setSlotInterval(pageStart, pageEnd);
			_timeHeader.invalidate();
			pageLoader.showCacheData();
			// Set before InitiateEpgQuery, which reads the current page index to decide what to
			// query.
			pageLoader.setCurrentPageIndex(to);
						
			if(_currentEPGQuery != null)
			{
				int queryPageIndex = _currentEPGQuery.getPageIndex();
				// No new query is started when the running one already belongs to the target page.
				if( queryPageIndex == to )
				{
					SBLogger.LOGString_Error(TAG, "page index = "+to+" query is undergoing");
				}
				else
				{
					    SBLogger.LOGString(TAG, "initiating a new query for page index = "+to);
					    InitiateEpgQuery();
				}
			}
			else
			{
				// With no query yet, the page's query is only stored here and is not started.
				_currentEPGQuery = pageLoader.getEPGQuery(to);
					SBLogger.LOGString_Error(TAG, "onPageSwitch From: "+from+" To"+to);
			}
			
			// The date title follows the new page, and the six-day limit is then checked for it.
			Time start_time = pageLoader.getPageStartTime(pageLoader.getCurrentPageIndex());
			if(start_time != null && _datePickerDialogue != null)
			{
				_datePickerDialogue.updateToTime(start_time);
				String readable_date_string = EPGUtils.getReadableDate(_datePickerDialogue.getDatePickerDate());
				if ( readable_date_string != null && _currentEpgDateTextView != null)
				{
					SpannableString spannedText = new SpannableString(readable_date_string);
					_currentEpgDateTextView.setText(spannedText);
				}
			}
			getDayDifference(start_time);
		}
	}

	
	/**
	 * Attaches the view passed as a parameter to the page view at page_number_index position
	 * @param page_number_index
	 * @param page_view
	 */
	public void addPageToViewGroup(int page_number_index,View page_view)
	{
		// Works only while the slot still holds a placeholder ImageView; any other view there is
		// left in place and only logged.
		SBLogger.LOGString(TAG, "Adding view to pageViewGrpup:"+page_number_index+"page_view: "+page_view.toString());
		PageLoader pageLoader =  PageLoader.getInstance(_context);

		View view = _pageViewGroup.getChildAt(page_number_index);
		if( view instanceof ImageView )
		{
			SBLogger.LOGString(TAG, "onPageLoadCompleted(): Replacing Holder ImageView with listview");
			_pageViewGroup.removeViewAt(page_number_index);
			_pageViewGroup.addView(page_view, page_number_index);
		}
		else
		{
			SBLogger.LOGString(TAG, "Something wrong happened");
		}
		
		// The added page becomes the current page.
		pageLoader.setCurrentPageIndex(page_number_index);

	}

	/**
	 * This call back method is invoked as EPG tab has been changed by the user.
	 */
	public void onEPGTabChange(int resource_id, EPGTab tab) 
	{
		// Switching tabs resets the date title to the first page, selects the tab's channel set
		// and loading text, and rebuilds the guide.
		SBLogger.LOGString(TAG, "onEPGTabChange() " +tab.toString() +" ++++");

		PageLoader pageLoader = PageLoader.getInstance(_context);
		if( pageLoader != null )
		{
			
			SBLogger.LOGString(TAG, "onEPGTabChange() " +tab.toString() +" ++++");
			updateDateIndicatorToFirstPage();
			if( tab == TabView.EPGTab.TAB_FAVOURITES )
			{
				_contentProgressbarTextView.setText(R.string.epg_loading_favorites);
				_currentChannelType = EChannelsType.SE_FAV_CHANNELS;
			}
			else if( tab == TabView.EPGTab.TAB_HD_ONLY )
			{
				_contentProgressbarTextView.setText(R.string.epg_loading_hd);
				// HD uses all channels; the HD filtering happens when data loads, in LoadEPGData.
				_currentChannelType = EChannelsType.SE_ALL_CHANNELS;
			}
			else if( tab == TabView.EPGTab.TAB_ALL  )
			{
				_contentProgressbarTextView.setText(R.string.epg_loading_all);
				_currentChannelType = EChannelsType.SE_ALL_CHANNELS;
			}

			pageLoader.setCurrentEPGTAB(tab);
			resetEpgViewAndQuery();
		}
	}
	
	private void updateDateIndicatorToFirstPage()
	{
		// Moves the picker and date title to the first page's start time, used whenever the guide
		// goes back to page 0.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if( pageLoader != null && _datePickerDialogue != null )
		{
			Time start_time = pageLoader.getPageStartTime(0);
			_datePickerDialogue.updateToTime(start_time);
			
			String readable_date_string = EPGUtils.getReadableDate(_datePickerDialogue.getDatePickerDate());
			if ( readable_date_string != null )
			{
				SpannableString spannedText = new SpannableString(readable_date_string);
				_currentEpgDateTextView.setText(spannedText);
			}
		}
	}
	
	/**
	 * Moves the EPG view from the current parent view to a new one
	 * @param new_parent new Parent ViewGroup on which EPG will be re-attached
	 */
	public void resetParent( ViewGroup new_parent)
	{
		// A null parent is only logged and the guide stays where it is.
		if( new_parent == null )
		{
			Log.e(TAG,"Null Parent View");
		}
		else
		{
			_parentView.removeView(_epgView);
			new_parent.addView(_epgView);
			_parentView = new_parent;
		}
	}

	/**
	 * Passes the type of the parent screen on to the page loader.
	 * @param parent_screen
	 */
	public void setParentScreen(int parent_screen)
	{
		// Passes the parent screen type (SCREEN_NONE, SCREEN_DISCONNECTED or SCREEN_STREAMING) on
		// to the page loader.
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if(pageLoader != null)
		{
			pageLoader.setScreenType(parent_screen);
		}
	}

	
	 /* Callback with the result of the favorite channels update */
	public void onFavoriteChannelsUpdate(OnPlayerEvent event) 
	{
		// Closes the progress dialog opened by onPositiveButtonClick, so it must follow a save
		// started there.
		SBLogger.LOGString(TAG, "onFavoriteChannelsUpdate()");
		_favoriteProgressDialog.dismiss();
		long errorCode = event.GetOpErrorCode();
		if( PlayerEvents.eSEErrorCode.E_SE_Op_Success.GetErrorCode() == errorCode )
		{
			PageLoader pageLoader =  PageLoader.getInstance(_context);
			if( pageLoader != null )
			{
				// On success the edit set is cleared, favorites are fetched again (which starts a
				// new query once they arrive) and only the layout is reset, so no second query is
				// started here.
				pageLoader.clearFavoriteSet();
			}
			GetChannelList(ESACChannelListType.EFavoriteList);
			resetEpgViewLayout();
		}
		else
		{
			// On failure the edits are dropped and a failure dialog is shown; its dismissal may
			// refresh the guide.
			PageLoader pageLoader =  PageLoader.getInstance(_context);
			pageLoader.clearFavoriteSet();
			SBMessageDialogBox messageDialogBox = new SBMessageDialogBox((Activity)_context,R.string.epg_no_favorite_title,R.string.epg_favorite_channel_update_failed_text,this,EPG_FAVORITE_CHANNEL_UPDATE_FAILED_DIALOG);
			messageDialogBox.setOwnerActivity((Activity)_context);
			messageDialogBox.show();
		}
	}
	
	/**
	 * CallBack fired when Message dialogue gets closed.
	 */
	public void dialogDismissed(int aDialogId) 
	{
		// Only the failure dialog of onFavoriteChannelsUpdate refreshes. The refresh is skipped while an
		// edit panel closed on the same page is still pending (_favoriteEditSamePageOn).
		if(EPG_FAVORITE_CHANNEL_UPDATE_FAILED_DIALOG == aDialogId)
		{
			// No refresh while an edit closed on the same page is pending, so the page stays as it
			// is.
			if ( !_favoriteEditSamePageOn )
			{
				resetEpgViewAndQuery();		
			} 
		}
		
	}
	
	/**
	 * Saves the edited favorites with a cancelable progress dialog; the result comes back through
	 * onFavoriteChannelsUpdate.
	 */
	public void onPositiveButtonClick(int dialogId)
	{
		SlingAnalytics.incrementFavSavedCount();
		_savePromptShown = false;
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		CharSequence wait_text = _context.getResources().getString(R.string.epg_please_wait);
		CharSequence favorite_update_text = _context.getResources().getString(R.string.epg_updating_favorites);
		_favoriteProgressDialog = ProgressDialog.show(_context, wait_text, favorite_update_text, true);
		_favoriteProgressDialog.setCancelable(true);
		pageLoader.saveEditedFavorites();
	}
	
	public void onNegativeButtonClick(int dialogId)
	{
		_savePromptShown = false;
		PageLoader pageLoader =  PageLoader.getInstance(_context);
		if( pageLoader != null )
		{
			// Declining the refresh-time prompt discards the edits and runs the deferred refresh;
			// declining the panel-close prompt only discards them and clears the same-page flag.
			if( dialogId == SAVE_FAVORITE_DIALOG_ELSE_REFRESH )
			{
				pageLoader.clearFavoriteSet();
				resetEpgViewAndQuery();
			} 
			else if(dialogId == SAVE_FAVORITE_DIALOG)
			{
				pageLoader.clearFavoriteSet();
				_favoriteEditSamePageOn = false;	
			}
		}
	}
	
	@Override
	public void reconnectWithNewPass(int aDialogId, String aData) {
		
	}

	/**
	 * Interface for event listener while selecting program from the page view
	 */
	public  interface OnEPGProgramSelectListener
	{
		/*
		 * Call back triggered as EPG program has been selected and set DVR lwias selected
		 * or PLay now is selected
		 */
		public void onEPGProgramSelected( SBChannel selected_channel, SBProgram selected_program );
		
		/*
		 * call back triggered as play Now cell or Channel name is selected from epg
		 */
		public void onEPGChannelsSelected( SBChannel selected_channel, SBProgram selected_program );

		/*
		 * Notifies if epg data error occurs to thecurrent state of the epg
		 */
		public void onEPGLoadError();
		
		/*
		 * Notifie the selected epg favorites channel to the current state
		 */
		public void onEPGFavoritesEditCompleted( String[] string_favorited_channels, int favorited_count, String[] string_removed_channels, int removed_count);
		
		/*
		 * Notifies if dvr button is selected from the overlay 
		 */
		public void onDVRSelected();
	}
}
