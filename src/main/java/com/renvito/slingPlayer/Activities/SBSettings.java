/*
 * Shows and edits the user's settings. onCreate reads each value from the shared preference store
 * into its check box or radio button, and onPause writes every control back and saves. A stored -1
 * counts as unset and reads as the default. The static getters and the setter let other screens
 * read the control-bar setting and keep the remote's last tab without opening this screen.
 */
package com.renvito.slingPlayer.Activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;

/**
 * The settings screen. Every value lives in the preference store under the keys that
 * PlayerEngine.InitializeDefaultSettings writes; the screen saves them when it goes away.
 */
public class SBSettings extends SBBaseActivity
{
	private static final String REMOTE_TAB_SETTING = "RemoteTab";

	// On/off settings stored as 1/0, in the order of their check boxes
	private static final String[] ON_OFF_KEYS = { "Show control bar on connection", "Enable bitrate monitoring",
			"Channel up/down gesture setting", "RecentsGesture", "Privacy Policy" };
	/**
	 * Parallel to ON_OFF_KEYS and ON_OFF_IDS by index; the three arrays must keep the same length
	 * and order.
	 */
	private static final int[] ON_OFF_DEFAULTS = { 1, 1, 1, 1, 1 };
	private static final int[] ON_OFF_IDS = { R.id.settings_control_bar, R.id.settings_bitrate_monitoring,
			R.id.settings_channel_gesture, R.id.settings_recents_gesture,
			R.id.settings_privacy_policy };
	// "VideoQuality" 0 automatic, 1 standard, 2 high
	private static final int[] QUALITY_IDS = { R.id.settings_quality_auto, R.id.settings_quality_sq,
			R.id.settings_quality_hq };

	private CheckBox m_GuideWithTV = null;
	private RadioGroup m_VideoQuality = null;

	private static SBPreferenceStore getStore()
	{
		SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		store.initializePreferenceStore(true);
		return store;
	}

	/**
	 * A stored -1 falls back to aDefault: a -1 stored for "VideoQuality" reads as 0, automatic.
	 */
	private static int getValue(String aKey, int aDefault)
	{
		int retval = getStore().getIntegerValue(aKey, aDefault);
		return (-1 == retval) ? aDefault : retval;
	}

	public static boolean getShowControlBarSetting()
	{
		return getValue("Show control bar on connection", 1) != 0;
	}

	// Negative when no tab was saved
	public static int getRemoteTabSetting()
	{
		return getStore().getIntegerValue(REMOTE_TAB_SETTING, -1);
	}

	/**
	 * Saves straight away rather than waiting for onPause.
	 */
	public static void setRemoteTabSetting(int aTab)
	{
		SBPreferenceStore store = getStore();
		store.setIntegerValue(REMOTE_TAB_SETTING, aTab);
		store.saveAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// "Launch Preference" 0 opens the guide with the TV, 1 (KAutoConnectTV) the TV only
		m_GuideWithTV = (CheckBox) findViewById(R.id.settings_guide_with_tv);
		m_GuideWithTV.setChecked(getValue("Launch Preference", 0) == 0);
		for (int i = 0; i < ON_OFF_KEYS.length; i++)
		{
			((CheckBox) findViewById(ON_OFF_IDS[i])).setChecked(getValue(ON_OFF_KEYS[i], ON_OFF_DEFAULTS[i]) != 0);
		}
		m_VideoQuality = (RadioGroup) findViewById(R.id.settings_video_quality);
		// Stored values above 2 show the high-quality button, index 2.
		m_VideoQuality.check(QUALITY_IDS[Math.min(getValue("VideoQuality", 0), 2)]);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SBPreferenceStore store = getStore();
		// Checked writes 0, the guide with the TV; unchecked writes 1.
		store.setIntegerValue("Launch Preference", m_GuideWithTV.isChecked() ? 0 : 1);
		for (int i = 0; i < ON_OFF_KEYS.length; i++)
		{
			store.setIntegerValue(ON_OFF_KEYS[i], ((CheckBox) findViewById(ON_OFF_IDS[i])).isChecked() ? 1 : 0);
		}
		// Writes the index of the checked button; with no button checked, the stored quality stays
		// as it was.
		for (int i = 0; i < QUALITY_IDS.length; i++)
		{
			if (QUALITY_IDS[i] == m_VideoQuality.getCheckedRadioButtonId())
				store.setIntegerValue("VideoQuality", i);
		}
		store.saveAll();
	}
}
