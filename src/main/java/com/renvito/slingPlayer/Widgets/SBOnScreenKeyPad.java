package com.renvito.slingPlayer.Widgets;

/**
 * On-screen numeric channel keypad: collects the keys typed and hands the channel number to the
 * listener on Enter.
 */
public class SBOnScreenKeyPad
{
	public interface OnScreenKeyPadListener
	{
		public void channelEntered(String aChannelString);
	}

	private StringBuffer m_Channel = new StringBuffer();

	private OnScreenKeyPadListener m_Listener = null;

	public SBOnScreenKeyPad(OnScreenKeyPadListener aListener)
	{
		m_Listener = aListener;
	}

	/**
	 * Returns the channel typed so far.
	 */
	public String AddKey(String aKey)
	{
		m_Channel.append(aKey);
		return m_Channel.toString();
	}

	public void Clear()
	{
		m_Channel.setLength(0);
	}

	/**
	 * Enter with nothing typed sends nothing.
	 */
	public void Enter()
	{
		if (m_Channel.length() > 0)
		{
			String lChannel = m_Channel.toString();
			Clear();
			m_Listener.channelEntered(lChannel);
		}
	}
}
