/*
 * Mutable holder for the address, port, password and admin flag of a manually reached box; each
 * setter stores its value unchanged with no checks, and each getter returns it.
 */
package com.renvito.slingPlayer.UiUtilities;

/**
 * Details of a box reached by address (manual connection).
 */
public class SBDetails
{
	private String m_IPAddress;
	private int m_Port;
	private String m_Password;
	private boolean m_IsAdmin;

	public void SetIPAddress(String aIPAddress)
	{
		m_IPAddress = aIPAddress;
	}

	public String GetIPAddress()
	{
		return m_IPAddress;
	}

	public void SetPort(int aPort)
	{
		m_Port = aPort;
	}

	public int GetPort()
	{
		return m_Port;
	}

	public void SetPassword(String aPassword)
	{
		m_Password = aPassword;
	}

	public String GetPassword()
	{
		return m_Password;
	}

	/**
	 * true marks an admin user, read back by IsAdmin; until this is called the flag stays false.
	 */
	public void SetUserType(boolean aIsAdmin)
	{
		m_IsAdmin = aIsAdmin;
	}

	public boolean IsAdmin()
	{
		return m_IsAdmin;
	}
}
