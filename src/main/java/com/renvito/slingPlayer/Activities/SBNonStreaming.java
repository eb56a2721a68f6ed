/*
 * Takes the user from account sign-in to a running stream. onCreate starts the engine and signs in
 * with the stored credentials once the engine has initialised. The login's completion fills the
 * carousel with the box directory, and a picked or manually entered box goes through connectToBox
 * to the streaming session. Engine results arrive in handleSPEKEvent as operation-complete events,
 * dispatched by op code; a conflict or a wrong password opens a dialog whose answer reconnects to
 * the same box. Once SBStreamingScreen is launched, every event is buffered for it until
 * onActivityResult re-registers this screen and shows why streaming ended.
 */
package com.renvito.slingPlayer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBoxInfo;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;
import com.renvito.slingPlayer.UiUtilities.SBDetails;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;
import com.renvito.slingPlayer.UiUtilities.SBSPEKListener;
import com.renvito.slingPlayer.Widgets.SBMessageDialogBox;
import com.renvito.slingPlayer.Widgets.SBSlingPlayerCarousel;
import com.renvito.slingPlayer.Widgets.SBSlingPlayerCarouselData;
import com.renvito.slingPlayer.Widgets.SBStreamConflictDialog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The screen between sign-in and watching: signs in to the account, lists its boxes, connects to
 * the one picked and hands the stream on to SBStreamingScreen.
 */
public class SBNonStreaming extends SBBaseActivity implements SBSPEKListener, SBSlingPlayerCarousel.OnCarouselItemEvent,
		SBStreamConflictDialog.OnDialogEventListener, SBMessageDialogBox.IMessageBoxClosedListener
{
	// Set from "Launch Preference" at each connection; SBStreamingScreen opens the guide and clears it
	public static boolean _showGuideWithTV = false;

	private static final String _TAG = "SBNonStreaming";
	/**
	 * Request codes of the screens started for a result, then the ids of the message dialogs;
	 * onActivityResult and dialogDismissed tell them apart by these values, so they must stay
	 * distinct.
	 */
	private static final int activitycode_Streaming = 20001;
	private static final int activitycode_ManualConnection = 20002;
	private static final int DIALOG_LOGIN_FAILED = 20003;
	private static final int DIALOG_WRONG_PASS = 20004;
	private static final int DIALOG_INITIALIZATION_FAIL = 20005;
	/**
	 * Item ids of the options menu, matched in onOptionsItemSelected.
	 */
	private static final int MENU_MANUAL_CONNECTION = 1;
	private static final int MENU_ABOUT = 2;
	private static final int MENU_SETTINGS = 3;
	private static final int MENU_SIGN_OUT = 4;
	// Start flag 1 takes the box over from another viewer and streams at once
	private static final int START_FLAG_FORCE = 1;

	private TextView m_StatusText = null;
	private SBSlingPlayerCarousel m_Carousel = null;
	/**
	 * Filled by showBoxDirectory; a carousel item's index is its position in this list, so the
	 * list must not change between showing the items and a click on one.
	 */
	private ArrayList<SBoxInfo> m_BoxDirectory = new ArrayList<SBoxInfo>();
	/**
	 * The box, carousel index and start flags of the last connectToBox; the conflict and password
	 * dialogs reconnect with them. The index is -1 for a manually entered box.
	 */
	private SBoxInfo m_CurrentBox = null;
	private int m_CurrentBoxIndex = -1;
	private int m_StartFlags = 0;
	/**
	 * True while an automatic sign-in was asked for and not yet sent; doSacLogin clears it, so the
	 * login goes out once even though both onCreate and the initialise event can send it.
	 */
	private boolean m_bLoginPending = false;
	/**
	 * While true, handleSPEKEvent only forwards events to the streaming screen's buffer.
	 */
	private boolean m_bStreamingLaunched = false;
	// Set between the connect-only start and the stream's own start
	private boolean m_bStreamStarting = false;
	/**
	 * Kept so that DialogClosed can dismiss it and read the admin password typed into it.
	 */
	private SBStreamConflictDialog m_ConflictDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nonstreaming);
		m_StatusText = (TextView) findViewById(R.id.nonstreaming_status);
		m_Carousel = new SBSlingPlayerCarousel(this, findViewById(R.id.nonstreaming_boxes));
		m_Carousel.SetOnCarouselEventListener(this);

		SBSPEKEventHandler.GetInstance().RegisterListener(this);
		// An intent without this extra gives null, for which equals is false, so no automatic
		// sign-in follows.
		m_bLoginPending = SBSacLogin.SAC_TO_DO_VALUE.equals(getIntent().getStringExtra(SBSacLogin.SAC_TO_DO));
		if (m_bLoginPending)
		{
			m_StatusText.setText(R.string.sac_signing_in);
			SlingPlayerApplication.GetInstance().initializeSlingPlayer();
			// Otherwise the engine's initialise-complete event arrives here and signs in
			if (SlingPlayerApplication.InitializedCompleted())
				doSacLogin();
		}
	}

	private SBPreferenceStore getStore()
	{
		SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		store.initializePreferenceStore(true);
		return store;
	}

	private PlayerEngine getEngine()
	{
		return SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
	}

	/**
	 * Sends the account login with the email and password saved by the sign-in form; the result
	 * comes back as an E_SE_Op_Login event.
	 */
	private void doSacLogin()
	{
		m_bLoginPending = false;
		SBPreferenceStore store = getStore();
		String lEmail = store.getStringValue(SBSacLogin.USER_E_MAIL_ID_SAC, null);
		String lPass = store.getStringValue(SBSacLogin.USER_PASSWORD_SAC, null);
		int lPolicy = 1;
		// A stored -1 counts as unset and leaves the policy at 1: a stored 0 sends "0", a stored
		// -1 sends "1".
		int retval = store.getIntegerValue("Privacy Policy", lPolicy);
		if (-1 != retval)
			lPolicy = retval;
		SBLogger.LOGString(_TAG, "SacLogin " + lEmail);
		getEngine().SacLogin(SlingPlayerApplication.GetInstance().getConfigProductCode(), "" + lPolicy, lEmail, lPass);
	}

	/**
	 * Refills m_BoxDirectory from the engine and gives the carousel one item per box, tagged with
	 * its position so OnClick can find it again; with no boxes the status says so instead of
	 * asking for a pick.
	 */
	private void showBoxDirectory()
	{
		m_BoxDirectory.clear();
		getEngine().GetBoxDirectory(m_BoxDirectory);
		Vector<SBSlingPlayerCarouselData> lData = new Vector<SBSlingPlayerCarouselData>();
		for (int i = 0; i < m_BoxDirectory.size(); i++)
		{
			lData.add(new SBSlingPlayerCarouselData(m_BoxDirectory.get(i).GetBoxName(), R.drawable.box_icon, i));
		}
		m_Carousel.SetCarouselData(lData);
		m_StatusText.setText(m_BoxDirectory.isEmpty() ? R.string.box_none : R.string.box_pick);
	}

	@Override
	public void OnClick(SBSlingPlayerCarouselData aData)
	{
		// Flags 0: the first successful start only connects.
		connectToBox(m_BoxDirectory.get(aData.GetIndex()), aData.GetIndex(), 0);
	}

	/**
	 * Records the box, index and flags for retries, saves the box as the last connected one, then
	 * prepares and starts the session; the outcome arrives as an E_SE_Op_Start event.
	 */
	private void connectToBox(SBoxInfo aBox, int aIndex, int aStartFlags)
	{
		m_CurrentBox = aBox;
		m_CurrentBoxIndex = aIndex;
		m_StartFlags = aStartFlags;
		// Reset so that the next successful start of this connection counts as the connect-only
		// one.
		m_bStreamStarting = false;
		m_StatusText.setText(getString(R.string.box_connecting, aBox.GetBoxName()));

		// Read by the streaming screen and the guide
		String lFinderId = "";
		// Each short becomes at least two upper-case hex digits, so an id of 0x1A then 0x05 gives
		// "1A05".
		for (short lPart : aBox.ucaID)
			lFinderId += String.format("%02X", lPart);
		SBPreferenceStore store = getStore();
		store.setIntegerValue("last connected box", aBox.dwMemSBID);
		store.setStringValue("last connected box finder id", lFinderId);
		store.saveAll();

		SBStreamingSession lSession = SBStreamingSession.GetStreamingSessionInstance();
		lSession.prepareStreamingSession(this, aBox, true);
		lSession.startStreamingSession(aStartFlags, aIndex);
	}

	/** Keeps whether the box's current input is a DVD player; the streaming screen's gestures and guide read it. */
	static void storeInputIsDVD(PlayerEngine aEngine, SBPreferenceStore aStore)
	{
		int lInputType = aEngine.GetCurrentVideoInputType();
		boolean lIsDVD = PlayerEngine.SE_SBIL_INPUT_DEV_DVDP == lInputType || PlayerEngine.SE_SBIL_INPUT_DEV_DVDR == lInputType;
		aStore.setStringValue("Last connected input type is DVD", "" + lIsDVD);
	}

	/**
	 * The first start only connects; the session then chooses quality and stream mode and starts
	 * again. A forced start streams at once. The stream's own start is passed to the session, which
	 * checks the mode the stream came in, and kept for the streaming screen, which builds its
	 * controls on it. Until that screen registers itself, every event is kept for it.
	 */
	private void onStartComplete(OnPlayerEvent aEvent)
	{
		// With flags 0, the first success finds m_bStreamStarting false, so it only connects and
		// sets the flag; the second finds it true, clears it and launches the stream. With
		// START_FLAG_FORCE, the first success already launches.
		boolean lConnectOnly = (m_StartFlags & START_FLAG_FORCE) == 0 && !m_bStreamStarting;
		m_bStreamStarting = lConnectOnly;
		// The session is told of every successful start, the connect-only one included.
		SBStreamingSession.GetStreamingSessionInstance().onStartOperationComplete();
		if (lConnectOnly)
			return;

		PlayerEngine Engine = getEngine();
		// Set up before the input type is read below.
		Engine.InitializeVideoInput();
		SBPreferenceStore store = getStore();
		storeInputIsDVD(Engine, store);
		store.saveAll();

		int lLaunchPref = 0;
		int retval = store.getIntegerValue("Launch Preference", lLaunchPref);
		if (-1 != retval)
			lLaunchPref = retval;
		// A stored -1 counts as unset, giving 0 and the guide shown with the TV.
		_showGuideWithTV = (0 == lLaunchPref);

		// Set before the screen starts, so events that arrive while it opens are buffered for it
		// too.
		m_bStreamingLaunched = true;
		// The start event itself goes first into the buffer, since the streaming screen builds its
		// controls from it.
		SlingPlayerApplication.BufferEventsForStreamingScreen(aEvent);
		startActivityForResult(new Intent(this, SBStreamingScreen.class), activitycode_Streaming);
	}

	/**
	 * While streaming is launched, every event is handed to the buffer; otherwise only
	 * operation-complete events are acted on and the rest are dropped.
	 */
	public void handleSPEKEvent(OnPlayerEvent lEvent)
	{
		if (m_bStreamingLaunched)
		{
			SlingPlayerApplication.BufferEventsForStreamingScreen(lEvent);
			return;
		}
		if (lEvent.GetEventType() != PlayerEvents.eSESlingPlayerEventType.E_SE_OperationComplete)
			return;

		PlayerEvents.eSEOpCode lOpCode = lEvent.GetOperationStatusCode();
		long lError = lEvent.GetOpErrorCode();
		boolean lSuccess = PlayerEvents.eSEErrorCode.E_SE_Op_Success.GetErrorCode() == lError;
		SBLogger.LOGString(_TAG, "handleSPEKEvent " + lOpCode + " = " + lError);
		if (PlayerEvents.eSEOpCode.E_SE_Op_Player_Initialize == lOpCode)
		{
			if (lSuccess)
			{
				// Marked first so later screens see the engine as ready, then the engine takes its
				// log, licence and guide settings; a pending sign-in goes out now.
				SlingPlayerApplication.SetInitializedCompleted(true);
				PlayerEngine Engine = getEngine();
				Engine.SetLogFromConfig();
				Engine.SetLicenseCheckFromConfig();
				Engine.clearEPGCache();
				if (m_bLoginPending)
					doSacLogin();
			}
			else
			{
				// Dismissing this dialog finishes the screen, see dialogDismissed.
				new SBMessageDialogBox(this, R.string.app_name, R.string.Initialize_Failed, this, DIALOG_INITIALIZATION_FAIL).show();
			}
		}
		else if (PlayerEvents.eSEOpCode.E_SE_Op_Login == lOpCode)
		{
			// Recorded on failure too, so a failed login also clears the logged-in state.
			SlingPlayerApplication.SetUserLoggedInSAC(lSuccess);
			if (lSuccess)
			{
				// The form's credentials are kept on disk once the account takes them
				getStore().saveAll();
				showBoxDirectory();
			}
			else
			{
				m_StatusText.setText(R.string.sac_login_failed);
				new SBMessageDialogBox(this, R.string.app_name, R.string.sac_login_failed, this, DIALOG_LOGIN_FAILED).show();
			}
		}
		else if (PlayerEvents.eSEOpCode.E_SE_Op_Start == lOpCode)
		{
			if (lSuccess)
			{
				onStartComplete(lEvent);
			}
			else if (PlayerEvents.eSEErrorCode.E_SE_StreamConflict.GetErrorCode() == lError)
			{
				m_StatusText.setText(R.string.Conflict_Title);
				// The dialog gets the box's admin flag, and the user's answer comes back in
				// DialogClosed.
				m_ConflictDialog = new SBStreamConflictDialog(this, m_CurrentBox.bIsAdmin, this,
						SBStreamConflictDialog.CONFLICT_DIALOG_MODE_KICK_USER);
				m_ConflictDialog.show();
			}
			else if (PlayerEvents.eSEErrorCode.E_SE_InvalidPassword.GetErrorCode() == lError)
			{
				m_StatusText.setText(R.string.Error_Wrong_Password_connect);
				// The user's answer comes back in reconnectWithNewPass.
				new SBMessageDialogBox(this, R.layout.wrong_pass, this, DIALOG_WRONG_PASS).show();
			}
			else
			{
				// Any other failure only updates the status; the user can pick a box again.
				m_StatusText.setText(R.string.box_connect_failed);
			}
		}
	}

	public void handleSPEKError(int aError)
	{
	}

	// Yes takes the box over; a guest gives the admin password for it
	public void DialogClosed(boolean success, int mode)
	{
		m_ConflictDialog.dismiss();
		if (success)
		{
			// A null password leaves the box's own password and admin flag; a given one also marks
			// the box as admin.
			String lPass = m_ConflictDialog.GetAdminPassword();
			if (lPass != null)
			{
				m_CurrentBox.ucaPasswd = lPass;
				m_CurrentBox.bIsAdmin = true;
			}
			// Adds the force bit to the earlier flags, e.g. 0 becomes 1, so the next success
			// streams at once.
			connectToBox(m_CurrentBox, m_CurrentBoxIndex, m_StartFlags | START_FLAG_FORCE);
		}
		else
		{
			m_StatusText.setText(R.string.box_not_connected);
		}
	}

	public void reconnectWithNewPass(int aDialogId, String aNewPass)
	{
		// Null means no new password was given; otherwise the same box is retried with its earlier
		// flags.
		if (aNewPass != null)
		{
			m_CurrentBox.ucaPasswd = aNewPass;
			connectToBox(m_CurrentBox, m_CurrentBoxIndex, m_StartFlags);
		}
		else
		{
			m_StatusText.setText(R.string.box_not_connected);
		}
	}

	public void dialogDismissed(int aDialogId)
	{
		// The login-failed dialog leads back to the form and the initialisation-failed dialog
		// closes this screen; other dialog ids need nothing here.
		if (DIALOG_LOGIN_FAILED == aDialogId)
		{
			relaunchLogin();
		}
		else if (DIALOG_INITIALIZATION_FAIL == aDialogId)
		{
			finish();
		}
	}

	// The sign-in form again, without the automatic sign-in
	private void relaunchLogin()
	{
		Intent lIntent = new Intent(this, SBSacLogin.class);
		lIntent.putExtra(SBSacLogin.FIRST_TIME_LOGIN_KEY, SBSacLogin.FIRST_TIME_LOGIN_VALUE);
		startActivity(lIntent);
		// Finished so that going back from the form does not return to this screen.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_MANUAL_CONNECTION, Menu.NONE, R.string.menu_manual_connection);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.menu_about);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings);
		menu.add(Menu.NONE, MENU_SIGN_OUT, Menu.NONE, R.string.menu_sign_out);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_MANUAL_CONNECTION:
			startActivityForResult(new Intent(this, SBManualConnection.class), activitycode_ManualConnection);
			return true;
		case MENU_ABOUT:
			startActivity(new Intent(this, SBAboutScreen.class));
			return true;
		case MENU_SETTINGS:
			startActivity(new Intent(this, SBSettings.class));
			return true;
		case MENU_SIGN_OUT:
			// Logs out of the account, clears the logged-in state and stores a null password
			// before the form opens.
			getEngine().SacLogout();
			SlingPlayerApplication.SetUserLoggedInSAC(false);
			SBPreferenceStore store = getStore();
			store.setStringValue(SBSacLogin.USER_PASSWORD_SAC, null);
			store.saveAll();
			relaunchLogin();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a confirmed manual entry connects; a cancelled one changes nothing.
		if (activitycode_ManualConnection == requestCode && RESULT_OK == resultCode)
		{
			SBDetails lDetails = SBManualConnection.GetSBDetails(this);
			if (lDetails != null)
			{
				SBoxInfo lBox = new SBoxInfo();
				// The box has no finder id and uses its IP address as its name; index -1 marks it
				// as outside the directory.
				lBox.ucaID = new short[0];
				lBox.szBoxName = lDetails.GetIPAddress();
				lBox.szIPAddr = lDetails.GetIPAddress();
				// Cast to short: ports above 32767 keep their low 16 bits as a negative value.
				lBox.wPort = (short) lDetails.GetPort();
				lBox.ucaPasswd = lDetails.GetPassword();
				lBox.bIsAdmin = lDetails.IsAdmin();
				connectToBox(lBox, -1, 0);
			}
		}
		else if (activitycode_Streaming == requestCode)
		{
			// The streaming screen has unregistered itself: events come here again
			m_bStreamingLaunched = false;
			SBSPEKEventHandler.GetInstance().RegisterListener(this);
			// Each known result code shows its own status; any other code, such as a plain back
			// press, shows the pick prompt again.
			switch (resultCode)
			{
			case 1001:
				m_StatusText.setText(R.string.stream_stopped);
				break;
			case 1002:
				m_StatusText.setText(R.string.stream_taken_over);
				break;
			case 1003:
				m_StatusText.setText(R.string.stream_error);
				break;
			case 1004:
				m_StatusText.setText(R.string.stream_paused);
				break;
			case 1005:
				m_StatusText.setText(R.string.stream_restart_failed);
				break;
			default:
				m_StatusText.setText(R.string.box_pick);
				break;
			}
		}
	}
}
