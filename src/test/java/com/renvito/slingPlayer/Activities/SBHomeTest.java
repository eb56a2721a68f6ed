/*
 * Drives the sign-in form and the home screen through Robolectric: the licence agreement, the
 * form's field checks, the box carousel filled after sign-in, picking a box or taking it over
 * after a conflict, and the menu entries for manual connection, about and settings. Each test
 * resets shared state through TestHost. It then chains screens by catching the intent that one
 * screen starts and building the next activity from that intent. The values checked afterwards are
 * read from the preference store, the shared preferences named SBPreferenceStore, Box.get() and
 * static flags of SBNonStreaming.
 */
package com.renvito.slingPlayer.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.TestHost;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.Widgets.SBStreamConflictDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import spsdk.Box;

/** The agreement, sign-in, the box list and what its menu starts. */
@RunWith(RobolectricTestRunner.class)
public class SBHomeTest
{
	/**
	 * Both fields are fetched in setUp after TestHost.reset, so each test reads the application
	 * and store as the reset leaves them.
	 */
	private Application m_App;
	private SBPreferenceStore m_Store;

	@Before
	public void setUp()
	{
		TestHost.reset();
		m_App = RuntimeEnvironment.getApplication();
		m_Store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
	}

	/** The sign-in form as the home screen's sign-out opens it. */
	private SBSacLogin form()
	{
		// setup() runs create, start and resume, so the views are ready for clicks on return.
		// Unless EULA_ACCEPTED is set first, this form opens on the agreement screen.
		return Robolectric.buildActivity(SBSacLogin.class, new Intent().putExtra(SBSacLogin.FIRST_TIME_LOGIN_KEY,
				SBSacLogin.FIRST_TIME_LOGIN_VALUE)).setup().get();
	}

	private Intent started(Class<?> aClass)
	{
		// The start can follow queued work, so this waits until an activity is recorded.
		// getNextStartedActivity also removes it, so each started intent is checked only once.
		TestHost.idleUntil(() -> shadowOf(m_App).peekNextStartedActivity() != null);
		Intent lIntent = shadowOf(m_App).getNextStartedActivity();
		assertEquals(aClass.getName(), lIntent.getComponent().getClassName());
		return lIntent;
	}

	private <T extends Activity> T next(Class<T> aClass)
	{
		// The next activity is built from the exact intent the previous screen started, so its
		// extras carry over.
		return Robolectric.buildActivity(aClass, started(aClass)).setup().get();
	}

	private SBNonStreaming signIn(String aPass)
	{
		// Marks the agreement accepted so the form opens straight on the email and password
		// fields.
		m_Store.setIntegerValue("EULA_ACCEPTED", 1);
		SBSacLogin lForm = form();
		((EditText) lForm.findViewById(R.id.email_Edit)).setText("viewer@example.com");
		((EditText) lForm.findViewById(R.id.pass_Edit)).setText(aPass);
		// Clicking this button submits the form; next() then expects the home screen
		// SBNonStreaming to have been started.
		lForm.findViewById(R.id.NonStreamingCancelButton).performClick();
		return next(SBNonStreaming.class);
	}

	private static String status(Activity aHome)
	{
		return ((TextView) aHome.findViewById(R.id.nonstreaming_status)).getText().toString();
	}

	private static Dialog dialog()
	{
		// Dialogs appear after asynchronous work, so this waits until the latest one exists and is
		// showing.
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String message()
	{
		// The kickoff_caption view holds the text of the app's message dialogs, for field errors
		// and failures alike.
		return ((TextView) dialog().findViewById(R.id.kickoff_caption)).getText().toString();
	}

	/** Signs in and picks the box at aIndex of the list. */
	private SBNonStreaming pick(int aIndex)
	{
		SBNonStreaming lHome = signIn("watchtv");
		Gallery lBoxes = lHome.findViewById(R.id.carousel);
		// The carousel gets its adapter only once the box list has arrived, so the click has to
		// wait for it.
		TestHost.idleUntil(() -> lBoxes.getAdapter() != null);
		// performItemClick needs a view, so the adapter builds one for that position. The position
		// and the id are both the index.
		lBoxes.performItemClick(lBoxes.getAdapter().getView(aIndex, null, lBoxes), aIndex, aIndex);
		return lHome;
	}

	@Test
	public void acceptingTheAgreementShowsTheSignInForm()
	{
		SBSacLogin lLogin = form();
		assertEquals(View.VISIBLE, lLogin.findViewById(R.id.Eula_screen).getVisibility());
		lLogin.findViewById(R.id.Eula_Accept).performClick();
		// Read straight from the shared preferences file, so the check does not go through the
		// store class.
		assertEquals(1, m_App.getSharedPreferences("SBPreferenceStore", 0).getInt("EULA_ACCEPTED", 0));
		assertEquals(View.GONE, lLogin.findViewById(R.id.Eula_screen).getVisibility());
		assertTrue(lLogin.findViewById(R.id.email_Edit).isShown());
	}

	@Test
	public void decliningTheAgreementQuits()
	{
		SBSacLogin lLogin = form();
		lLogin.findViewById(R.id.Eula_Decline).performClick();
		TestHost.idleUntil(() -> lLogin.isFinishing());
		// Declining stores -1, unlike the 1 that accepting stores, and finishes the form.
		assertEquals(-1, m_Store.getIntegerValue("EULA_ACCEPTED", 0));
	}

	@Test
	public void emptyPasswordOrEmailIsRefused()
	{
		m_Store.setIntegerValue("EULA_ACCEPTED", 1);
		SBSacLogin lForm = form();
		View lLogin = lForm.findViewById(R.id.NonStreamingCancelButton);
		((EditText) lForm.findViewById(R.id.email_Edit)).setText("viewer@example.com");
		lLogin.performClick();
		// With the email filled in and the password empty, the no_pass message is shown.
		assertEquals(lForm.getString(R.string.no_pass), message());
		dialog().dismiss();
		((EditText) lForm.findViewById(R.id.email_Edit)).setText("");
		((EditText) lForm.findViewById(R.id.pass_Edit)).setText("watchtv");
		lLogin.performClick();
		assertEquals(lForm.getString(R.string.no_email), message());
		// Neither refused attempt started the home screen.
		assertNull(shadowOf(m_App).getNextStartedActivity());
	}

	@Test
	public void signInListsTheBoxes()
	{
		SBNonStreaming lHome = signIn("watchtv");
		Gallery lBoxes = lHome.findViewById(R.id.carousel);
		TestHost.idleUntil(() -> lBoxes.getAdapter() != null);
		// The list holds two boxes, and pick(0) and pick(1) below rely on that.
		assertEquals(2, lBoxes.getAdapter().getCount());
		assertEquals(lHome.getString(R.string.box_pick), status(lHome));
	}

	@Test
	public void wrongAccountPasswordGoesBackToTheFormAndTheRightOneIsKept()
	{
		SBNonStreaming lHome = signIn("wrong");
		// A wrong account password still reaches the home screen. It shows sac_login_failed and
		// leaves the carousel without an adapter.
		assertEquals(lHome.getString(R.string.sac_login_failed), message());
		assertNull(((Gallery) lHome.findViewById(R.id.carousel)).getAdapter());
		dialog().findViewById(R.id.kickoff_Ok).performClick();
		// OK on the failure dialog starts the sign-in form again with its fields shown.
		SBSacLogin lForm = next(SBSacLogin.class);
		assertTrue(lForm.findViewById(R.id.email_Edit).isShown());
		((EditText) lForm.findViewById(R.id.pass_Edit)).setText("watchtv");
		lForm.findViewById(R.id.NonStreamingCancelButton).performClick();
		Gallery lBoxes = next(SBNonStreaming.class).findViewById(R.id.carousel);
		TestHost.idleUntil(() -> lBoxes.getAdapter() != null);
		// The stored password is the one from the successful second attempt, not "wrong".
		assertEquals("watchtv", m_App.getSharedPreferences("SBPreferenceStore", 0).getString(SBSacLogin.USER_PASSWORD_SAC, null));
	}

	@Test
	public void pickingABoxOpensTheStreamingScreen()
	{
		pick(0);
		started(SBStreamingScreen.class);
		// The box at index 0 becomes current, while the store holds 1 under "last connected box".
		// _showGuideWithTV is true unless settings turn it off.
		assertEquals(0, Box.get().currentBox());
		assertEquals(1, m_Store.getIntegerValue("last connected box", 0));
		assertTrue(SBNonStreaming._showGuideWithTV);
	}

	@Test
	public void conflictIsResolvedByTakingTheBoxOver()
	{
		// Picking the second box raises SBStreamConflictDialog instead of starting the stream. Yes
		// starts the streaming screen with box 1 current.
		pick(1);
		Dialog lConflict = dialog();
		assertTrue(lConflict instanceof SBStreamConflictDialog);
		lConflict.findViewById(R.id.conflict_yes).performClick();
		started(SBStreamingScreen.class);
		assertEquals(1, Box.get().currentBox());
	}

	@Test
	public void connectByAddressAsksAgainForAWrongBoxPassword()
	{
		SBNonStreaming lHome = signIn("watchtv");
		// Waits for the login state before using the menu; items 1, 2 and 3 start manual
		// connection, about and settings respectively.
		TestHost.idleUntil(() -> SlingPlayerApplication.GetLoginState());
		shadowOf(lHome).clickMenuItem(1);
		SBManualConnection lManual = next(SBManualConnection.class);
		((EditText) lManual.findViewById(R.id.IPAddress_Edit)).setText("127.0.0.1");
		((EditText) lManual.findViewById(R.id.Port_Edit)).setText("5201");
		((EditText) lManual.findViewById(R.id.Password_Edit)).setText("bad");
		lManual.findViewById(R.id.Connect_Button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(lManual).getResultCode());
		assertEquals("127.0.0.1", m_Store.getStringValue("IPAddress", null));
		// Robolectric does not pass the manual screen's result back by itself, so RESULT_OK is
		// handed to the home screen directly. The home screen then connects to the stored address,
		// and the wrong box password "bad" raises the retry dialog.
		shadowOf(lHome).receiveResult(new Intent(lHome, SBManualConnection.class), Activity.RESULT_OK, null);

		Dialog lWrongPass = dialog();
		((EditText) lWrongPass.findViewById(R.id.correct_password)).setText("boxpass");
		// Retrying with boxpass connects and starts the streaming screen with box 0 current.
		lWrongPass.findViewById(R.id.pass_connect_Ok).performClick();
		started(SBStreamingScreen.class);
		assertEquals(0, Box.get().currentBox());
	}

	@Test
	public void connectByAddressWithoutAPortKeepsTheAddress()
	{
		SBNonStreaming lHome = signIn("watchtv");
		TestHost.idleUntil(() -> SlingPlayerApplication.GetLoginState());
		shadowOf(lHome).clickMenuItem(1);
		SBManualConnection lManual = next(SBManualConnection.class);
		((EditText) lManual.findViewById(R.id.IPAddress_Edit)).setText("127.0.0.1");
		((EditText) lManual.findViewById(R.id.Port_Edit)).setText("");
		lManual.findViewById(R.id.Connect_Button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(lManual).getResultCode());
		assertEquals("127.0.0.1", m_Store.getStringValue("IPAddress", null));
		// shown again as the port read back when none is kept
		shadowOf(lHome).clickMenuItem(1);
		// When the port is left empty, the reopened form shows "0".
		assertEquals("0", ((EditText) next(SBManualConnection.class).findViewById(R.id.Port_Edit)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersion()
	{
		SBNonStreaming lHome = Robolectric.buildActivity(SBNonStreaming.class).setup().get();
		shadowOf(lHome).clickMenuItem(2);
		TextView lVersion = next(SBAboutScreen.class).findViewById(R.id.SlingPlayerVersion_Text);
		assertEquals("Version 1.0.0", lVersion.getText().toString());
	}

	@Test
	public void settingsReachTheirReaders()
	{
		SBNonStreaming lHome = Robolectric.buildActivity(SBNonStreaming.class).setup().get();
		shadowOf(lHome).clickMenuItem(3);
		ActivityController<SBSettings> lSettings = Robolectric.buildActivity(SBSettings.class, started(SBSettings.class))
				.setup();
		CheckBox lGuideWithTV = lSettings.get().findViewById(R.id.settings_guide_with_tv);
		assertTrue(lGuideWithTV.isChecked());
		lGuideWithTV.setChecked(false);
		// The settings screen is paused before the pick. The home screen reads the unchecked
		// option when it hands the stream on.
		lSettings.pause();
		// the home screen reads it when it hands a stream on
		pick(0);
		started(SBStreamingScreen.class);
		assertFalse(SBNonStreaming._showGuideWithTV);
	}
}
