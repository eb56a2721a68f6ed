package com.renvito.slingPlayer.UiUtilities;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot or repeating timer on a Handler. onExpired gets the timer data passed to start.
 */
public class SBUiTimer
{
	public interface SBUiTimerCompleted
	{
		void onExpired(int aTimerData);
	}

	private SBUiTimerCompleted m_Listener = null;
	private Handler m_Handler = null;
	private int m_Interval = 0;
	private boolean m_Repeat = false;
	private int m_TimerData = 0;

	private final Runnable m_Expire = new Runnable()
	{
		public void run()
		{
			// Rescheduled first, so a stop() in onExpired ends a repeating timer.
			if (m_Repeat)
				m_Handler.postDelayed(this, m_Interval);
			m_Listener.onExpired(m_TimerData);
		}
	};

	/**
	 * aOnUiThread true: onExpired runs on the UI thread; false: on the looper of the thread that
	 * makes the timer (AudioPlayer's looper thread).
	 */
	public SBUiTimer(SBUiTimerCompleted aListener, boolean aOnUiThread)
	{
		m_Listener = aListener;
		m_Handler = new Handler(aOnUiThread ? Looper.getMainLooper() : Looper.myLooper());
	}

	/**
	 * First expiry after aDelay + aInterval ms, then every aInterval ms while aRepeat. A running
	 * timer is restarted.
	 */
	public void start(int aDelay, int aInterval, boolean aRepeat, int aTimerData)
	{
		stop();
		m_Interval = aInterval;
		m_Repeat = aRepeat;
		m_TimerData = aTimerData;
		m_Handler.postDelayed(m_Expire, aDelay + aInterval);
	}

	public void stop()
	{
		m_Handler.removeCallbacks(m_Expire);
	}
}
