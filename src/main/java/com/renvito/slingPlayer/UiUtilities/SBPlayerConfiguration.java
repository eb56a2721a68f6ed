package com.renvito.slingPlayer.UiUtilities;

/**
 * Player features of this build. This build keeps the recent-channels command.
 */
public class SBPlayerConfiguration
{
	private static SBPlayerConfiguration m_Instance = null;

	private boolean m_HideRecentCommand = false;

	public static synchronized SBPlayerConfiguration InitSBPlayerConfiguration()
	{
		if (m_Instance == null)
		{
			m_Instance = new SBPlayerConfiguration();
		}
		return m_Instance;
	}

	public boolean HideRecentCommand()
	{
		return m_HideRecentCommand;
	}
}
