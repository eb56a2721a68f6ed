package com.renvito.slingPlayer.UiUtilities;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;

import java.util.LinkedList;

/**
 * Remote commands from the UI thread to the streaming screen's worker thread, in order.
 * getElement waits for a command and returns null once ExitQueue is called.
 */
public class SBWaitableRemoteCmdsQueue
{
	private LinkedList<tsRemoteCmd> m_Cmds = new LinkedList<tsRemoteCmd>();
	private boolean m_Exit = false;

	public synchronized void add(tsRemoteCmd aCmd)
	{
		m_Cmds.add(aCmd);
		notifyAll();
	}

	public synchronized tsRemoteCmd getElement()
	{
		while (!m_Exit && m_Cmds.isEmpty())
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
		return m_Exit ? null : m_Cmds.removeFirst();
	}

	public synchronized void ExitQueue()
	{
		m_Exit = true;
		notifyAll();
	}
}
