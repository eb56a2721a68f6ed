package com.renvito.slingPlayer.UiUtilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, one store for the process. Values are read and written in memory and
 * saveAll writes them all to the app's SharedPreferences, so they survive a restart. A missing
 * integer reads as -1, which the callers take as unset and replace with their default; a
 * missing string reads as the caller's default.
 */
public class SBPreferenceStore
{
	private static final String PREFERENCES_NAME = "SBPreferenceStore";
	private static SBPreferenceStore m_Instance = null;

	private SharedPreferences m_Preferences = null;
	private HashMap<String, Object> m_Values = null;

	private SBPreferenceStore(Context aContext)
	{
		m_Preferences = aContext.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		m_Values = new HashMap<String, Object>(m_Preferences.getAll());
	}

	public static synchronized SBPreferenceStore InitSMPreferenceStore(Context aContext)
	{
		if (m_Instance == null)
		{
			m_Instance = new SBPreferenceStore(aContext);
		}
		return m_Instance;
	}

	public static SBPreferenceStore getSBPreferenceStore()
	{
		return m_Instance;
	}

	/**
	 * The saved values are loaded when the store is made, so the write path (true) and the read
	 * path (false) both find it ready.
	 */
	public boolean initializePreferenceStore(boolean aForWrite)
	{
		return m_Values != null;
	}

	public synchronized int getIntegerValue(String aKey, int aDefault)
	{
		Object lValue = m_Values.get(aKey);
		return (lValue instanceof Integer) ? (Integer) lValue : -1;
	}

	public synchronized void setIntegerValue(String aKey, int aValue)
	{
		m_Values.put(aKey, aValue);
	}

	public synchronized String getStringValue(String aKey, String aDefault)
	{
		Object lValue = m_Values.get(aKey);
		return (lValue instanceof String) ? (String) lValue : aDefault;
	}

	/** A null value removes the key. */
	public synchronized void setStringValue(String aKey, String aValue)
	{
		if (aValue == null)
			m_Values.remove(aKey);
		else
			m_Values.put(aKey, aValue);
	}

	public synchronized void saveAll()
	{
		SharedPreferences.Editor lEditor = m_Preferences.edit().clear();
		for (Map.Entry<String, Object> lEntry : m_Values.entrySet())
		{
			if (lEntry.getValue() instanceof Integer)
				lEditor.putInt(lEntry.getKey(), (Integer) lEntry.getValue());
			else
				lEditor.putString(lEntry.getKey(), (String) lEntry.getValue());
		}
		lEditor.commit();
	}
}
