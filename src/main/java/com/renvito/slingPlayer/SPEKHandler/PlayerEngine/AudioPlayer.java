/*
 * Connects a native player engine to an Android AudioTrack through a singleton, streaming 16-bit
 * stereo PCM at 32000 Hz. GetAudioPlayerInstance must run first: it creates the instance and
 * starts a looper thread, and the static JNI entry points use m_Instance directly.
 * JNIInitAudioPlayer builds the track once, schedules a timer on the looper thread and starts
 * playback. JNIAudioCallBack writes PCM, and timer expiries report changed head positions back
 * through JNIUpdateClock. JNIStop blocks until the timer has stopped, then releases the track.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBUiTimer;

import fZv8zRr8Sk.LPT6;

import java.util.concurrent.Semaphore;

// AudioPlayer Class with API's for JNI
public class AudioPlayer implements AudioTrack.OnPlaybackPositionUpdateListener,
		SBUiTimer.SBUiTimerCompleted {

	static PlayerApp mApplication = null;
	static AudioManager mAudioManager = null;
	private static AudioPlayer m_Instance = null;
	
	/**
	 * Volume restored on unmute; captured at instance creation and again on each mute.
	 */
	private static int m_PreviousVolume = 0;
	
	AudioTrack mAudioTrack = null;

    // Each short is a 16 bit sample.
    // So there are two bytes/sample.
    // And there is 2 channels. For Stereo
    public final static int DATA_LENGTH = 20480 * 2 * 2;
    /**
     * DATA_LENGTH is these 20480 frames times 2 bytes times 2 channels, giving 81920 bytes.
     */
    public final static int DATA_LENGTH_FRAMES = 20480;
    public final static int UPDATE_PERIOD = 64;

    /**
     * 32000 frames per second divided by 1000 gives 32 frames per millisecond.
     */
    public final static int FRAMES_PER_MSEC = 32;

	public boolean bPlaying = false;

	private LooperThread mAudioCallBackThread = null;

	private boolean m_bInited = false;
	
	public SBUiTimer mUpdateTimer = null;
	
	/**
	 * Starting at -1 means the first head-position reading, normally 0 or more, differs and is
	 * reported.
	 */
	public int m_PreviousHeadPosition = -1;
	

	/**
	 * Thread with its own Looper; the timer methods post Runnables to its handler so timer work
	 * happens on this thread.
	 */
	class LooperThread extends Thread {
		public Handler mHandler;

		public LooperThread() {

			// No initial permits, so StopTimer's acquire blocks until the posted Runnable releases
			// one.
			mSemaphore = new Semaphore(0, true);
		}

		public void run() {

			Thread thread = Thread.currentThread();

			SBLogger.LOGString(AUDIO_PLAYER_TAG,
					"Thread priority:" + thread.getPriority());

			android.os.Process.setThreadPriority(3);

			SBLogger.LOGString(AUDIO_PLAYER_TAG,
					"Thread priority:" + thread.getPriority());

			// Prepare a Looper for this thread.
			Looper.prepare();

			mUpdateTimer = new SBUiTimer(AudioPlayer.GetAudioPlayerInstance(),
					false);
			// mHandler is assigned only once run() has started; handleMessage is empty because
			// only posted Runnables are used.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
				}
			};

			Looper.loop();
		}

		public Handler GetHandler() {
			return mHandler;
		}

		public void StopLooper() {
			// Post a message to the looper, which then quits it.

			mHandler.post(new Runnable() {
				public void run() {
					// Runs on the looper thread after earlier posts, ending Looper.loop and so the
					// thread.
					Looper.myLooper().quit();
				}
			});
		}

		public void StartTimer() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mUpdateTimer = new SBUiTimer(
							AudioPlayer.GetAudioPlayerInstance(), false);

				}
			});

		}

		public void StopTimer() {

			// The caller blocks until the looper thread stops the timer; calling this from the
			// looper thread itself would never return.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mUpdateTimer.stop();
					mSemaphore.release();

				}
			});

			try {
				mSemaphore.acquire();
			} catch (InterruptedException e) {

				LPT6.gl7sbxP2iFWq8pSU5l(e);
			}

		}

		public void ScheduleTimer() {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					SBLogger.LOGString("ScheduleTimer", "run++");
					mUpdateTimer.start(1000, 30, true, 0);
					SBLogger.LOGString("ScheduleTimer", "run--");

				}
			});

		}

		private Semaphore mSemaphore = null;

	}

	/**
	 * Only creates the thread; GetAudioPlayerInstance starts it once through InitAudioThread.
	 */
	private AudioPlayer() {
		// This is supposed to be a singleton

		// One time Creation of the Looper Thread and
		// associated Handler
		mAudioCallBackThread = new LooperThread();
	}

	@Override public void onExpired(int aTimerData){
		if(bPlaying){
			UpdateClock();
		}	
	}
	
	public void InitAudioThread() {
		// One time kickoff of the Thread
		mAudioCallBackThread.start();

	}

	/**
	 * Lazily creates the singleton, caches the audio service, records the current music volume and
	 * starts the looper thread.
	 */
	public static AudioPlayer GetAudioPlayerInstance() {
		if (m_Instance == null) {
			m_Instance = new AudioPlayer();

			mApplication = PlayerApp.GetInstance();

			mAudioManager = (AudioManager) (mApplication
					.getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE));
			
			m_PreviousVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			m_Instance.InitAudioThread();

		}
		return m_Instance;
	}

	/**
	 * m_bInited is cleared by DestroyAudioPlayer, so each start after a stop builds a new
	 * AudioTrack.
	 */
	public void InitAudioPlayer() {

		bPlaying = true;

		if (!m_bInited) {
			Init();
			m_bInited = true;
		}

		ScheduleAudioTimer();

		SBLogger.LOGString(AUDIO_PLAYER_TAG, "StartPlayback++");

		StartPlayback();

		
	}

	public void DestroyAudioPlayer() {

		// Clearing bPlaying first makes later onExpired and AudioDataCallback calls skip their
		// work.
		bPlaying = false;

		m_bInited = false;

		// Unplayed data is discarded before stopping, and the track is released. A later
		// InitAudioPlayer builds a new track.
		mAudioTrack.flush();
		mAudioTrack.stop();
		mAudioTrack.release();

		mAudioTrack = null;

	}

	/**
	 * Only changes reach native code: readings of 3200 then 3200 (100 ms at 32 frames/ms) produce
	 * one call.
	 */
	public void UpdateClock() {

		if (mAudioTrack != null) {
			int lHeadPosition = mAudioTrack.getPlaybackHeadPosition();

			if (lHeadPosition != m_PreviousHeadPosition) {
				JNIUpdateClock(lHeadPosition);
				m_PreviousHeadPosition = lHeadPosition;
			}

		}
	}

	/**
	 * Unmute restores the saved level only if volume is still 0, so a level the user raised in
	 * between is kept.
	 */
	public void Mute(boolean a_bMute) {

		if (mAudioManager != null) {
			if (a_bMute == false) {
				// Check what the volume is.

				int nVol = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (nVol == 0) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							m_PreviousVolume, 0);

				}

			} else {
				m_PreviousVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}

		}

	}

	/**
	 * Any zero music volume counts as muted, however it was set.
	 */
	public boolean GetMuteState() {
		int nVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return (nVol == 0);
	}

	public int GetVolumeLevel() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	// Log tag
	final static String AUDIO_PLAYER_TAG = "AudioPlayer";

	// API to initialize all the parameters
	// Done by the Player engine during init
	public static void JNIInitAudioPlayer() {
		// m_Instance must already exist via GetAudioPlayerInstance.
		m_Instance.InitAudioPlayer();
	}

	// Called to stop the playback
	public void Stop() {
		// The bPlaying guard keeps a repeated Stop from touching the already-nulled track.
		if (bPlaying == true) {
			mAudioCallBackThread.StopTimer();
			DestroyAudioPlayer();

		}

	}

	// Static functions used by JNI
	public static void JNIStop() {
		m_Instance.Stop();
	}

	public void AudioDataCallback(byte[] pData, int size) {
		// Read once: DestroyAudioPlayer may null the field on another thread.
		AudioTrack lTrack = mAudioTrack;
		if (lTrack != null) {
			// Same lock as Flush, so a write and a flush never interleave on one track.
			synchronized (lTrack) {
				if (bPlaying) {
					int retval;

					retval = lTrack.write(pData, 0, size);

					// write returns the bytes accepted or a negative error code; a short or failed
					// write is logged and dropped.
					if (size != retval) {
						SBLogger.LOGString_Error("AudioTrackSample", "Write Fail:"
								+ retval + ":" + pData);
					}
				}
			}
		}
	}

	public static void JNIAudioCallBack(byte[] pData, int size) {

		m_Instance.AudioDataCallback(pData, size);
	}

	public void Flush() {

		AudioTrack lTrack = mAudioTrack;
		if (lTrack != null) {
			synchronized (lTrack) {
				// Discards queued PCM without stopping the track.
				lTrack.flush();
				lTrack.setPlaybackPositionUpdateListener(null,
						mAudioCallBackThread.GetHandler());
			}
		}

	}

	public static void JNIAudioFlushCallBack() {
		m_Instance.Flush();
	}

	public void StartPlayback() {

		try {

			// Any Throwable here, including a null track, is logged rather than thrown to the
			// caller.
			mAudioTrack.play();
		}

		catch (Throwable t) { 
			SBLogger.LOGString_Error("AudioTrackSample :: ", "File opening Failed");
		}

	}

	public native void JNIUpdateClock(int headPosition);

	public void Init() {

		// 81920 bytes holds 20480 frames, which is 640 ms at 32000 frames per second.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 32000, // sample rate
				AudioFormat.CHANNEL_CONFIGURATION_STEREO, // channel configuration
				AudioFormat.ENCODING_PCM_16BIT, // sample encoding
				DATA_LENGTH, // buffer size in bytes
				AudioTrack.MODE_STREAM);

		mAudioTrack.setPlaybackPositionUpdateListener(null,
				mAudioCallBackThread.GetHandler());
		return;
	}

	private void ScheduleAudioTimer() {
		mAudioCallBackThread.ScheduleTimer();

	}

	@Override
	public void onMarkerReached(AudioTrack track) {

		try {
			track.getState();

		} catch (Throwable t) {
			SBLogger.LOGString_Error("AudioTrackSample :: ", "onMarkerReached Failed");
		}

	}

	/**
	 * Quitting happens after runnables already posted; the same Thread object cannot be started
	 * again.
	 */
	public void StopAudioThread() {

		mAudioCallBackThread.StopLooper();

	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {

		if (bPlaying) {
			try {
				track.getState();

			} catch (Throwable t) {
				SBLogger.LOGString_Error("AudioTrackSample :: ", "onPeriodicNotification Failed");
			}
		}

	}

}
