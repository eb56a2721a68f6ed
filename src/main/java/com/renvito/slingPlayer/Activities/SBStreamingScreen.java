/*
 * Runs the full-screen playback screen for a live stream. It builds its controls once the player
 * engine reports that playback started, and turns taps, swipes, option buttons, the number pad,
 * the guide and a skinned on-screen remote into commands. Engine events arrive through
 * handleSPEKEvent and drive overlays, stream-mode switches and exit codes. Commands go onto the
 * static waitable queue and a single worker thread sends them, so UI callbacks only add to the
 * queue. State is shared through visibility flags such as _isShowControls, _isShowAspect and the
 * number pad flag in SBStreamingScreenConstants. stopPlayBack tears down the worker, timers and
 * session at most once, and the engine's stop-complete event then finishes the activity with a
 * result code.
 */
package com.renvito.slingPlayer.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Analytics.SlingAnalytics;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView.teDisplayMode;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView.teZoomMode;
import com.renvito.slingPlayer.DataBaseUtils.SBRecentChannels;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSEAsyncEvents;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSEBitRateVariationState;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSEErrorCode;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSEOpCode;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSESlingPlayerEventType;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents.eSESlingPlayerStatus;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBChannel;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBProgram;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.Streaming.SBStreamingSession.teStreamMode;
import com.renvito.slingPlayer.UiUtilities.CustomToast;
import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBPlayerConfiguration;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;
import com.renvito.slingPlayer.UiUtilities.SBSPEKListener;
import com.renvito.slingPlayer.UiUtilities.SBSystemManager;
import com.renvito.slingPlayer.UiUtilities.SBUiTimer;
import com.renvito.slingPlayer.UiUtilities.SBUiTimer.SBUiTimerCompleted;
import com.renvito.slingPlayer.UiUtilities.SBWaitableRemoteCmdsQueue;
import com.renvito.slingPlayer.Widgets.EPG.SBEPGManager;
import com.renvito.slingPlayer.Widgets.EPG.SBEPGManager.OnEPGProgramSelectListener;
import com.renvito.slingPlayer.Widgets.Remote.SBControlCommand.IOnControlClickListener;
import com.renvito.slingPlayer.Widgets.Remote.SBControlInfo;
import com.renvito.slingPlayer.Widgets.Remote.SBSkinEngine;
import com.renvito.slingPlayer.Widgets.SBAspectRatioHandler;
import com.renvito.slingPlayer.Widgets.SBMessageDialogBox;
import com.renvito.slingPlayer.Widgets.SBMessageDialogBox.IMessageBoxClosedListener;
import com.renvito.slingPlayer.Widgets.SBNagScreen;
import com.renvito.slingPlayer.Widgets.SBOnScreenControlsHandler;
import com.renvito.slingPlayer.Widgets.SBOnScreenKeyPad.OnScreenKeyPadListener;
import com.renvito.slingPlayer.Widgets.SBVideoInputChange;
import com.renvito.slingPlayer.Widgets.SBVideoInputChange.onVideoInputChangeListnener;
import com.renvito.slingPlayer.constants.SBStreamingScreenConstants;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Acts as the listener for its own clicks, touches, gestures and system UI changes, and also for
 * the engine, input change, skinned remote, number pad, dialog, timer and guide callbacks, so
 * nearly every event of the screen funnels into this one object.
 */
public class SBStreamingScreen extends SBBaseActivity implements OnClickListener,
		GestureDetector.OnGestureListener, SBSPEKListener,
		onVideoInputChangeListnener, IOnControlClickListener,
		SBUiTimerCompleted, OnScreenKeyPadListener, IMessageBoxClosedListener,
		OnEPGProgramSelectListener, OnSystemUiVisibilityChangeListener,
		OnTouchListener {
	/**
	 * Looked up in getOptionsBottomBarHandlers, which runs only from createViewHierarchy after the
	 * first successful start, so these buttons stay null until then; showControls null-checks the
	 * quality and aspect buttons.
	 */
	private Button _guideOption;
	private Button _videoQualityOption;
	private Button _videoQualityHQOption;
	private Button _aspectRatioOption;
	private Button _zoomOption;
	private Button _zoomOutOption;
	private Button _devicesOption;
	private Button _disconnectOption;
	private Button _aspectButtonClicked;
	private Button _remoteOption;
	private Button _numberPad;

	// for video mode Notification
	private LinearLayout _notificationForVideoQualityChange = null;

	/**
	 * Owns the skinned remote. clearRemote sets it to null in onStop, and after that
	 * remoteCntlMsgHandler and the drag listener ignore their events.
	 */
	private SBSkinEngine _skinEngine;

	private GestureDetector _gestureScanner = null;
	private boolean _isSingleTapTimerExp = true;
	private SBOnscreenCtlAnimationHandler _animationHandler = null;

	/**
	 * _soundId is the id that SoundPool.load returns in onCreate, and makeSoundOnClick passes it
	 * to play for each remote key click.
	 */
	private SoundPool _soundPool;
	private AudioManager _audioManager;
	private int _soundId;

	/**
	 * Message codes for remoteCntlMsgHandler while the skin engine loads controls on a background
	 * thread: STARTED shows the loading spinner, each ADD_REMOTE_CONTROL adds controls, and
	 * COMPLETE positions the remote and hides the spinner.
	 */
	public static final int ADD_REMOTE_CONTROLS_STARTED = 0;
	public static final int ADD_REMOTE_CONTROL = 1;
	public static final int ADD_REMOTE_CONTROLS_COMPLETE = 2;
	private String _TAG = "SBStreamingScreen";

	/**
	 * Each timer is created with this activity as its completion target, and each start passes one
	 * of the *_TIMER_EXP ids below, which onExpired receives back to choose its action.
	 */
	private SBUiTimer _singleTapTimer = null;
	private SBUiTimer _bitrateNotifTimer = null;
	private static final int SINGLE_TAP_TIMER_EXP = 1000;
	/**
	 * These constants serve only as timer ids, so they just have to differ from one another for
	 * the switch in onExpired.
	 */
	private static final int GESTURE_TIMER_EXP = 0x01;
	private static final int FRAME_STATS_TIMER_EXP = 17;
	private static final int BANDWIDTH_NOTIF_TIMER_EXP = 0x111;

	/**
	 * Dialog ids for showDialog and onCreateDialog; the message-box dialogs also pass their id
	 * back to dialogDismissed, which branches on it.
	 */
	private static final int DIALOG_LINE_UP_ID_NOT_SET = 9999;
	private static final int DIALOG_CHANGE_INPUT = 10001;
	private static final int DIALOG_LEGACY_NAVIGATION = 10002;
	private static final int DIALOG_NEW_FIRMWARE = 10003;
	private static final int DIALOG_BANDWIDTH_GOOD = 10004;
	private static final int DIALOG_BANDWIDTH_BAD = 10005;
	/**
	 * Id of the bandwidth dialog that a tap on the quality notification bar opens. Zero means no
	 * notification is pending, and showVideoQualityChangeNotification only shows a new one while
	 * it is zero.
	 */
	private int _bandwidthBitrateDlg;

	/**
	 * True while the on-screen control bar is shown. hideControls clears it, but showControls does
	 * not touch it, so callers that show the bar set it themselves where needed.
	 */
	private boolean _isShowControls = true;
	/**
	 * Open flags for the video input panel, the guide and the aspect panel; the back key closes
	 * whichever is open before it will disconnect.
	 */
	private boolean _isShowVideoInput = false;
	private boolean _isEPGViewShown = false;
	private boolean _isShowAspect = false;

	private SBVideoInputChange _changeVideoInput = null;
	private SBEPGManager _epgManager = null;
	private String _connectedInput = null;

	private Context _context;

	private RelativeLayout _gestureView = null;
	private RelativeLayout _progressView = null;
	private RelativeLayout _noVideoSignalView = null;
	private RelativeLayout _audioOnlyView = null;

	private ViewGroup _parentView = null;
	private ViewGroup _onScreenControls = null;
	private SBOnScreenControlsHandler _onScreenCtrlHandler = null;
	private SBAspectRatioHandler _aspectRatioHandler = null;
	private SBUiTimer _uiTimer = null;
	private SBSPEKEventHandler _spekEvntHandler = SBSPEKEventHandler
			.GetInstance();
	/**
	 * Mirrors the engine's last report of missing video lock. Panels that cover the video hide the
	 * no-signal view, and closing them shows it again when this is set.
	 */
	private boolean _needToShowNoVideoSignal = false;
	/**
	 * Makes stopPlayBack run its teardown only once; onCreate resets it to false.
	 */
	private boolean _isPlayBackStopped = false;
	/**
	 * _gestureAllowed means the box has a channel-up command; the other two come from user
	 * settings and are all set in updateGestureFlags.
	 */
	private boolean _gestureAllowed = false;
	private boolean _gestureChannelUpDownAllowed = false;
	private boolean _gestureRecentsAllowed = false;
	/**
	 * Set in onPause so that the stop-complete event exits with 1004 rather than 1001.
	 */
	private boolean _isPlayBackPaused = false;
	/**
	 * Set when an input change also switched the stream mode; the first streaming event of the new
	 * session then runs updateControlsOnInputChangeSPEKEvent.
	 */
	private boolean _switchStreamOnInputChange = false;
	private SBCustomBitmapView _sbCustomBitmapView = null;

	// Threading stuff

	public static SBWaitableRemoteCmdsQueue _sbWaitableRemoteCmdsQueue = null;
	/**
	 * Worker that consumes _sbWaitableRemoteCmdsQueue. It ends when the queue yields null after
	 * stopPlayBack calls ExitQueue.
	 */
	private Thread _threadRemoteCommandsHandler = null;

	/**
	 * Exists only when the engine's logging-enable config is 1; the FRAME_STATS_TIMER_EXP expiry
	 * writes the session stats into it.
	 */
	TextView _textFrameForFrameRate = null;
	private SBUiTimer _timerFrame = null;

	/**
	 * Set after an engine error stops playback; onPause then skips ReleaseBackLight.
	 */
	private boolean _isPlayBackStopError = false;
	/**
	 * Keeps the new-firmware dialog to at most one showing per screen instance.
	 */
	private boolean _Shown_New_SB_Firmware = false;
	/**
	 * The skinned remote view, null until loadSkinEngine creates it. It is hidden with INVISIBLE
	 * rather than GONE, and showRemote only acts when it is INVISIBLE.
	 */
	private View _remoteView = null;
	/**
	 * True while the devices popup is closed, so the next Devices click opens it;
	 * hideSourcesOption sets it back to true.
	 */
	private boolean _needToShowDevicesPopup = true;

	/**
	 * Screen x where the remote's visible column starts. loadSkinEngine and alignRemote set it,
	 * and it is reused when loading completes; being static, it is shared by every instance of
	 * this screen.
	 */
	public static int _remotePosition;
	private OnEPGProgramSelectListener _epgListener = null;

	private LinearLayout _topRightMenuItemsLayout = null;

	/**
	 * Counts dismissed bandwidth dialogs. At 5 the next bitrate event stops bitrate monitoring
	 * instead of notifying, and getOptionsBottomBarHandlers resets it to 0.
	 */
	private int _hqSqSwitchDialogCount = 0;

	/**
	 * Fling thresholds in pixels; onCreate doubles all three on displays taller than 320 pixels,
	 * giving 50, 800 and 70.
	 */
	private int SWIPE_MIN_DISTANCE = 25;
	private int SWIPE_MAX_OFF_PATH = 400;
	private int SWIPE_DEVIATION_THRESHOLD = 35;

	/*
	 * To receive delayed notification for loading control images in remote
	 */
	Handler remoteCntlMsgHandler = new Handler() {
		// The handler is created while the activity is constructed, so it runs on the main thread;
		// the skin engine's view work in these cases therefore happens on the UI thread even
		// though loadRemote runs on a worker. It returns early once clearRemote has dropped the
		// skin engine.
		public void handleMessage(Message msg) {

			if (_skinEngine == null) {
				return;
			}
			switch (msg.what) {

			case ADD_REMOTE_CONTROLS_STARTED: {
				if (_remoteView != null) {
					ProgressBar progress = (ProgressBar) findViewById(R.id.progress_remote_loading);
					if (progress != null) {
						progress.setVisibility(View.VISIBLE);
					}
				}
				break;
			}

			case ADD_REMOTE_CONTROL: {
				_skinEngine.addControlsToRemote(_context);
				break;
			}

			case ADD_REMOTE_CONTROLS_COMPLETE: {

				if (_remoteView != null) {
					// Puts the finished remote at the position chosen when the view was created or
					// last dropped, clamped to the screen, and then applies the initial scale.
					alignRemote(_remotePosition);
					_skinEngine.applyInitialScale();
					ProgressBar progress = (ProgressBar) findViewById(R.id.progress_remote_loading);
					if (progress != null) {
						progress.setVisibility(View.GONE);
					}
				}
				break;
			}

			default:
				break;
			}
		};
	};

	/**
	 * Sets up only the video surface, overlays and engine plumbing here; the option bar and
	 * controls wait for the first successful start event so that they can reflect what the
	 * connected box supports.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		SBLogger.LOGString(_TAG, "onCreate++");
		super.onCreate(savedInstanceState);
		_skinEngine = new SBSkinEngine();
		// The shared number pad flag outlives a session: each screen starts with the pad closed.
		SBStreamingScreenConstants.mNeedToShownumberPad = true;
		_context = this;
		_epgListener = this;

		SBSystemManager.EnableTitleBar(false, this);
		_parentView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.streamingfullscreenview, null);

		// Touches on the video container reach this detector through onTouch, which is how taps
		// and flings on the video are recognised.
		_gestureScanner = new GestureDetector(this);
		ViewGroup video_View = (ViewGroup) _parentView
				.findViewById(R.id.video_View);
		video_View.setOnTouchListener(this);
		_sbCustomBitmapView = (SBCustomBitmapView) _parentView
				.findViewById(R.id.RenderCanvas);
		_sbCustomBitmapView.setParentView(video_View);

		setContentView(_parentView);

		LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The no-video-signal overlay is inflated into the parent layout and kept hidden until the
		// engine reports that video lock is absent.
		lInflater.inflate(R.layout.novideosingalview, _parentView);
		_noVideoSignalView = (RelativeLayout) findViewById(R.id.novideosignalroot);
		_noVideoSignalView.setVisibility(View.GONE);
		/*
		 * Make as to the do appropriate configuration according to visibility
		 * of the layout
		 */
		_parentView.setOnSystemUiVisibilityChangeListener(this);
		_audioOnlyView = (RelativeLayout) findViewById(R.id.audioonlyroot);
		toggleAudioOnlyView(false);

		_onScreenControls = (RelativeLayout) findViewById(R.id.on_screen_controls);

		// initialise the animation hanlder for on screen animation
		_animationHandler = new SBOnscreenCtlAnimationHandler(this,
				_onScreenControls);
		if (_animationHandler != null) {
			_animationHandler
					.SetAnimationTypes(SBOnscreenCtlAnimationType.TOP_FADE_IN);
			_animationHandler
					.SetAnimationTypes(SBOnscreenCtlAnimationType.TOP_FADE_OUT);

		}

		// Loads recent channels into the cache that swipe gestures read; stopPlayBack writes them
		// back to the database.
		SBRecentChannels.GetAllRecentChannelsFromDBToCache(this);
		// Ask for SPEK handler
		_spekEvntHandler = SBSPEKEventHandler.GetInstance();
		// If the event handler is missing, the rest of the setup is skipped: no listener, command
		// queue, worker thread, bitrate monitoring or click sound is set up.
		if (_spekEvntHandler == null) {
			SBLogger.LOGString_Error(_TAG, "GetInstance of SBSPEKEventHandler failed");
		} else {
			_spekEvntHandler.RegisterListener(this);

			_singleTapTimer = new SBUiTimer(this, true);
			// The queue must exist before the worker starts, because the worker reads the static
			// field without a null check, and before a replayed error or stop exits it. It is
			// replaced on every onCreate.
			_sbWaitableRemoteCmdsQueue = new SBWaitableRemoteCmdsQueue();
			// Replays events the engine raised before this screen registered, and these may
			// already stop playback and exit the activity.
			getAndProcessBufferedEvents();
			_isPlayBackStopped = false;

			// The worker loops in handleRemoteCommands, sending commands to the engine off the UI
			// thread until stopPlayBack exits the queue.
			_threadRemoteCommandsHandler = new Thread(new Runnable() {

				public void run() {
					handleRemoteCommands();

				}

			});

			_threadRemoteCommandsHandler.start();

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// For example, a 480-pixel-high display doubles 25, 400 and 35 to 50, 800 and 70,
			// while a 320-pixel display keeps them; because these are instance fields, each new
			// screen starts again from the declared values.
			if (metrics.heightPixels > 320) {
				SWIPE_DEVIATION_THRESHOLD += SWIPE_DEVIATION_THRESHOLD;
				SWIPE_MAX_OFF_PATH += SWIPE_MAX_OFF_PATH;
				SWIPE_MIN_DISTANCE += SWIPE_MIN_DISTANCE;
				SBLogger.LOGString(_TAG, "-----HDPI Device--");

			}
			// Start bitrate monitoring
			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();
			streamingSession.startBitrateMonitoring();

			// call the custom toast singleton so the view is created when
			// streaming is started.
			CustomToast.getInstance(_parentView);

			SBLogger.LOGString(_TAG, "onCreate--");

			// The pool allows 4 simultaneous streams on the system stream, and the system stream
			// volume index is set to 5 for the key clicks played on it.
			_soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
			_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			_audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
			_soundId = _soundPool.load(
					"/system/media/audio/ui/KeypressStandard.ogg", 1);
		}
	}

	/**
	 * Finds every option button and routes its clicks to onClick, then applies the current
	 * control-bar state followed by the guide and remote rules; it also resets the bandwidth
	 * dialog count for the new control set.
	 */
	private void getOptionsBottomBarHandlers() {

		_guideOption = (Button) findViewById(R.id.Options_btn_Guide);
		_videoQualityOption = (Button) findViewById(R.id.Options_btn_Quality);
		_videoQualityHQOption = (Button) findViewById(R.id.Options_btn_Quality_HQ);
		_aspectRatioOption = (Button) findViewById(R.id.Options_btn_Aspect);
		_zoomOption = (Button) findViewById(R.id.Options_btn_Zoom);
		_zoomOutOption = (Button) findViewById(R.id.Options_btn_Zoom_Out);
		_devicesOption = (Button) findViewById(R.id.Options_btn_Devices);
		_disconnectOption = (Button) findViewById(R.id.Options_btn_Disconnect);
		_aspectButtonClicked = (Button) findViewById(R.id.Options_btn_Aspect_Selected);
		_remoteOption = (Button) findViewById(R.id.Options_btn_Remote_id);
		_numberPad = (Button) findViewById(R.id.Options_btn_number_Pad);
		_guideOption.setOnClickListener(this);
		_videoQualityOption.setOnClickListener(this);
		_videoQualityHQOption.setOnClickListener(this);
		_aspectRatioOption.setOnClickListener(this);
		_zoomOption.setOnClickListener(this);
		_zoomOutOption.setOnClickListener(this);
		_devicesOption.setOnClickListener(this);
		_disconnectOption.setOnClickListener(this);
		_remoteOption.setOnClickListener(this);
		_aspectButtonClicked.setOnClickListener(this);
		_numberPad.setOnClickListener(this);

		_notificationForVideoQualityChange = (LinearLayout) findViewById(R.id.streaming_full_screen_top_left_bar);
		_notificationForVideoQualityChange.setOnClickListener(this);

		// The quality notification bar starts hidden; showVideoQualityChangeNotification reveals
		// it on a bitrate event.
		_notificationForVideoQualityChange.setVisibility(View.GONE);

		_topRightMenuItemsLayout = (LinearLayout) findViewById(R.id.streaming_full_screen_top_bar);
		if (_isShowControls) {
			showControls();
		} else {
			hideControls();
		}
		showOrHideGuideOption();
		// Runs after showOrHideGuideOption so that a box with no remote commands ends with the
		// guide hidden, whatever the guide check decided.
		showOrHideRemoteNumberPadAndGuide();
		_hqSqSwitchDialogCount = 0;

	}

	/*
	 * Based on the number of remote commands available we hide the guide,
	 * number pad to select a channel and remote.
	 * 
	 * Single place to hide all the buttons in one place.
	 */
	private void showOrHideRemoteNumberPadAndGuide() {
		PlayerEngine playerEngine = getPlayerEngineInstance();
		SBPreferenceStore preferenceStore = getAppPreferenceStore();

		// With zero remote commands the whole top bar, the remote, the pad and the guide are
		// hidden; otherwise the guide keeps the visibility that showOrHideGuideOption gave it.
		if (0 == playerEngine.GetRemoteCommandsCount()) {
			_topRightMenuItemsLayout.setVisibility(View.GONE);
			_remoteOption.setVisibility(View.GONE);
			_numberPad.setVisibility(View.GONE);
			_guideOption.setVisibility(View.GONE);
			preferenceStore.setStringValue("Non Controllable Device", "true");

		} else {
			_topRightMenuItemsLayout.setVisibility(View.VISIBLE);
			_remoteOption.setVisibility(View.VISIBLE);
			_numberPad.setVisibility(View.VISIBLE);
			preferenceStore.setStringValue("Non Controllable Device", "false");

		}
		preferenceStore.saveAll();
	}

	/**
	 * Decides whether the Guide button is shown from the engine's EPG parameters for the last
	 * connected box and the stored DVD flag, and records the outcome in the preference store for
	 * other code to read.
	 */
	private void showOrHideGuideOption() {
		Log.d(_TAG, "showOrHideGuideOption()");
		int iret;
		SBPreferenceStore preferenceStore = getAppPreferenceStore();
		int lastConnectedBox = 0;
		iret = preferenceStore.getIntegerValue("last connected box",
				lastConnectedBox);
		// A result of -1 counts as no stored box, and the method returns without touching the
		// guide button or the preferences.
		if (-1 != iret) {
			lastConnectedBox = iret;
		} else {
			return;
		}

		PlayerEngine playerEngine = getPlayerEngineInstance();
		StringBuffer szLineUpId = new StringBuffer();
		boolean a_IsEPGEnabled[] = new boolean[1];
		boolean a_IsFavSupported[] = new boolean[1];
		boolean a_IsEPGCountry[] = new boolean[1];

		Log.e(_TAG, "GetEPGParams lastConnectedBox = " + lastConnectedBox);

		int err = playerEngine.GetEPGParams(lastConnectedBox, a_IsEPGEnabled,
				a_IsFavSupported, szLineUpId, a_IsEPGCountry);

		String isDVDPlayer = preferenceStore.getStringValue(
				"Last connected input type is DVD", null);

		// All five conditions must hold for this path: a non-negative result, EPG enabled, a
		// non-empty line-up id, an input stored as not a DVD, and an EPG country. For example,
		// with a line-up id but a stored DVD flag of "true", control falls to the else branch and
		// the guide is hidden.
		if (err >= 0 && a_IsEPGEnabled[0] && szLineUpId.length() != 0
				&& isDVDPlayer != null && isDVDPlayer.equals("false")
				&& (a_IsEPGCountry[0] == true)) {
			_guideOption.setVisibility(View.VISIBLE);
			preferenceStore.setStringValue("Line Up Id", szLineUpId.toString());
			int videoInputType = playerEngine.GetCurrentVideoInputType();
			preferenceStore.setIntegerValue("Video Input Type", videoInputType);
			preferenceStore.setStringValue("EPG-Country-No-Line_up-Id", "false");

			preferenceStore.setStringValue("EPG-Country", "" + a_IsEPGCountry[0]);
			Log.e(_TAG, "alert GetEPGParams: Success err=" + err
					+ " EPGEnabled=" + a_IsEPGEnabled[0] + " FavSupported="
					+ a_IsFavSupported[0] + " LineUpId=" + szLineUpId.toString()
					+ " a_IsEPGCountry=" + a_IsEPGCountry[0]);
			preferenceStore.saveAll();

		} else {

			// -999 is stored as the video input type whenever the full EPG check fails.
			preferenceStore.setIntegerValue("Video Input Type", -999);

			Log.e(_TAG, "alert lastConnectedBox = " + lastConnectedBox);

			// An EPG country with no line-up id still shows the guide for a non-zero box and a
			// non-DVD input, flagging "EPG-Country-No-Line_up-Id" as "true" and clearing the
			// stored line-up id.
			if (a_IsEPGCountry[0] == true && (lastConnectedBox != 0)
					&& szLineUpId.length() == 0 && isDVDPlayer != null
					&& isDVDPlayer.equals("false")) {
				Log.e(_TAG, "alert Displaying Guide option");
				preferenceStore.setStringValue("EPG-Country-No-Line_up-Id",
						"true");
				preferenceStore.setStringValue("Line Up Id", null);
				_guideOption.setVisibility(View.VISIBLE);
			} else {
				preferenceStore.setStringValue("EPG-Country-No-Line_up-Id",
						"false");
				preferenceStore
						.setStringValue("Line Up Id", szLineUpId.toString());
				_guideOption.setVisibility(View.GONE);
			}

			preferenceStore.setStringValue("EPG-Country", "" + a_IsEPGCountry[0]);
			preferenceStore.saveAll();

			Log.e(_TAG, "alert GetEPGParams: failure err=" + err
					+ " EPGEnabled=" + a_IsEPGEnabled[0] + " FavSupported="
					+ a_IsFavSupported[0] + " LineUpId=" + szLineUpId.toString()
					+ " a_IsEPGCountry=" + a_IsEPGCountry[0]);

		}

		// This flag is set outside this class to open the guide right after connecting;
		// displayGuideWithStreaming clears it.
		if (SBNonStreaming._showGuideWithTV)
			displayGuideWithStreaming();
	}

	/*
	 * Worker loop that sends the queued remote commands to the player engine
	 * until the queue is exited.
	 */
	private void handleRemoteCommands() {
		while (true) {
			PlayerEngine playerEngine = getPlayerEngineInstance();

			tsRemoteCmd cmd = _sbWaitableRemoteCmdsQueue
					.getElement();
			String channel = "";
			// A null element ends the worker. A command taken while streaming is stopped, as
			// during a stream switch, is dropped and the worker waits for the next one.
			if (cmd == null) {
				SBLogger.LOGString("RemoteCommandsHandler",
						"------------------Exited----------------");
				return;
			}

			// check if playback is stopped
			if (playerEngine.IsStreaming() == false) {
				// skip this command
				continue;
			}

			// Blast codes send the IR code; explicit changes pass the channel string; up and down
			// pass an empty channel string.
			if (tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_BlastCode == cmd
					.GetCmdType()) {
				playerEngine.SendRemoteCommand(cmd.getIRCode());
			} else if (tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_ChannelChange_Explicit == cmd
					.GetCmdType()) {
				playerEngine.ChangeChannel(
						PlayerEngine.teChannelChangeCmds.E_SE_Explicit,
						cmd.getCommand());
			} else if (tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_ChannelDown == cmd
					.GetCmdType()) {
				playerEngine.ChangeChannel(
						PlayerEngine.teChannelChangeCmds.E_SE_Channel_Down,
						channel);
			} else if (tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_ChannelUP == cmd
					.GetCmdType()) {
				playerEngine.ChangeChannel(
						PlayerEngine.teChannelChangeCmds.E_SE_Channel_Up,
						channel);
			}

			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();

			// In the HTTP stream mode a toast is shown after each command that is sent.
			if (streamingSession != null
					&& teStreamMode.eStreamModeAppleHTTP == streamingSession
							.getStreamMode()) {
				CustomToast.getInstance(_parentView).showText(null, 0.0f, 0.0f);
			}
			// The 100 ms pause after each command means at most ten commands per second reach the
			// engine, and later taps wait in the queue.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				SBLogger.LOGString("RemoteCommandsHandler", "Sleep exeption-");
			}

		}

	}

	/**
	 * Runs its body only once, while _onScreenCtrlHandler is still null. It also creates the
	 * input-change and aspect-ratio helpers, whose views the option handlers expect, before the
	 * buttons are wired.
	 */
	private void createViewHierarchy() {

		if (_onScreenCtrlHandler == null) {
			// create the view hierarchy
			_onScreenCtrlHandler = new SBOnScreenControlsHandler(this,
					_parentView, this, true);

			// With the control-bar setting off, the bar starts hidden and is revealed by a tap;
			// otherwise click sync is enabled and the bar starts shown.
			if (SBSettings.getShowControlBarSetting() == false) {

				_isShowControls = false;
			} else {
				_onScreenCtrlHandler.ControlClickSync(true);
				_isShowControls = true;
			}

			// Passing false, false matches the call hideNumberPad uses to close the pad, so the
			// screen starts with the number pad closed.
			_onScreenCtrlHandler.ShowControls(false, false);
			updateGestureFlags();

			_changeVideoInput = new SBVideoInputChange(this, _parentView, this);
			_aspectRatioHandler = new SBAspectRatioHandler(this, _parentView);
			getOptionsBottomBarHandlers();

			String logEnabled = getPlayerEngineInstance().GetConfigParam(
					"android-streaming", "logging-enable", "content");

			// The stats overlay is added only when the config value parses to 1; a null value
			// skips it.
			if (logEnabled != null && 1 == Integer.parseInt(logEnabled)) {
				RelativeLayout lLayout;

				LayoutInflater lInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				lLayout = (RelativeLayout) lInflator.inflate(
						R.layout.saclogin, null);
				_textFrameForFrameRate = (TextView) lLayout
						.findViewById(R.id.labeldir);
				_parentView.addView(lLayout);

				_timerFrame = new SBUiTimer(this, false);
				_timerFrame.start(5000, 5000, true, FRAME_STATS_TIMER_EXP);

			}
		}
	}

	/*
	 * This method is is to get the Guide instance again without disconnecting
	 * the LiveTV/Stream
	 */
	private void displayGuideWithStreaming() {
		SlingAnalytics.incrementGuideButtonClickInStreamingScreen();
		Log.e(_TAG, "autoConnectGuideWithTV displayGuideWithStreaming");
		int iret;
		Log.d(_TAG, "onClick() : Options_btn_Guide ");
		if (_isShowAspect) {
			_aspectRatioHandler.SetVisibility(false);
			_isShowAspect = false;
		}

		if (_isShowVideoInput) {
			_changeVideoInput.SetVisibility(false);
			_isShowVideoInput = false;
		}

		if (_needToShowNoVideoSignal && _noVideoSignalView != null) {
			_noVideoSignalView.setVisibility(View.INVISIBLE);
		}


		SBPreferenceStore preferenceStore = getAppPreferenceStore();
		int lastConnectedBox = 0;
		iret = preferenceStore.getIntegerValue("last connected box",
				lastConnectedBox);
		// With no stored box (-1) the box number stays 0, and the EPG query still runs with it.
		if (-1 != iret) {
			lastConnectedBox = iret;
		}

		PlayerEngine playerEngine = getPlayerEngineInstance();
		StringBuffer szLineUpId = new StringBuffer();
		boolean a_IsEPGEnabled[] = new boolean[1];
		boolean a_IsFavSupported[] = new boolean[1];
		boolean a_IsEPGCountry[] = new boolean[1];
		Log.e(_TAG, "GetEPGParams lastConnectedBox = " + lastConnectedBox);
		int err = playerEngine.GetEPGParams(lastConnectedBox, a_IsEPGEnabled,
				a_IsFavSupported, szLineUpId, a_IsEPGCountry);

		// On the automatic path the flag is cleared first, so the guide opens at most once per
		// request, and only when the EPG data is usable; otherwise only the launch preference is
		// reset.
		if (SBNonStreaming._showGuideWithTV) {
			SBNonStreaming._showGuideWithTV = false;
			if (err >= 0 && a_IsEPGEnabled[0] && szLineUpId.length() != 0) {
				Log.e(_TAG, "autoConnectGuideWithTV displayGuideWithStreaming shwoing..");
				SlingAnalytics.MainBarRemoteControlsPressed(1);
				// The guide manager is created once per opening and learns whether the DVR key is
				// present; the same answer is stored as "DVR CAPABALITY" 0 or 1.
				if (_epgManager == null) {
					_epgManager = new SBEPGManager(_context, _parentView, true,
							_epgListener);
					_epgManager.initializeUI();
					boolean isDVRPresent = _onScreenCtrlHandler
							.isDVRKeyPresent();
					SBLogger.LOGString("SBStreamingScreen", "isDVRPresent = "
							+ isDVRPresent);
					_epgManager.setDVREnabled(isDVRPresent);

					if (isDVRPresent == false) {
						preferenceStore.setIntegerValue("DVR CAPABALITY", 0);
					} else {
						preferenceStore.setIntegerValue("DVR CAPABALITY", 1);
					}
				}
				_epgManager.setEpgViewVisibility(true);
				_isEPGViewShown = true;
			} else {
				Log.e(_TAG, "Non EPG Country, so resetting Launch Preference to KAutoConnectTV");
				preferenceStore.setIntegerValue("Launch Preference", 1);
				preferenceStore.saveAll();
			}
		} else {
			// On the manual path the guide always opens, and an unusable EPG only resets "Launch
			// Preference" to 1.
			if (err >= 0 && a_IsEPGEnabled[0] && szLineUpId.length() != 0) {

			} else {
				Log.e(_TAG, "Non EPG Country, so resetting Launch Preference to KAutoConnectTV");
				preferenceStore.setIntegerValue("Launch Preference", 1);
				preferenceStore.saveAll();
			}

			if (_epgManager == null) {
				_epgManager = new SBEPGManager(_context, _parentView, true,
						_epgListener);
				_epgManager.initializeUI();
				boolean isDVRPresent = _onScreenCtrlHandler.isDVRKeyPresent();
				SBLogger.LOGString("SBStreamingScreen", "isDVRPresent = "
						+ isDVRPresent);
				_epgManager.setDVREnabled(isDVRPresent);

				if (isDVRPresent == false) {
					preferenceStore.setIntegerValue("DVR CAPABALITY", 0);
				} else {
					preferenceStore.setIntegerValue("DVR CAPABALITY", 1);
				}
			}
			_epgManager.setEpgViewVisibility(true);
			_isEPGViewShown = true;
		}
	}

	/**
	 * Hands each buffered engine event to handleSPEKEvent in list order, then clears the list so
	 * that the same events cannot be replayed a second time.
	 */
	private void getAndProcessBufferedEvents() {
		LinkedList<OnPlayerEvent> eventList = SlingPlayerApplication
				.GetEventList();
		if (eventList == null) {
			SBLogger.LOGString_Error(_TAG, "Get of event list has failed");
			return;
		}
		Iterator<OnPlayerEvent> eventListItr = eventList.iterator();
		if (eventListItr == null) {
			SBLogger.LOGString_Error(_TAG,
					"Get of event list iterator has failed");
			return;
		}
		while (eventListItr.hasNext()) {
			OnPlayerEvent playerEvent = eventListItr.next();
			handleSPEKEvent(playerEvent);
		}
		eventList.clear();
	}

	/**
	 * Channel gestures depend on the box's channel-up command, looked up by the function name
	 * "F_CHUP"; the setting flags are read only when that command exists.
	 */
	void updateGestureFlags() {
		String chStringUPFunc = "F_CHUP";
		PlayerEngine playerEngine = getPlayerEngineInstance();
		tsRemoteCmd a_remoteCmd = new tsRemoteCmd();
		playerEngine.GetRemoteCommandbyFuncName(chStringUPFunc, a_remoteCmd);
		String command = a_remoteCmd.getCommand();

		/*
		 * A non-empty command means channel up/down is supported, so the
		 * gestures can change the channel.
		 */
		if (command != null && (command.length() > 0)) {
			_gestureAllowed = true;
		} else {
			_gestureAllowed = false;
		}

		if (_gestureAllowed) {
			int val = 1;
			SBPreferenceStore lStore = SlingPlayerApplication.GetInstance()
					.GetPreferenceStore();

			// to initialize the settings here

			lStore.initializePreferenceStore(true);

			// -1 means the setting is not stored, so the default of 1 (enabled) applies. For
			// example, a stored 0 leaves _gestureChannelUpDownAllowed as it was.
			int retval = lStore.getIntegerValue(
					"Channel up/down gesture setting", val);
			if (-1 != retval) {
				val = retval;
			}
			if (1 == val) { // Enabled by default
				_gestureChannelUpDownAllowed = true;
			}

			val = 1;
			retval = lStore.getIntegerValue("RecentsGesture", val);
			if (-1 != retval) {
				val = retval;
			}

			if (1 == val) { // Enabled by default
				_gestureRecentsAllowed = true;
			}
		}

		return;
	}

	/**
	 * Showing inflates the progress overlay into the parent only if none exists; hiding removes it
	 * and sets the field to null, so the next show inflates a fresh one.
	 */
	private void toggleProgressView(boolean aIsShow) {
		if (aIsShow) {
			if (_progressView == null) {
				LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				lInflater.inflate(R.layout.progressview, _parentView);
				_progressView = (RelativeLayout) findViewById(R.id.progressroot);

			}

		} else {
			if (_progressView != null) {
				_parentView.removeView(_progressView);
				_progressView = null;

			}
		}
	}

	private void toggleNoVideoSignalView(boolean aEnable) {
		// The flag is recorded even when the view is missing, so that panel-closing code can
		// restore the overlay correctly later.
		_needToShowNoVideoSignal = aEnable;
		if (_needToShowNoVideoSignal) {
			SBLogger.LOGString(_TAG, "toggleNoVideoSignalView  true++");
			if (_noVideoSignalView != null) {
				SBLogger.LOGString(_TAG,
						"toggleNoVideoSignalView  setting visiblity++");
				_noVideoSignalView.setVisibility(View.VISIBLE);
			}
		} else {
			SBLogger.LOGString(_TAG, "toggleNoVideoSignalView  false++");
			if (_noVideoSignalView != null) {
				SBLogger.LOGString(_TAG, "toggleNoVideoSignalView  hiding++");
				_noVideoSignalView.setVisibility(View.GONE);
			}
		}
	}

	private void toggleAudioOnlyView(boolean aIsShow) {
		if (aIsShow) {
			if (_audioOnlyView != null) {
				_audioOnlyView.setVisibility(View.VISIBLE);
			}

		} else {
			if (_audioOnlyView != null) {
				_audioOnlyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each case creates its timer lazily and passes its own id, which onExpired gets back; only
	 * the gesture timer is stopped before starting, so a new swipe restarts its period.
	 */
	private void startTimer(int lTimerType) {
		switch (lTimerType) {
		case SINGLE_TAP_TIMER_EXP:
			if (_singleTapTimer == null) {
				_singleTapTimer = new SBUiTimer(this, true);
			}
			_singleTapTimer.start(0, 1000, false, SINGLE_TAP_TIMER_EXP);
			break;

		case GESTURE_TIMER_EXP:
			if (_uiTimer == null) {
				_uiTimer = new SBUiTimer(this, true);
			}
			_uiTimer.stop();
			_uiTimer.start(0, 2000, false, GESTURE_TIMER_EXP);
			break;

		case BANDWIDTH_NOTIF_TIMER_EXP:

			if (_bitrateNotifTimer == null) {
				_bitrateNotifTimer = new SBUiTimer(this, true);
			}
			_bitrateNotifTimer.start(0, 10000, false, BANDWIDTH_NOTIF_TIMER_EXP);

			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SBLogger.LOGString(_TAG, "onKeyDown++");
		boolean retval = true;

		if (KeyEvent.KEYCODE_MENU == keyCode) {
			SlingAnalytics.SetAction(4, "");
		}

		if (KeyEvent.KEYCODE_BACK == keyCode) {

			if (_isShowAspect == true) {
				_aspectRatioHandler.SetVisibility(false);
				_isShowAspect = false;

			}

			else if (SBStreamingScreenConstants.mNeedToShownumberPad == false) {
				SBStreamingScreenConstants.mNeedToShownumberPad = true;
				hideControls();
				_onScreenCtrlHandler.ShowControls(false, false);
				_changeVideoInput.SetVisibility(false);
			}

			else if (_needToShowDevicesPopup == false) {
				_needToShowDevicesPopup = true;
				hideControls();
				_onScreenCtrlHandler.ShowControls(false, false);
				_changeVideoInput.SetVisibility(false);
			} else if (_isShowVideoInput == true) {
				_changeVideoInput.SetVisibility(false);
				_isShowVideoInput = false;

				if (_needToShowNoVideoSignal && _noVideoSignalView != null) {
					_noVideoSignalView.setVisibility(View.VISIBLE);
				}

			} else if (_isEPGViewShown == true) {
				// The guide manager is released on close, and displayGuideWithStreaming builds a
				// new one on the next open.
				_epgManager.setEpgViewVisibility(false);
				_epgManager.clearAllEPGResources();
				_epgManager = null;
				hideControls();
				_isEPGViewShown = false;

				if (_needToShowNoVideoSignal && _noVideoSignalView != null) {
					_noVideoSignalView.setVisibility(View.VISIBLE);
				}

			} else if (_isShowControls) {
				SlingAnalytics.SetDisconnectMethod(3);
				SlingAnalytics.DoDisconnectTimeReporting(this);
				stopPlayBack();
			} else {
				SBStreamingSession streamingSession = SBStreamingSession
						.GetStreamingSessionInstance();
				if (!streamingSession.isSwitchingStreamMode()) {
					showControls();
					_isShowControls = true;
				} else {
					SlingAnalytics.SetDisconnectMethod(3);
					SlingAnalytics.DoDisconnectTimeReporting(this);
					stopPlayBack();
				}
			}
		} else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
			// the search key is consumed
		}

		else {
			// The menu key is counted for analytics above and then also reaches the base class
			// here; search is consumed by returning true.
			SBLogger.LOGString(_TAG, "onKeyDown-- Key code is " + keyCode);
			retval = super.onKeyDown(keyCode, event);
		}

		return retval;
	}

	/**
	 * hideControls asks for the low-profile system UI, so this fires when the bars come back and
	 * restores the controls, closing the remote, the pad and the input popup first.
	 */
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		/*
		 * The system bars became visible again, so bring back the on-screen
		 * controls unless the stream mode is being switched.
		 */
		SBStreamingSession streamingSession = SBStreamingSession
				.GetStreamingSessionInstance();
		if ((visibility == View.SYSTEM_UI_FLAG_VISIBLE && !streamingSession
				.isSwitchingStreamMode())) {
			hideRemote();
			hideNumberPad();
			hideSourcesOption();
			showControls();
			_isShowControls = true;

		}

	}

	/**
	 * stopPlayBack does nothing here if onPause already ran it; the sound pool is released last.
	 */
	protected void onDestroy() {
		if (isFinishing() == false) {
			SBLogger.LOGString(_TAG, "Got Destroyed by system");
		}

		SBCustomBitmapView.clearBitmapView();
		stopPlayBack();
		if (_soundPool != null)
			_soundPool.release();

		SBLogger.LOGString(_TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Tears down the guide and the skinned remote. Because clearRemote also drops the skin engine,
	 * remote messages and drag events are ignored afterwards.
	 */
	protected void onStop() {
		SBLogger.LOGString(_TAG, "onStop");
		if (_epgManager != null) {
			_epgManager.setEpgViewVisibility(false);
			_epgManager.clearAllEPGResources();
			_epgManager = null;
			_isEPGViewShown = false;
		}
		clearRemote();
		super.onStop();
	}

	protected void onResume() {
		SBSystemManager.SetBackLight(true);
		super.onResume();
	}

	/**
	 * Leaving the screen ends streaming. Setting _isPlayBackPaused makes the stop-complete event
	 * exit with 1004, and the backlight is released only when playback did not stop on an error.
	 */
	protected void onPause() {
		PlayerEngine playerEngine = getPlayerEngineInstance();
		SBLogger.LOGString(_TAG, "onPause InSoloed the stream here.");
		SlingAnalytics.SetDisconnectMethod(3);
		SlingAnalytics.DoDisconnectTimeReporting(this);
		stopPlayBack();

		playerEngine.MuteDevice(false);

		_isPlayBackPaused = true;
		SBLogger.LOGString(_TAG, "onPause");
		if (!_isPlayBackStopError) {
			SBSystemManager.ReleaseBackLight();
		}
		super.onPause();
	}

	/**
	 * Teardown that is safe to call repeatedly. It saves recent channels, exits the command queue
	 * so the worker's next getElement returns null, stops the timers, cleans up the toast, stops
	 * the session, stores the current remote tab, and clears the application's buffered event list
	 * so that a later screen does not replay them.
	 */
	public void stopPlayBack() {

		if (!_isPlayBackStopped) {

			SBRecentChannels.SetAllRecentChannelsToDB(this);

			_sbWaitableRemoteCmdsQueue.ExitQueue();

			if (_uiTimer != null) {
				_uiTimer.stop();
				_uiTimer = null;
			}

			if (_singleTapTimer != null) // destroy the single tap timer
			{
				_singleTapTimer.stop();
				_singleTapTimer = null;
			}
			if (_timerFrame != null) {
				_timerFrame.stop();
			}

			CustomToast.Cleanup();
			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();
			streamingSession.stopStreamingSession();

			if (_onScreenCtrlHandler != null) {
				int aTab = _onScreenCtrlHandler.GetCurrentTabType();
				SBSettings.setRemoteTabSetting(aTab);

			}

			SlingPlayerApplication.ClearList();
			_isPlayBackStopped = true;

		}

	}

	/**
	 * Finishes the activity with the given result code after unregistering from engine events;
	 * with no event handler it returns without finishing.
	 */
	void exitActivity(int iExitCode) {
		if (_spekEvntHandler == null) {
			return;
		}
		_spekEvntHandler.UnRegisterListener();
		setResult(iExitCode);
		finish();
	}

	/**
	 * Every touch on the video container goes to the gesture detector, and its result decides
	 * whether the touch is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return _gestureScanner.onTouchEvent(event);
	}

	/**
	 * Shows the recents overlay for a horizontal swipe and queues an explicit change to the recent
	 * channel in that direction; a_bRight is true for a left-to-right swipe.
	 */
	private void showRecentsGestureView(boolean a_bRight) {

		SBLogger.LOGString_Message(_TAG, "showRecentsGestureView++");
		if (_gestureRecentsAllowed == true) {

			SlingAnalytics.LeftOrRightGestures();
			SlingAnalytics.SetAction(6, "");

			// Swipes are ignored while the control bar is shown.
			if (_isShowControls == true) {
				SBLogger.LOGString_Message(_TAG,
						"its not streaming or remote is shown as of now.");
				return;
			}

			// If an overlay is still up from an earlier swipe it is reused as it is, whichever
			// layout it came from; both layouts use the same root and text ids.
			if (_gestureView == null) {

				LayoutInflater lInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				lInflator.inflate(R.layout.recentsgestureview, _parentView);
				_gestureView = (RelativeLayout) _parentView
						.findViewById(R.id.gestureroot);
				SBLogger.LOGString_Message(_TAG,
						"created and added the view again.");
			}

			TextView lViewTop = (TextView) _gestureView
					.findViewById(R.id.toptextbox);
			TextView lViewBottom = (TextView) _gestureView
					.findViewById(R.id.bottomtextbox);

			String channel = SBRecentChannels.GetRecentChannel(a_bRight);
			String isDVDPlayer = getAppPreferenceStore().getStringValue(
					"Last connected input type is DVD", null);
			// DVD inputs or disabled gestures show the not-supported text and send nothing.
			if ((isDVDPlayer != null && isDVDPlayer.equals("true"))
					|| (_gestureAllowed == false)
					|| (_gestureRecentsAllowed == false)) {
				lViewTop.setText("");
				lViewTop.setVisibility(View.GONE);
				lViewBottom.setText(R.string.Recents_Not_Supported);
				lViewBottom.setTextSize(13);

			} else if (channel != null) {
				lViewTop.setText(R.string.gesture_channel_txt);
				lViewBottom.setText(channel);

				tsRemoteCmd cmd = new tsRemoteCmd();
				cmd.SetCmdType(tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_ChannelChange_Explicit);
				cmd.SetCommand(channel);
				_sbWaitableRemoteCmdsQueue.add(cmd);

			} else {
				lViewTop.setText(R.string.Recents_Not_Added);
				lViewBottom.setText("");
			}
			// Restarting the gesture timer keeps the overlay up; onExpired removes it.
			startTimer(GESTURE_TIMER_EXP);
		}
	}

	/**
	 * Shows the channel overlay for a vertical swipe and queues a channel up or down command, but
	 * only while the engine is streaming and the control bar is hidden.
	 */
	private void showGestureView(boolean aIsCHannelUpGesture) {

		String isDVDPlayer = getAppPreferenceStore().getStringValue(
				"Last connected input type is DVD", null);
		SBLogger.LOGString_Message(_TAG, "showGestureView++");
		if (_gestureChannelUpDownAllowed) {

		
			SlingAnalytics.UpOrDownGesture();
			SlingAnalytics.SetAction(5, "");


			PlayerEngine playerEngine = getPlayerEngineInstance();
			if (playerEngine.IsStreaming() == false) {
				// skip processing, since not streaming
				SBLogger.LOGString_Message(_TAG,
						"its not streaming or remote is shown as of now.");
				return;
			}

			if (_isShowControls == true) {
				SBLogger.LOGString_Message(_TAG,
						"its not streaming or remote is shown as of now.");
				return;
			}

			if (_gestureView == null) {

				LayoutInflater lInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				lInflator.inflate(R.layout.updowngestureview, _parentView);
				_gestureView = (RelativeLayout) _parentView
						.findViewById(R.id.gestureroot);
				SBLogger.LOGString_Message(_TAG,
						"created and added the view again.");
			}

			TextView lView = (TextView) _gestureView
					.findViewById(R.id.toptextbox);

			if (aIsCHannelUpGesture == true) {
				// The not-supported text is shown for a DVD input or a box without channel-up
				// support.
				if ((isDVDPlayer != null && isDVDPlayer.equals("true"))
						|| (_gestureAllowed == false)
						|| (_gestureChannelUpDownAllowed == false)) {
					SBLogger.LOGString_Message("StreamingScreen ", "    Up  ++");
					lView.setText("");
					lView.setVisibility(View.GONE);
					lView = (TextView) _gestureView
							.findViewById(R.id.bottomtextbox);
					lView.setText(R.string.Channel_Up_Not_Supported);
					lView.setTextSize(13);
				} else {
					SBLogger.LOGString_Message("StreamingScreen ", "    Up  ++");
					addGestureUpAnalytics();
					lView.setText(R.string.gesture_channel_txt);
					lView = (TextView) _gestureView
							.findViewById(R.id.bottomtextbox);
					lView.setText(R.string.gesture_up_txt);

					tsRemoteCmd cmd = new tsRemoteCmd();
					cmd.SetCmdType(tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_ChannelUP);
					_sbWaitableRemoteCmdsQueue.add(cmd);
				}
			} else {
				if ((isDVDPlayer != null && isDVDPlayer.equals("true"))
						|| (_gestureAllowed == false)
						|| (_gestureChannelUpDownAllowed == false)) {
					SBLogger.LOGString_Message("StreamingScreen ",
							"    Down    ++");
					lView.setText("");
					lView.setVisibility(View.GONE);
					lView = (TextView) _gestureView
							.findViewById(R.id.bottomtextbox);
					lView.setText(R.string.Channel_Down_Not_Supported);
					lView.setTextSize(13);

				} else {

					SBLogger.LOGString_Message("StreamingScreen ",
							"    Down    ++");
					addGestureDownAnalytics();
					lView.setText(R.string.gesture_channel_txt);
					lView = (TextView) _gestureView
							.findViewById(R.id.bottomtextbox);
					lView.setText(R.string.gesture_down_txt);

					tsRemoteCmd cmd = new tsRemoteCmd();
					cmd.SetCmdType(tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_ChannelDown);
					_sbWaitableRemoteCmdsQueue.add(cmd);
				}
			}

			startTimer(GESTURE_TIMER_EXP);
		}
	}

	private void addGestureUpAnalytics() {
	}

	private void addGestureDownAnalytics() {
	}

	/**
	 * Returning true on the down event keeps the detector receiving the rest of the touch; without
	 * it no fling or tap would be reported.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Classifies a fling by its start and end points. Horizontal swipes are tested before vertical
	 * ones, and any exception is logged while the fling still counts as consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		SBLogger.LOGString_Message("StreamingScreen >> ", "onFling Xvelocity = "
						+ Math.abs(velocityX) + " Y Velocity ="
						+ Math.abs(velocityY) + "  e1.getX()=" + e1.getX()
						+ "  e2.getY()" + e2.getY());

		try {
			// For example, on a doubled display a swipe from (100, 500) to (100, 420) passes both
			// off-path checks (80 and 0 are under 800), fails both horizontal tests, then moves 80
			// up with a deviation of 0, under 70, and becomes a channel-up gesture if its vertical
			// velocity exceeds 10.
			if (SWIPE_MAX_OFF_PATH < Math.abs(e1.getY() - e2.getY())) {
				SBLogger.LOGString_Message("onFling >> ",
						"Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATHexited-");
				return false;
			}

			if (SWIPE_MAX_OFF_PATH < Math.abs(e1.getX() - e2.getX())) {
				SBLogger.LOGString_Message("onFling >> ",
						"Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATHexited-");
				return false;
			}

			// right to left swipe
			if (SWIPE_MIN_DISTANCE < e1.getX() - e2.getX()
					&& Math.abs(velocityX) > 10
					&& SWIPE_DEVIATION_THRESHOLD > Math.abs(e1.getY()
							- e2.getY())
					&& SBPlayerConfiguration.InitSBPlayerConfiguration()
							.HideRecentCommand() == false) {
				// A right-to-left swipe asks for the recent channel in the other direction,
				// passing false; both horizontal swipes are skipped when the player configuration
				// hides the recent command.
				showRecentsGestureView(false);
			}
			// left to right swipe
			else if (SWIPE_MIN_DISTANCE < e2.getX() - e1.getX()
					&& Math.abs(velocityX) > 10
					&& SWIPE_DEVIATION_THRESHOLD > Math.abs(e1.getY()
							- e2.getY())
					&& SBPlayerConfiguration.InitSBPlayerConfiguration()
							.HideRecentCommand() == false) {
				showRecentsGestureView(true);
			}
			// down to up swipe
			else if (SWIPE_MIN_DISTANCE < e1.getY() - e2.getY()
					&& Math.abs(velocityY) > 10
					&& SWIPE_DEVIATION_THRESHOLD > Math.abs(e1.getX()
							- e2.getX())) {
				showGestureView(true);
			}
			// up to down swipe
			else if (SWIPE_MIN_DISTANCE < e2.getY() - e1.getY()
					&& Math.abs(velocityY) > 10
					&& SWIPE_DEVIATION_THRESHOLD > Math.abs(e1.getX()
							- e2.getX())) {
				showGestureView(false);
			} else {
				Log.e(_TAG,
						"onFling doesnt match the UP/DOWN/RECENTS, try flinging again.");
			}
		} catch (Exception e) {
			// nothing
			Log.e(_TAG, "Exception in onFling" + e);
		}
		return true;
	}

	/**
	 * A tap toggles the control bar unless the input panel is open or a stream switch is running;
	 * every accepted tap also closes the remote, the pad and the input popup.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		SBLogger.LOGString_Message(_TAG, "onSingleTapUp++");
		if (_onScreenCtrlHandler == null) {
			return false;
		}

		if (MotionEvent.ACTION_UP == e.getAction()) {
			Log.e(_TAG, "_isSingleTapTimerExp: " + _isSingleTapTimerExp);
			Log.e(_TAG, "_isShowVideoInput: " + _isShowVideoInput);

			// Any tap dismisses a pending quality notification and forgets which dialog it would
			// have opened.
			if (_notificationForVideoQualityChange != null
					&& _notificationForVideoQualityChange.getVisibility() == View.VISIBLE) {
				_notificationForVideoQualityChange.setVisibility(View.GONE);
				_bandwidthBitrateDlg = 0;
			}

			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();
			if (!_isShowVideoInput && !streamingSession.isSwitchingStreamMode()) {
				SBLogger.LOGString_Message(_TAG,
						"onSingleTapUp++_isSingleTapTimerExp == true");
				if (_isShowAspect) {
					_aspectRatioHandler.SetVisibility(false);
					_isShowAspect = false;
				}

				_isShowControls = !_isShowControls;
				Log.e(_TAG, "_isShowControls: " + _isShowControls);
				if (_isShowControls) {
					// A tap while the remote is visible only hides the remote, and the bar stays
					// hidden.
					if (_remoteView != null
							&& _remoteView.getVisibility() == View.VISIBLE) {
						// the remote is on screen, so the controls stay hidden
						_isShowControls = false;
					} else {
						showControls();
					}
					hideRemote();
					hideNumberPad();
					hideSourcesOption();
				} else {
					hideControls();
					hideRemote();
					hideNumberPad();
					hideSourcesOption();
				}
				startTimer(SINGLE_TAP_TIMER_EXP);
				return true;
			}
			SBLogger.LOGString_Message(_TAG,
					"onSingleTapUp++_isSingleTapTimerExp != true");
		} else {
			SBLogger.LOGString_Message(_TAG,
					"onSingleTapUp e.getAction() != MotionEvent.ACTION_UP");
		}
		SBLogger.LOGString_Message(_TAG, "onSingleTapUp--");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void handleSPEKError(final int aError) {

	}

	/**
	 * Dispatches engine events by type: errors end the screen, operation completions drive start,
	 * stop, input change and remote refresh, async events toggle overlays and HLS handling, status
	 * changes drive the progress view, and guide and bitrate events go to their handlers.
	 */
	@Override
	public void handleSPEKEvent(final OnPlayerEvent lEvent) {

		if (eSESlingPlayerEventType.E_SE_Error == lEvent.GetEventType()) {
			SBLogger.LOGString_Message(_TAG,
					"Streaming OnError = " + lEvent.GetErrorCode());
			// For example, a user-disconnect or takeover error exits with 1002, and every other
			// error exits with 1003.
			int exitCode = 1003;
			if (eSEErrorCode.E_SE_Stream_Tv2_User_Disconnected == lEvent
					.GetErrorCode()) {
				exitCode = 1002;
			} else if (eSEErrorCode.E_SE_TakeOver == lEvent.GetErrorCode()) {
				exitCode = 1002;
			}

			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();
			// A null error code counts as unhandled, and the extended error code is passed to the
			// session instead.
			boolean handled = lEvent.GetErrorCode() != null && streamingSession.onSPEKError(lEvent
					.GetErrorCode().ordinal());
			if (!handled) {
				PlayerEngine playerEngine = getPlayerEngineInstance();
				int extErrorCode = playerEngine.GetExtendedErrorCode();
				streamingSession.onSPEKExtendedError(extErrorCode);
			}

			SlingAnalytics.DoDisconnectTimeReporting(this);
			// Playback is stopped before the error flag is set and the activity exits, so the
			// onPause that follows skips releasing the backlight.
			stopPlayBack();
			_isPlayBackStopError = true;
			exitActivity(exitCode);

		}

		else if (eSESlingPlayerEventType.E_SE_OperationComplete == lEvent
				.GetEventType()) {
			if (eSEOpCode.E_SE_Op_Start == lEvent.GetOperationStatusCode()) {

				if (eSEErrorCode.E_SE_Op_Success.GetErrorCode() == lEvent
						.GetOpErrorCode()) {

					// The first successful start builds the controls; later starts, as after a
					// stream switch, take the else branch instead.
					if (_onScreenCtrlHandler == null) {
						/*
						 * At first playback we create the entire view hierarchy
						 */

						createViewHierarchy();

						Bundle epg_bundle = getIntent().getExtras();

						if (epg_bundle != null) {

							int epg_bundle_type = epg_bundle
									.getInt("com.renvito.slingPlayer.Activities.epg_bundle_type");

							// An extra value of 1 opens the remote, loading it on first use; 0 and
							// any other value leave it closed.
							switch (epg_bundle_type) {

							case 0: {

								SBLogger.LOGString(_TAG, "Not Showing Remote");
								break;
							}
							case 1: {
								SBLogger.LOGString(_TAG, "Showing Remote");
								if (_remoteView == null)
									loadSkinEngine();
								else {
									showRemote();
								}

								break;
							}
							}
						}
					} else {
						/*
						 * We should come into this loop only when the start has
						 * been completed form the STOP
						 */
						PlayerEngine playerEngine = getPlayerEngineInstance();
						// A restart reinitialises the video input and tells the session that its
						// start has completed.
						playerEngine.InitializeVideoInput();
						SBStreamingSession streamingSession = SBStreamingSession
								.GetStreamingSessionInstance();
						streamingSession.onStartOperationComplete();
					}
				} else {
					SBLogger.LOGString_Message(_TAG, "Start Failed!");
					SBStreamingSession streamingSession = SBStreamingSession
							.GetStreamingSessionInstance();
					// Start failures are acted on only during a stream switch, where they exit
					// with 1005; others are only logged.
					if (streamingSession.isSwitchingStreamMode()) {
						SBLogger.LOGString_Message(
								_TAG,
								"Start Failed with "
										+ lEvent.GetOpErrorCode()
										+ " when switching to "
										+ streamingSession.getStreamMode());
						boolean handled = streamingSession.onSPEKError((int) lEvent
								.GetOpErrorCode());
						if (!handled) {
							PlayerEngine playerEngine = getPlayerEngineInstance();
							int extErrorCode = playerEngine
									.GetExtendedErrorCode();
							streamingSession.onSPEKExtendedError(extErrorCode);
						}
						SlingAnalytics.SendStats(false);

						exitActivity(1005);
					}
				}
			} else if (eSEOpCode.E_SE_Op_Stop == lEvent
					.GetOperationStatusCode()) {

				SBStreamingSession streamingSession = SBStreamingSession
						.GetStreamingSessionInstance();
				// When the session has no stream switch pending, the stop is final: stats are sent
				// and the screen exits with 1004 after a pause or 1001 otherwise.
				if (!streamingSession.onStopOperationComplete()) {
					SBLogger.LOGString_Message(_TAG,
							"****************Stop Completed*******************");
					SlingAnalytics.SendStats(false);
					if (_isPlayBackPaused) {
						exitActivity(1004);
					} else {
						exitActivity(1001);
					}
				} else {
					// While a switch is pending, a negative last start status counts as a failed
					// restart and ends the screen with 1005.
					int startError = streamingSession.LastStreamStartStatus();
					if (startError < 0) {
						PlayerEngine playerEngine = getPlayerEngineInstance();
						int extErrorCode = playerEngine.GetExtendedErrorCode();
						streamingSession.onSPEKExtendedError(extErrorCode);
						SlingAnalytics.DoDisconnectTimeReporting(this);
						stopPlayBack();
						exitActivity(1005);
					}
				}
			} else if (eSEOpCode.E_SE_Op_InputChange == lEvent
					.GetOperationStatusCode()
					&& (eSEErrorCode.E_SE_Op_Success.GetErrorCode() == lEvent
							.GetOpErrorCode())) {
				// A successful input change refreshes the controls, and the surface is switched
				// only when the HLS player really restarted.
				updateControlsOnInputChangeSPEKEvent();
				boolean success = SBStreamingSession
						.GetStreamingSessionInstance().restartHlsPlayer();
				if (success)
					_sbCustomBitmapView.switchSurface();
			} else if (eSEOpCode.E_SE_Op_InputChange == lEvent
					.GetOperationStatusCode()) {
				// A failed input change only closes the progress dialog.
				removeDialog(DIALOG_CHANGE_INPUT);
			} else if (eSEOpCode.E_SE_Op_UpdateBoxEdit == lEvent
					.GetOperationStatusCode()) {

				if (eSEErrorCode.E_SE_Op_Success.GetErrorCode() == lEvent
						.GetOpErrorCode()) {
					SBLogger.LOGString(_TAG,
							"E_SE_Op_Success== update box was success");

				} else {
					SBLogger.LOGString(_TAG,
							"E_SE_Op_Success== update box failed.");
				}
			} else if (eSEOpCode.E_SE_Op_ClientCaps == lEvent
					.GetOperationStatusCode()) {

				SBStreamingSession streamingSession = SBStreamingSession
						.GetStreamingSessionInstance();
				// The session's once flag means SetClientCaps is sent at most once per session.
				if (!streamingSession.get922WorkaroundOnce()) {
					streamingSession.set922WorkaroundOnce();
					PlayerEngine playerEngine = getPlayerEngineInstance();
					playerEngine.SetClientCaps();
				}
			} else if (eSEOpCode.E_SE_Op_ApplyEncodeParam == lEvent
					.GetOperationStatusCode()) {

				if (eSEErrorCode.E_SE_Op_Success.GetErrorCode() != lEvent
						.GetOpErrorCode()) {

					SBLogger.LOGString(_TAG,
							"E_SE_Op_ApplyEncodeParam Error = "
									+ lEvent.GetOpErrorCode());
				}

			}

			else if (eSEOpCode.E_SE_Op_RemoteDataRefresh == lEvent
					.GetOperationStatusCode()) {
				Log.v("SBStreamingScreen",
						"Remote Data is refreshed so refresh remote");
				// Refreshed remote data rebuilds the remote in place, and loading is reported
				// through remoteCntlMsgHandler.
				if (_skinEngine != null) {
					_skinEngine.registerOnControlClickListener(this);
					_skinEngine.resetRemote(_context);

					Runnable runnable = new Runnable() {
						public void run() {
							_skinEngine.loadRemote(_context,
									remoteCntlMsgHandler);
						}
					};
					new Thread(runnable).start();
				}
			}

		}

		else if (eSESlingPlayerEventType.E_SE_Async == lEvent.GetEventType()) {

			// Audio-only hides the no-signal view, and the lock events set or clear it; every
			// video-related case hides the audio-only view.
			if (eSEAsyncEvents.E_SE_Event_Audio_Only == lEvent.GetAsyncCode()) {
				toggleAudioOnlyView(true);
				toggleNoVideoSignalView(false);

			} else if (eSEAsyncEvents.E_SE_Event_Audio_Video == lEvent
					.GetAsyncCode()) {
				SBLogger.LOGString_Message(_TAG, "Event Audio / Video Mode");
				toggleAudioOnlyView(false);
			} else if (eSEAsyncEvents.E_SE_Event_Video_Lock_Abscent == lEvent
					.GetAsyncCode()) {
				SBLogger.LOGString_Message(_TAG, "Event Video_Lock_Abscent");
				toggleAudioOnlyView(false);
				toggleNoVideoSignalView(true);

			} else if (eSEAsyncEvents.E_SE_Event_Video_Lock_Present == lEvent
					.GetAsyncCode()) {
				SBLogger.LOGString_Message(_TAG, "Event Video_Lock_Present");
				toggleAudioOnlyView(false);
				toggleNoVideoSignalView(false);
			} else if (eSEAsyncEvents.E_SE_Event_Unsupported_SB_Model == lEvent
					.GetAsyncCode()) {
				SBLogger.LOGString_Message(_TAG,
						"UnSupported SB: Show Nag screen");

				SBPreferenceStore preferenceStore = getAppPreferenceStore();
				int DefPropValue = 0;
				preferenceStore.initializePreferenceStore(true);
				int retVal = preferenceStore.getIntegerValue("NagScreenCount",
						DefPropValue);
				if (retVal == -1)
					retVal = DefPropValue;

				// The nag screen shows when the stored count is 0 or a multiple of 10; for
				// example, counts 0 and 10 show it and 1 to 9 do not, and the count grows by one
				// for each event.
				if ((retVal == 0) || (retVal%10 == 0))
					new SBNagScreen(this, _parentView);
				retVal++;
				preferenceStore.setIntegerValue("NagScreenCount", retVal);
				preferenceStore.saveAll();
			} else if (eSEAsyncEvents.E_SE_Event_Unsupported_FW == lEvent
					.GetAsyncCode()) {
				SBLogger.LOGString_Message(_TAG,
						"UnSupported FW: Show New Firmware available");

				// Show Dialog saying new Firmware is available
				SBStreamingSession streamingSession = SBStreamingSession
						.GetStreamingSessionInstance();
				// Firmware too old disables HLS for this box in the session, whether or not the
				// dialog is shown.
				streamingSession.setHLSSupportForSB(false);
				if (_Shown_New_SB_Firmware != true) {
					_Shown_New_SB_Firmware = true;
					showDialog(DIALOG_NEW_FIRMWARE);
				}
			} else if (eSEAsyncEvents.E_SE_Event_FirstFrame_Rendering == lEvent
					.GetAsyncCode()) {
				SlingAnalytics.logTimeTakenTillPlay();
			} else if (eSEAsyncEvents.E_SE_Event_HTTP_StreamInfo == lEvent
					.GetAsyncCode()) {
				SBStreamingSession
						.GetStreamingSessionInstance().onHLSStreamEvent();
			} else if (eSEAsyncEvents.E_SE_Event_HLS_PlayerPreparing == lEvent
					.GetAsyncCode()) {
				// With the no-signal overlay up no progress view is shown, and the time to play is
				// logged at once with outcome 0.
				if (!_needToShowNoVideoSignal) {
					toggleProgressView(true);
				} else {
					SlingAnalytics.logTimeTakenTillPlay();
					PlayerEngine playerEngine = getPlayerEngineInstance();
					playerEngine.SetOutCome(0);
				}
			} else if (eSEAsyncEvents.E_SE_Event_HLS_PlayerPrepareComplete == lEvent
					.GetAsyncCode()) {
				// Prepare-complete logs the time and outcome only when preparing did not already
				// do so, and always removes the progress view.
				if (!_needToShowNoVideoSignal) {
					SlingAnalytics.logTimeTakenTillPlay();
					PlayerEngine playerEngine = getPlayerEngineInstance();
					playerEngine.SetOutCome(0);
				}
				toggleProgressView(false);
			} else if (eSEAsyncEvents.E_SE_Event_HLS_NotSupported == lEvent
					.GetAsyncCode()) {

				SBStreamingSession streamingSession = SBStreamingSession
						.GetStreamingSessionInstance();
				// When HLS is not supported outside a switch, the session is told; if it is
				// switching afterwards, the controls are hidden and progress is shown.
				if (!streamingSession.isSwitchingStreamMode())
					streamingSession.onHLSNotSupported();
				if (streamingSession.isSwitchingStreamMode()) {
					hideControls();
					hideNumberPad();
					hideSourcesOption();
					toggleProgressView(true);
				}
			} else if (eSEAsyncEvents.E_SE_Event_HLS_Player_VideoLagging == lEvent
					.GetAsyncCode()) {
				boolean success = SBStreamingSession
						.GetStreamingSessionInstance().restartHlsPlayer();
				if (success)
					_sbCustomBitmapView.switchSurface();
			}

		}

		else if (eSESlingPlayerEventType.E_SE_StatusChange == lEvent
				.GetEventType()) {
			// Optimizing shows the progress view with its own text; streaming removes it.
			if (eSESlingPlayerStatus.E_SE_Optimizing == lEvent
					.GetPlayerStatusCode()) {
				toggleProgressView(true);
				TextView progressText = (TextView) findViewById(R.id.progress_text);
				if (progressText != null) {
					progressText.setText(R.string.Optimizing);
				}
			} else if (eSESlingPlayerStatus.E_SE_Streaming == lEvent
					.GetPlayerStatusCode()) {
				toggleProgressView(false);

				SBStreamingSession streamingSession = SBStreamingSession
						.GetStreamingSessionInstance();
				// Only the first streaming event of a session switches the surface and applies any
				// pending input-change refresh.
				if (streamingSession.isFirstStreamingEvent()) {
					if (_switchStreamOnInputChange) {
						updateControlsOnInputChangeSPEKEvent();
					}
					_sbCustomBitmapView.switchSurface();
				}
			}
		}

		else if (eSEOpCode.E_SE_Op_UpdateBoxEdit == lEvent
				.GetOperationStatusCode()) {
			// Reached for an event of any type not matched above whose operation code is
			// UpdateBoxEdit; it only logs.
			if (eSEErrorCode.E_SE_Op_Success.GetErrorCode() == lEvent
					.GetOpErrorCode()) {
				SBLogger.LOGString("NonStreaming",
						"E_SE_Op_Success== update box was success 2");

			} else {
				SBLogger.LOGString("NonStreaming",
						"E_SE_Op_Success== update box failed. 2");
			}
		}

		else if (eSESlingPlayerEventType.E_SE_EPGInfo == lEvent.GetEventType()) {
			SBLogger.LOGString(_TAG, "handleSPEKEvent() : E_SE_EPGInfo");
			if (_epgManager != null) {
				// Operation code 0 delivers a chunk of guide data and 1 marks it complete; events
				// arriving while no guide is open are dropped.
				if (lEvent.GetOpErrorCode() == 0) {
					_epgManager.onEPGDataAvailable(lEvent);
				} else if (lEvent.GetOpErrorCode() == 1) {
					_epgManager.onEPGDataComplete(lEvent);
				}
			}
		} else if (eSESlingPlayerEventType.E_SE_GetChannels == lEvent
				.GetEventType()) {
			SBLogger.LOGString(_TAG, "handleSPEKEvent() : E_SE_GetChannels");
			if (_epgManager != null) {
				_epgManager.onGetChannels(lEvent);
			}
		} else if (eSESlingPlayerEventType.E_SE_FavChannelsUpdate == lEvent
				.GetEventType()) {
			SBLogger.LOGString(_TAG,
					"handleSPEKEvent() : E_SE_FavChannelsUpdate");
			if (_epgManager != null) {
				_epgManager.onFavoriteChannelsUpdate(lEvent);
			}
		}

		else if (eSESlingPlayerEventType.E_SE_BitRateVariation == lEvent
				.GetEventType()) {

			SBLogger.LOGString(_TAG,
					"handleSPEKEvent() : E_SE_BitRateVariation");

			// A good bitrate while on SQ suggests HQ, and a bad bitrate while on HQ suggests SQ;
			// both are skipped during a stream switch.
			if (eSEBitRateVariationState.EStateGood == lEvent
					.getBitRateVariationState()) {
				SBStreamingSession streamingSession = SBStreamingSession
						.GetStreamingSessionInstance();
				boolean isVideoQualtyHQ = streamingSession.isHQStream();
				SBLogger.LOGString(_TAG, "handleSPEKEvent() EStateGood: E_SE_BitRateVariation = "+isVideoQualtyHQ+":"+streamingSession.isSwitchingStreamMode());
				if (!isVideoQualtyHQ && !streamingSession.isSwitchingStreamMode()) {
					SBLogger.LOGString(_TAG,
							"handleSPEKEvent() : E_SE_BitRateVariation Good");
					showVideoQualityChangeNotification(DIALOG_BANDWIDTH_GOOD);
					SlingAnalytics.incrementSwitchFromSQToHQ();
				}
			} else if (eSEBitRateVariationState.EStateBad == lEvent
					.getBitRateVariationState()) {
				SBStreamingSession streamingSession = SBStreamingSession
						.GetStreamingSessionInstance();
				boolean isVideoQualtyHQ = streamingSession.isHQStream();
				SBLogger.LOGString(_TAG, "handleSPEKEvent() EStateBad : E_SE_BitRateVariation = "+isVideoQualtyHQ+":"+streamingSession.isSwitchingStreamMode());
				if (isVideoQualtyHQ && !streamingSession.isSwitchingStreamMode()) {
					SBLogger.LOGString(_TAG,
							"handleSPEKEvent() : E_SE_BitRateVariation Bad");
					showVideoQualityChangeNotification(DIALOG_BANDWIDTH_BAD);
					SlingAnalytics.incrementSwitchFromHQToSQ();
				}
			}
		}

		else {
			SBLogger.LOGString("NonStreaming",
					"did not handle 4" + lEvent.GetOpErrorCode());
		}

	}

	/**
	 * Rebuilds the screen for the new video input: the dialog and panel are closed, recents and
	 * the DVD flag are reloaded, the guide and remote buttons are rechecked, the on-screen
	 * controls are recreated hidden, gesture flags are refreshed and the remote is reloaded in the
	 * background.
	 */
	private void updateControlsOnInputChangeSPEKEvent() {
		removeDialog(DIALOG_CHANGE_INPUT);

		_changeVideoInput.SetVisibility(false);
		_isShowVideoInput = false;

		SBRecentChannels.GetAllRecentChannelsFromDBToCache(this);

		// The gestures and the guide read whether the new input is a DVD.
		SBNonStreaming.storeInputIsDVD(getPlayerEngineInstance(), getAppPreferenceStore());
		showOrHideGuideOption();
		showOrHideRemoteNumberPadAndGuide();
		_onScreenCtrlHandler.ResetAllTabs();

		_onScreenCtrlHandler = null;
		// The recreated handler passes false where the first creation passes true.
		_onScreenCtrlHandler = new SBOnScreenControlsHandler(this,
				_parentView, this, false);

		_onScreenCtrlHandler.ShowControls(false, false);
		hideControls();
		updateGestureFlags();

		if (_needToShowNoVideoSignal)
			_noVideoSignalView.setVisibility(View.VISIBLE);
		SBLogger.LOGString_Message(_TAG, "Input change completed");

		if (_skinEngine != null) {
			_skinEngine.registerOnControlClickListener(this);
			_skinEngine.resetRemote(_context);

			Runnable runnable = new Runnable() {
				public void run() {
					_skinEngine.loadRemote(_context, remoteCntlMsgHandler);
				}
			};
			new Thread(runnable).start();
			_switchStreamOnInputChange = false;
		}
	}

	/**
	 * Closes the devices popup and marks it closed, so the next Devices click opens it.
	 */
	private void hideSourcesOption() {
		if (_changeVideoInput != null) {
			_changeVideoInput.SetVisibility(false);
		}
		_needToShowDevicesPopup = true;
	}

	/**
	 * The pad flag is inverted: false means the pad is open. The close is skipped when the
	 * controls handler does not exist yet.
	 */
	private void hideNumberPad() {
		if (SBStreamingScreenConstants.mNeedToShownumberPad != true) {
			if (_onScreenCtrlHandler != null) {
				_onScreenCtrlHandler.ShowControls(false, false);
				SBStreamingScreenConstants.mNeedToShownumberPad = true;
			}
		}
	}

	private void hideRemote() {
		if (_remoteView != null && _remoteView.getVisibility() == View.VISIBLE) {
			_remoteView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the remote only when it exists and is INVISIBLE, after closing the bar, the pad and
	 * the popup.
	 */
	private void showRemote() {
		if (_remoteView != null && View.INVISIBLE == _remoteView.getVisibility()) {
			hideControls();
			hideNumberPad();
			hideSourcesOption();
			SlingAnalytics.SetAction(2, "");
			_remoteView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Every dialog first closes the bar, the popup and the pad. An id not listed returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		hideControls();
		hideSourcesOption();
		hideNumberPad();
		Dialog dialog = null;
		if (DIALOG_CHANGE_INPUT == id) {
			// Recent channels are saved before the input changes, because the change reloads them
			// for the new input.
			SBRecentChannels.SetAllRecentChannelsToDB(this);
			ProgressDialog pDialog;
			pDialog = new ProgressDialog(this);
			pDialog.setTitle(R.string.input_change_dlg_txt);
			pDialog.setMessage(_connectedInput + "..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			dialog = pDialog;
		} else if (DIALOG_LEGACY_NAVIGATION == id) {
			dialog = new SBMessageDialogBox(this,
					R.string.Conflict_Title,
					R.string.legacy_navigation_text, this,
					DIALOG_LEGACY_NAVIGATION);
		} else if (DIALOG_NEW_FIRMWARE == id) {
			dialog = new SBMessageDialogBox(this,
					R.string.Conflict_Title,
					R.string.New_Firmware, this,
					DIALOG_NEW_FIRMWARE);
		}

		else if (DIALOG_LINE_UP_ID_NOT_SET == id) {
			dialog = new SBMessageDialogBox(this,
					R.string.line_up_id_not_set_title,
					R.string.line_up_id_not_set_text, this,
					DIALOG_LINE_UP_ID_NOT_SET);
		}

		else if (DIALOG_BANDWIDTH_GOOD == id) {
			dialog = new SBMessageDialogBox(this,
					R.string.bandwidth_title, R.string.bandwidth_good_text,
					this, DIALOG_BANDWIDTH_GOOD);
		}

		else if (DIALOG_BANDWIDTH_BAD == id) {
			dialog = new SBMessageDialogBox(this,
					R.string.bandwidth_title, R.string.bandwidth_bad_text,
					this, DIALOG_BANDWIDTH_BAD);
		}

		return dialog;
	}

	/**
	 * Starts a video input change and shows a progress dialog that cannot be cancelled. On an HQ
	 * stream, moving to an input that supports dot switches HTTP to TCP, and moving to one without
	 * it switches TCP to HTTP; either switch sets the flag read on the first streaming event.
	 */
	@Override
	public void selectedInputIndex(int iIndex, String InputName) {
		PlayerEngine playerEngine = getPlayerEngineInstance();
		if (playerEngine != null) {
			playerEngine.ChangeVideoInput(iIndex);
			boolean isDot = playerEngine.IsDotSupported(iIndex);
			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();
			if (streamingSession.isHQStream()
					&& teStreamMode.eStreamModeAppleHTTP == streamingSession
							.getStreamMode() && isDot) {

				streamingSession.switchStreamMode(teStreamMode.eStreamModeTCP);
				_switchStreamOnInputChange = true;
			}
			if (streamingSession.isHQStream()
					&& teStreamMode.eStreamModeTCP == streamingSession
							.getStreamMode() && !isDot) {

				streamingSession
						.switchStreamMode(teStreamMode.eStreamModeAppleHTTP);
				_switchStreamOnInputChange = true;
			}

			_connectedInput = InputName;
			Log.e("InputChanging to" + _connectedInput + "...", "Started");

			SlingPlayerApplication.GetInstance().clearDir(
					"/data/data/com.renvito.slingPlayer/app_cache/SpecificSpr/");

			showDialog(DIALOG_CHANGE_INPUT);
		}
	}

	@Override
	public void onExpired(int aTimerData) {

		switch (aTimerData) {
		case GESTURE_TIMER_EXP:

			if (_uiTimer != null) {
				_uiTimer.stop();

			}

			// The gesture overlay is removed and set to null, so the next swipe inflates a new
			// one.
			_parentView.removeView(_gestureView);
			_gestureView = null;
			SBLogger.LOGString_Message(_TAG, "Removed the gesture view");
		

			break;

		case BANDWIDTH_NOTIF_TIMER_EXP:
			if (_bitrateNotifTimer != null) {
				_bitrateNotifTimer.stop();
			}

			if (_notificationForVideoQualityChange != null
					&& _notificationForVideoQualityChange.getVisibility() == View.VISIBLE) {
				_notificationForVideoQualityChange.setVisibility(View.GONE);
				_bandwidthBitrateDlg = 0;
			}

			break;
		case SINGLE_TAP_TIMER_EXP:

			if (_singleTapTimer != null) {
				_singleTapTimer.stop();
			}

			_isSingleTapTimerExp = true;
			// After the single-tap timer expires, control click sync is enabled again.
			_onScreenCtrlHandler.ControlClickSync(true);

			break;

		case FRAME_STATS_TIMER_EXP: {
			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();
			String stats = streamingSession.getStats();
			if (stats != null) {
				_textFrameForFrameRate.setText(stats);
			}
		}
			break;

		default:
			break;

		}
	}

	@Override
	public void channelEntered(String aChannelString) {
		Log.e(_TAG, "channel entered: " + aChannelString);
		tsRemoteCmd cmd = new tsRemoteCmd();
		cmd.SetCmdType(tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_ChannelChange_Explicit);
		cmd.SetCommand(aChannelString);
		_sbWaitableRemoteCmdsQueue.add(cmd);

		if (_gestureAllowed) {
			SBRecentChannels.AddRecentChannel(aChannelString);
		}
		hideNumberPad();
		hideControls();

	}

	@Override
	public void dialogDismissed(int aDialogId) {
		if (DIALOG_LINE_UP_ID_NOT_SET == aDialogId) {
			if (_epgManager != null) {
				_epgManager.setEpgViewVisibility(false);
				_epgManager.clearAllEPGResources();
				_epgManager = null;
				_isEPGViewShown = false;
			}
		} else if ((DIALOG_BANDWIDTH_BAD == aDialogId)
				|| (DIALOG_BANDWIDTH_GOOD == aDialogId)) {
			_hqSqSwitchDialogCount++;
			_bandwidthBitrateDlg = 0;
			if (_isShowControls != true)
				showControls();
		}

	}

	@Override
	public void reconnectWithNewPass(int aDialogId, String aData) {

	}

	// On screen controls and animations
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.Options_btn_Guide: {
			SlingAnalytics.SetAction(1, "");
			displayGuideWithStreaming();
			break;
		}

		case R.id.streaming_full_screen_top_left_bar: {
			_notificationForVideoQualityChange.setVisibility(View.GONE);
			// Opens the bandwidth dialog recorded when the notification bar was shown.
			showDialog(_bandwidthBitrateDlg);
			break;
		}

		case R.id.Options_btn_number_Pad: {
			Log.e(_TAG, "Options_btn_number_Pad: "+SBStreamingScreenConstants.mNeedToShownumberPad);

			if (_remoteView != null && _remoteView.getVisibility() == View.VISIBLE) {
				hideRemote();
			}
			// A true flag means the pad is closed, so the click opens it and closes the input
			// popup; otherwise it closes the pad.
			if (SBStreamingScreenConstants.mNeedToShownumberPad == true) {
				SlingAnalytics.SetAction(7, "");
				hideSourcesOption();

				_onScreenCtrlHandler.ShowControls(true, true);
				SBStreamingScreenConstants.mNeedToShownumberPad = false;

			} else {
				_onScreenCtrlHandler.ShowControls(false, false);
				SBStreamingScreenConstants.mNeedToShownumberPad = true;
			}
			break;
		}
		case R.id.Options_btn_Remote_id: {
			SlingAnalytics.incrementSkinnedRemoteClickInStreamingScreen();
			hideControls();
			hideNumberPad();
			hideSourcesOption();
			// The first click creates and loads the remote, and later clicks toggle its
			// visibility.
			if (_remoteView == null) {
				SlingAnalytics.SetAction(2, "");
				loadSkinEngine();
			} else {
				if (View.INVISIBLE == _remoteView.getVisibility()) {
					showRemote();
				} else {
					hideRemote();
				}
			}
			break;
		}

		case R.id.Options_btn_Quality:
		case R.id.Options_btn_Quality_HQ: {
			_notificationForVideoQualityChange.setVisibility(View.GONE);
			_bandwidthBitrateDlg = 0;
			hideControls();
			hideNumberPad();
			hideSourcesOption();
			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();
			boolean isVideoQualtyHQ = streamingSession.isHQStream();
			// The quality is toggled only when a change is available and no switch is running. If
			// a switch is running afterwards, progress is shown with text chosen from the quality
			// before the click, so an HQ stream shows the HQ-to-SQ text.
			if (streamingSession.isQualityChangeAvailable()) {
				if (!streamingSession.isSwitchingStreamMode()) {
					streamingSession.setVideoQuality(!isVideoQualtyHQ);
				}
				if (streamingSession.isSwitchingStreamMode()) {
					toggleProgressView(true);
					TextView progressText = (TextView) findViewById(R.id.progress_text);
					if (progressText != null) {
						if (isVideoQualtyHQ)
							progressText.setText(R.string.hq_to_sq_switch);
						else
							progressText.setText(R.string.sq_to_hq_switch);
					}
				}
			}
			break;
		}

		case R.id.Options_btn_Aspect:
		case R.id.Options_btn_Aspect_Selected: {

			/*
			 * To close Video Input option
			 */
			if (_isShowVideoInput) {
				_changeVideoInput.SetVisibility(false);
				_isShowVideoInput = false;
			}

			if (_needToShowNoVideoSignal && _noVideoSignalView != null) {
				_noVideoSignalView.setVisibility(View.VISIBLE);
			}

			// To show/hide the Aspect View
			_isShowAspect = true;
			// toggle display mode
			teDisplayMode displayMode = SBCustomBitmapView.toggleAspectMode();

			// Auto mode shows the plain aspect button, and any other mode shows the selected one.
			if (teDisplayMode.eAutoMode != displayMode) {
				_aspectButtonClicked.setVisibility(View.VISIBLE);
				_aspectRatioOption.setVisibility(View.GONE);
			} else {
				_aspectButtonClicked.setVisibility(View.GONE);
				_aspectRatioOption.setVisibility(View.VISIBLE);
			}

			// The new mode's ordinal is saved as "AspectRatio".
			SBPreferenceStore preferenceStore = getAppPreferenceStore();
			preferenceStore.setIntegerValue("AspectRatio",
					displayMode.ordinal());
			preferenceStore.saveAll();
			break;
		}
		case R.id.Options_btn_Zoom:
		case R.id.Options_btn_Zoom_Out: {
			// Any mode other than wide shows the zoom-out button, and wide shows zoom-in.
			if (teZoomMode.eZoomWide != SBCustomBitmapView.toggleZoomMode()) {
				_zoomOption.setText(R.string.zoom_out);
				_zoomOption.setVisibility(View.GONE);
				_zoomOutOption.setVisibility(View.VISIBLE);
			} else {
				_zoomOption.setText(R.string.zoom_in);
				_zoomOption.setVisibility(View.VISIBLE);
				_zoomOutOption.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.Options_btn_Devices: {
			if (_isShowAspect == true) {
				_isShowAspect = false;
			}
			Log.e(_TAG, "Options_btn_Devices: "+_needToShowDevicesPopup);
			if (_needToShowDevicesPopup == true) {
				hideNumberPad();
				_changeVideoInput.SetVisibility(true);
				_needToShowDevicesPopup = false;
			} else {
				hideSourcesOption();
			}
			break;
		}
		case R.id.Options_btn_Disconnect: {
			// Disconnect stops playback, and the activity exits later from the stop-complete
			// branch of handleSPEKEvent.
			hideControls();
			SlingAnalytics.SetDisconnectMethod(3);
			SlingAnalytics.DoDisconnectTimeReporting(this);
			stopPlayBack();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Shows at most one quality notification at a time, while fewer than 5 bandwidth dialogs have
	 * been dismissed; once that count is reached, bitrate monitoring is stopped instead.
	 */
	private void showVideoQualityChangeNotification(
			final int bandwidthBitrateDlg) {
		SBLogger.LOGString(_TAG,
				"handleSPEKEvent() : E_SE_BitRateVariation showVideoQualityChangeNotification() = "
						+ _hqSqSwitchDialogCount);
		if (_hqSqSwitchDialogCount < 5) {
			if (_notificationForVideoQualityChange != null
					&& _notificationForVideoQualityChange.getVisibility() != View.VISIBLE
					&& _bandwidthBitrateDlg == 0) {

				_notificationForVideoQualityChange.setVisibility(View.VISIBLE);
				_bandwidthBitrateDlg = bandwidthBitrateDlg;
				startTimer(BANDWIDTH_NOTIF_TIMER_EXP);

			}
		}

		else {
			SBStreamingSession streamingSession = SBStreamingSession
					.GetStreamingSessionInstance();
			streamingSession.stopBitrateMonitoring();
		}
	}

	/**
	 * Creates the remote view and attaches it to the parent, sized to twice the remote width and
	 * placed at the right edge. A drag on the parent repositions it, and its controls load on a
	 * background thread that reports through remoteCntlMsgHandler.
	 */
	private void loadSkinEngine() {
		if (_skinEngine != null) { // create the remote view and load its controls

			hideControls();
			hideNumberPad();
			hideSourcesOption();
			_skinEngine.registerOnControlClickListener(this);

			_remoteView = _skinEngine.createView(_context);

			if (_remoteView != null) {

				_parentView.setOnDragListener(new OnDragListener() {
					@Override
					public boolean onDrag(View v, DragEvent event) {
						// Drag events are ignored once the skin engine or the remote view is gone.
						if (_skinEngine == null)
							return true;

						final int action = event.getAction();

						if (_remoteView == null)
							return true;

						switch (action) {

						case DragEvent.ACTION_DRAG_STARTED: {
							_remoteView.setVisibility(View.INVISIBLE);
							break;
						}

						case DragEvent.ACTION_DROP: {
							Log.d(_TAG, "ACTION_DROP");
							// The drop x is shifted left by half the remote width with integer
							// division; for example, a drop at 640 with a width of 301 asks
							// alignRemote for 490.
							float x = event.getX() - _skinEngine._remoteWidth
									/ 2; // center the remote on the drop point
							alignRemote(x);
							_skinEngine.applyLastScale();
							break;
						}

						case DragEvent.ACTION_DRAG_ENDED: {
							_remoteView.setVisibility(View.VISIBLE);
							break;
						}
						}
						// ignore the drag while the remote is still loading
						return (!_skinEngine.isRemoteLoading());
					}
				});
				// For example, a remote width of 300 gives a 600-pixel frame, and on a 1280-pixel
				// display the remote starts at 680, flush with the right edge.
				int width = (int) (_skinEngine._remoteWidth * 2.0f); // twice
																				// the
																				// remote
																				// width
				int display_width = _context.getResources().getDisplayMetrics().widthPixels; // full
																								// width
																								// of
																								// the
																								// screen
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, RelativeLayout.LayoutParams.MATCH_PARENT);
				_remotePosition = display_width - width; // keep remote inside
															// screen
				params.leftMargin = _remotePosition;
				_remoteView.setLayoutParams(params);

				// A transparent full-screen layout is added to the parent just before the remote
				// view.
				RelativeLayout dummy = new RelativeLayout(
						getApplicationContext());
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				dummy.setLayoutParams(params1);
				dummy.setBackgroundColor(0x00000000);
				_parentView.addView(dummy);
				_parentView.addView(_remoteView);

				_skinEngine.setPivotX(_skinEngine._remoteWidth); // origin of
																	// scale
																	// for
																	// animation

				Runnable runnable = new Runnable() {
					public void run() {
						_skinEngine.loadRemote(_context, remoteCntlMsgHandler);
					}
				};
				new Thread(runnable).start();
			}
		}
	}

	/**
	 * Places the double-width frame so it fits on screen, shifting the inner column when the frame
	 * is clamped, so the visible remote stays near x. For example, with a width of 300 on a 1280
	 * display, x of 900 gives a frame at 680, an offset of 220 and a stored position of 900; x of
	 * -50 gives a frame at 0 with no offset.
	 */
	private void alignRemote(float x) {

		float xPos = x;
		int width = (int) (_skinEngine._remoteWidth * 2.0f); // twice the
																// remote width
		int display_width = _context.getResources().getDisplayMetrics().widthPixels; // full
																					// width
																					// of
																					// the
																					// screen
		View child = _remoteView.findViewById(R.id.myscrollview); // locate desired
																// view

		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		int offset = 0;

		if (width + xPos > display_width) // check if overflowing from right side
		{
			xPos = display_width - width; // keep remote inside frame
			offset = (int) (x - xPos);
			// The offset is capped at the remote width, so the column never moves past the right
			// half of the frame.
			offset = Math.min(offset, _skinEngine._remoteWidth);
			childParams.leftMargin = offset;
		} else if (xPos < 0) // check if overflowing from left side
		{
			xPos = 0.0f; // keep remote inside frame
		}

		// The scale pivot follows the column's offset.
		_skinEngine.setPivotX(offset);
		child.setLayoutParams(childParams);

		child = _remoteView.findViewById(R.id.frame_container); // locate desired
																// view
		childParams = new FrameLayout.LayoutParams(
				_skinEngine._remoteWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		child.setLayoutParams(childParams);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, RelativeLayout.LayoutParams.MATCH_PARENT);
		_remotePosition = (int) xPos + offset;
		params.leftMargin = (int) xPos;
		_remoteView.setLayoutParams(params);

		if (child.getVisibility() != View.VISIBLE)
			child.setVisibility(View.VISIBLE);

	}

	private void makeSoundOnClick(float volume) {

		// Plays the click once on both channels at the given volume, with priority 1, no loop and
		// a rate of 1.
		_soundPool.play(_soundId, volume, volume, 1, 0, 1f);
	}

	/**
	 * Tracks non-digit remote keys for analytics: up to three distinct keys take slots in click
	 * order, and a click matching a slot raises that slot's counter; keys containing "pad.0" to
	 * "pad.9" are skipped.
	 */
	private void remoteAnalytics(String keyId) {
		if ((keyId.contains("pad.1") == false)
				&& (keyId.contains("pad.2") == false)
				&& (keyId.contains("pad.3") == false)
				&& (keyId.contains("pad.4") == false)
				&& (keyId.contains("pad.5") == false)
				&& (keyId.contains("pad.6") == false)
				&& (keyId.contains("pad.7") == false)
				&& (keyId.contains("pad.8") == false)
				&& (keyId.contains("pad.9") == false)
				&& (keyId.contains("pad.0") == false)) {

			Log.e(_TAG, "");

			SlingAnalytics._remoteButtonClickCount++;
			if (SlingAnalytics._remoteButtonClickCount == 1) {
				Log.e(_TAG, "in : " + keyId);
				SlingAnalytics._remoteFirstButtonClickedId = keyId;
			} else if (SlingAnalytics._remoteButtonClickCount == 2) {
				Log.e(_TAG, "in: " + keyId);
				if (SlingAnalytics._remoteFirstButtonClickedId == keyId) {
					SlingAnalytics.incrementRemoteOneCount();
					SlingAnalytics._remoteButtonClickCount--;
				} else {
					SlingAnalytics._remoteSecondButtonClickedId = keyId;
				}

			} else if (SlingAnalytics._remoteButtonClickCount == 3) {
				Log.e(_TAG, "in: " + keyId);
				if (SlingAnalytics._remoteFirstButtonClickedId == keyId) {
					SlingAnalytics.incrementRemoteOneCount();
					SlingAnalytics._remoteButtonClickCount--;
				} else if (SlingAnalytics._remoteSecondButtonClickedId == keyId) {
					SlingAnalytics.incrementRemoteTwoCount();
					SlingAnalytics._remoteButtonClickCount--;
				} else {
					SlingAnalytics._remoteThirdButtonClickedId = keyId;
				}

			}

			if (keyId
					.equalsIgnoreCase(SlingAnalytics._remoteFirstButtonClickedId)) {
				Log.e(_TAG, "incremented remote button click count");

				SlingAnalytics.incrementRemoteOneCount();

			} else if (keyId
					.equalsIgnoreCase(SlingAnalytics._remoteSecondButtonClickedId)) {
				Log.e(_TAG, "incremented remote button click count");

				SlingAnalytics.incrementRemoteTwoCount();

			} else if (keyId
					.equalsIgnoreCase(SlingAnalytics._remoteThirdButtonClickedId)) {
				Log.e(_TAG, "incremented remote button click count");

				SlingAnalytics.incrementRemoteThreeCount();

			}
		}
	}

	@Override
	public void onControlClick(SBControlInfo control_info) {
		if (_skinEngine != null && _skinEngine.isRemoteLoading()) {
			return;
		}
		remoteAnalytics(control_info.getID());
		int keyCode = control_info.getKeyCode();
		if (-1 != keyCode) {
			tsRemoteCmd cmd = new tsRemoteCmd();
			// The cast keeps only the low 8 bits, so a key code of 200 is stored as -56.
			cmd.SetIRCode((byte) keyCode);
			cmd.SetCmdType(tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_BlastCode);
			makeSoundOnClick(1.0f);
			_sbWaitableRemoteCmdsQueue.add(cmd);
		} else {
			String id = control_info.getID();
			if (id.contains("volume.up")) {
				makeSoundOnClick(1.0f);
				_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} else if (id.contains("volume.down")) {
				makeSoundOnClick(1.0f);
				_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} else if (id.contains("volume.mute")) {
				makeSoundOnClick(1.0f);
				int mediaVolume = _audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Mute toggles on the current level: a volume above 0 mutes the music stream, and
				// 0 unmutes it.
				boolean mute = mediaVolume > 0;
				_audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
			}
		}
	}

	/**
	 * A load error releases the guide, so the next Guide click builds a new one.
	 */
	@Override
	public void onEPGLoadError() {
		if (_epgManager != null) {
			_epgManager.setEpgViewVisibility(false);
			_epgManager.clearAllEPGResources();
			_epgManager = null;
			_isEPGViewShown = false;
		}
	}

	/**
	 * Counts a show scheduled for later; the first three shows and call signs fill slots 1 to 3 in
	 * order, and later ones only raise the counters.
	 */
	private void AddAnalyticsOfEPG(String a_ProgramName, SBChannel channel) {
		if (a_ProgramName != null && (channel != null)
				&& (channel.GetCallSign() != null)) {
			SlingAnalytics.incrementShowOnLaterCount();
			SlingAnalytics._epgShowCount++;

			if (1 == SlingAnalytics._epgShowCount) {
				SlingAnalytics.addEPGShow(a_ProgramName, null, null);
			} else if (2 == SlingAnalytics._epgShowCount) {
				SlingAnalytics.addEPGShow(null, a_ProgramName, null);
			} else if (3 == SlingAnalytics._epgShowCount) {
				SlingAnalytics.addEPGShow(null, null, a_ProgramName);
			}

			SlingAnalytics._callSignCount++;
			if (SlingAnalytics._callSignCount == 1) {

				Log.e(_TAG,
						"onEPGProgramSelected: "
								+ SlingAnalytics._callSignCount);
				SlingAnalytics.setFirstCallSignMethodName("epg");
				SlingAnalytics.setFirstCallSign(channel.GetCallSign());

			} else if (SlingAnalytics._callSignCount == 2) {

				Log.e(_TAG,
						"onEPGProgramSelected: "
								+ SlingAnalytics._callSignCount);
				SlingAnalytics.setSecondCallSignMethodName("epg");
				SlingAnalytics.setSecondCallSign(channel.GetCallSign());

			} else if (SlingAnalytics._callSignCount == 3) {

				Log.e(_TAG,
						"onEPGProgramSelected: "
								+ SlingAnalytics._callSignCount);
				SlingAnalytics.setThirdCallSignMethodName("epg");
				SlingAnalytics.setThirdCallSign(channel.GetCallSign());
			}

		}
	}

	@Override
	public void onEPGProgramSelected(SBChannel channel,
			SBProgram selectedProgram) {

		Log.d(_TAG, "epgtest onEPGProgramSelected()");

		if ((channel != null) && (selectedProgram != null)) {

			AddAnalyticsOfEPG(selectedProgram.GetName(), channel);

			PlayerEngine playerEngine = getPlayerEngineInstance();
			playerEngine.fireGuide_DpadCommand(0);

			_epgManager.setEpgViewVisibility(false);
			_epgManager.clearAllEPGResources();
			_epgManager = null;
			_isEPGViewShown = false;

			if (_remoteView == null)
				loadSkinEngine();
			else {
				showRemote();
			}
		}
	}

	@Override
	public void onEPGChannelsSelected(SBChannel channel,
			SBProgram selected_program) {
		Log.d(_TAG, "onEPGChannelsSelected()");
		SlingAnalytics.incrementNowButtonClickInEPG();

		if ((channel != null) && (selected_program != null)
				&& (channel.GetCallSign() != null)) {

			SlingAnalytics._callSignCount++;
			if (SlingAnalytics._callSignCount == 1) {

				Log.e(_TAG,
						"onEPGProgramSelected: "
								+ SlingAnalytics._callSignCount);
				SlingAnalytics.setFirstCallSignMethodName("epg");
				SlingAnalytics.setFirstCallSign(channel.GetCallSign());

			} else if (SlingAnalytics._callSignCount == 2) {

				Log.e(_TAG,
						"onEPGProgramSelected: "
								+ SlingAnalytics._callSignCount);
				SlingAnalytics.setSecondCallSignMethodName("epg");
				SlingAnalytics.setSecondCallSign(channel.GetCallSign());

			} else if (SlingAnalytics._callSignCount == 3) {

				Log.e(_TAG,
						"onEPGProgramSelected: "
								+ SlingAnalytics._callSignCount);
				SlingAnalytics.setThirdCallSignMethodName("epg");
				SlingAnalytics.setThirdCallSign(channel.GetCallSign());
			}

			SlingAnalytics._epgShowCount++;

			if (1 == SlingAnalytics._epgShowCount) {
				SlingAnalytics.addEPGShow(selected_program.GetName(), null,
						null);
			} else if (2 == SlingAnalytics._epgShowCount) {
				SlingAnalytics.addEPGShow(null, selected_program.GetName(),
						null);
			} else if (3 == SlingAnalytics._epgShowCount) {
				SlingAnalytics.addEPGShow(null, null,
						selected_program.GetName());
			}

			tsRemoteCmd cmd = new tsRemoteCmd();
			cmd.SetCmdType(tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_ChannelChange_Explicit);
			cmd.SetCommand(channel.GetNumber());
			_sbWaitableRemoteCmdsQueue.add(cmd);

			_epgManager.setEpgViewVisibility(false);
			_epgManager.clearAllEPGResources();
			_epgManager = null;
			_isEPGViewShown = false;

		}
	}

	@Override
	public void onDVRSelected() {
		SlingAnalytics.incrementDVRButtonClickInEPGScreen();
		if (_epgManager != null) {
			_epgManager.setEpgViewVisibility(false);
			_epgManager.clearAllEPGResources();
			_epgManager = null;
			_isEPGViewShown = false;
		}
		if (_onScreenCtrlHandler != null) {
			_onScreenCtrlHandler.SendDVRCommand();
		}
		if (_remoteView == null)
			loadSkinEngine();
		else {
			showRemote();
		}
	}

	@Override
	public void onEPGFavoritesEditCompleted(String[] added_array,
			int added_array_count, String[] deleted_array,
			int deleted_array_count) {
		// The engine call is skipped when nothing was added or removed.
		if (added_array_count != 0 || deleted_array_count != 0) {
			PlayerEngine playerEngine = getPlayerEngineInstance();
			playerEngine.UpdateFavorites(added_array, added_array_count,
					deleted_array, deleted_array_count);
		}
	}

	/**
	 * Hides the bar and the aspect panel and dims the system bars; the system UI callback brings
	 * the controls back when the bars reappear.
	 */
	private void hideControls() {
		_isShowControls = false;
		if (_onScreenControls != null) {
			_onScreenControls.setVisibility(View.GONE);
		}

		if (_aspectRatioHandler != null) {
			_aspectRatioHandler.SetVisibility(false);
		}
		
		_parentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

	}

	/**
	 * Shows the button for the current quality, enabled or dimmed to alpha 0.5 by whether a change
	 * is available, and shows one of the two aspect buttons by display mode; a 16:9 source hides
	 * both aspect buttons.
	 */
	private void showControls() {
		SBStreamingSession streamingSession = SBStreamingSession
				.GetStreamingSessionInstance();
		boolean isVideoQualtyHQ = streamingSession.isHQStream();
		if (isVideoQualtyHQ) {
			if (_videoQualityHQOption != null) {
				_videoQualityHQOption.setVisibility(View.VISIBLE);

				if (streamingSession.isQualityChangeAvailable()) {
					_videoQualityHQOption.setEnabled(true);
					_videoQualityHQOption.setAlpha(1f);
				} else {
					_videoQualityHQOption.setEnabled(false);
					_videoQualityHQOption.setAlpha(0.5f);
				}
			}
			if (_videoQualityOption != null) {
				_videoQualityOption.setVisibility(View.GONE);
			}
		} else {
			if (_videoQualityHQOption != null) {
				_videoQualityHQOption.setVisibility(View.GONE);
			}
			if (_videoQualityOption != null) {
				_videoQualityOption.setVisibility(View.VISIBLE);
				if (streamingSession.isQualityChangeAvailable()) {
					_videoQualityOption.setEnabled(true);
					_videoQualityOption.setAlpha(1f);
				} else {
					_videoQualityOption.setEnabled(false);
					_videoQualityOption.setAlpha(0.5f);
				}
			}
		}


		if ((SBCustomBitmapView.getAspectWidth() == 16)
				&& (SBCustomBitmapView.getAspectHeight() == 9)) {
			if (_aspectRatioOption != null) {
				_aspectRatioOption.setVisibility(View.GONE);
			}

			if (_aspectButtonClicked != null) {
				_aspectButtonClicked.setVisibility(View.GONE);
			}
		} else {
			teDisplayMode displayMode = SBCustomBitmapView.GetDisplayMode();

			if (teDisplayMode.eAutoMode != displayMode) {
				if (_aspectRatioOption != null) {
					_aspectRatioOption.setVisibility(View.GONE);
				}

				if (_aspectButtonClicked != null) {
					_aspectButtonClicked.setVisibility(View.VISIBLE);
				}
			} else {
				if (_aspectRatioOption != null) {
					_aspectRatioOption.setVisibility(View.VISIBLE);
				}
				if (_aspectButtonClicked != null) {
					_aspectButtonClicked.setVisibility(View.GONE);
				}
			}
		}
		if (_onScreenControls != null) {
			_onScreenControls.setVisibility(View.VISIBLE);
		}
		if (_aspectRatioHandler != null) {
			_aspectRatioHandler.SetVisibility(true);
		}
		if (_parentView != null) {
			_parentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * Returns the application's preference store after initializing it on each call, or null when
	 * there is no application instance.
	 */
	private SBPreferenceStore getAppPreferenceStore() {
		SlingPlayerApplication appInstance;
		appInstance = (SlingPlayerApplication) SlingPlayerApplication
				.GetInstance();
		SBPreferenceStore preferenceStore = null;

		if (appInstance != null) {
			preferenceStore = appInstance.GetPreferenceStore();
			preferenceStore.initializePreferenceStore(true);
		}
		return preferenceStore;
	}

	/**
	 * Returns null when there is no application instance; callers here use the result without a
	 * check.
	 */
	private PlayerEngine getPlayerEngineInstance() {
		SlingPlayerApplication appInstance;
		appInstance = (SlingPlayerApplication) SlingPlayerApplication
				.GetInstance();
		PlayerEngine playerEngine = null;

		if (appInstance != null) {
			playerEngine = appInstance.GetPlayerEngineInstance();
		}
		return playerEngine;
	}

	/**
	 * Removes the remote view and cleans up the skin engine, setting both to null.
	 */
	private void clearRemote() {
		if (_remoteView != null) {
			_parentView.removeView(_remoteView);
			_remoteView = null;
		}

		if (_skinEngine != null) {
			_skinEngine.cleanUp();
			_skinEngine = null;
		}
	}
}
