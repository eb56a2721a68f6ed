/*
 * Plays a stream URL on a surface through Android's MediaPlayer and turns its callbacks into
 * SBHLSPlayerListener events and errors. startVideoPlayback creates and configures the player and
 * starts asynchronous preparation, and onPrepared then starts playback unless stopVideoPlayback
 * has cleared the player in between. stopVideoPlayback hands the player to a background thread
 * that resets and releases it, so the caller does not wait on those calls. The other callbacks
 * either log or forward one event or error to the listener given at construction.
 */
package com.renvito.slingPlayer.Streaming;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.renvito.slingPlayer.Streaming.SBHLSPlayerListener.eHLSErrorType;
import com.renvito.slingPlayer.Streaming.SBHLSPlayerListener.eHLSEventType;

//***************************************************/
// SBHLSMediaPlayer
// 
// Description: this class implements Android mediplayer
//***************************************************/

public class SBHLSMediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
                                         MediaPlayer.OnCompletionListener,
                                         MediaPlayer.OnPreparedListener,
                                         MediaPlayer.OnVideoSizeChangedListener,
                                         MediaPlayer.OnInfoListener, 
                                         MediaPlayer.OnSeekCompleteListener,
                                         MediaPlayer.OnErrorListener {
    
    private static final String _TAG = "SBHLSMediaPlayer";
    
    /**
     * Null before startVideoPlayback and after stopVideoPlayback; onPrepared checks it so that a
     * stopped player is not started.
     */
    private MediaPlayer _MediaPlayer = null;
    private SBHLSPlayerListener _Listener = null;
    
    private SurfaceHolder _SurfaceHolder = null;
    private String _StreamPath = null;
    
    /**
     * Only this exact what and extra pair is reported as HLS not supported; every other error pair
     * maps to the generic error.
     */
    private static final int HLS_NOT_SUPPORTED_ERROR_MAIN = 1;
    private static final int HLS_NOT_SUPPORTED_ERROR_EXTRA = 0x80000000;
    
    /**
     * onInfo compares the extra value of a video lagging report with this limit, and only larger
     * values send eMediaPlayerSkipVideo.
     */
    private static final int HLS_MAX_VIDEO_LAGGING_TIME = 1000;
    //////////////////////////////////////////////////////////   
    // Constructor

    public SBHLSMediaPlayer(SBHLSPlayerListener aListener) {
        _Listener = aListener;
    }

  //////////////////////////////////////////////////////////   
  // external calls
    public SBHLSPlayerListener.eHLSErrorType startVideoPlayback(SurfaceHolder aHolder, String aStreamPath) {
        // Returns an error code instead of throwing: null arguments or any exception during setup
        // give eMediaPlayerCreateError, and eHLSErrorNone only means preparation was requested,
        // not that playback began.
        SBHLSPlayerListener.eHLSErrorType ret = SBHLSPlayerListener.eHLSErrorType.eHLSErrorNone;
        if (aHolder == null || aStreamPath == null) {
            Log.e(_TAG, "error: holder = "+aHolder+", aStreamPath = "+aStreamPath);
            ret = SBHLSPlayerListener.eHLSErrorType.eMediaPlayerCreateError;  
        } else {
            _SurfaceHolder = aHolder;
            _StreamPath = aStreamPath;
            try {
                Log.i(_TAG, "url:  "+_StreamPath);
                _MediaPlayer = new MediaPlayer();
                _MediaPlayer.setDataSource(_StreamPath);
                _MediaPlayer.setDisplay(_SurfaceHolder);
                _MediaPlayer.setOnBufferingUpdateListener(this);
                _MediaPlayer.setOnCompletionListener(this);
                _MediaPlayer.setOnPreparedListener(this);
                _MediaPlayer.setOnSeekCompleteListener(this);
                _MediaPlayer.setOnVideoSizeChangedListener(this);
                _MediaPlayer.setOnErrorListener(this);
                _MediaPlayer.setOnInfoListener(this);
                _MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Preparation continues in the background and ends in onPrepared or onError, so
                // the preparing event is sent before either of them.
                _MediaPlayer.prepareAsync();
                _Listener.onHLSEvent(eHLSEventType.eMediaPlayerPreparing);
            } catch (Exception e) {
                Log.e(_TAG, "error: " + e.getMessage(), e);
                ret = SBHLSPlayerListener.eHLSErrorType.eMediaPlayerCreateError;
            }
        }
        return ret;
    }
    
    public void stopVideoPlayback() {
    	if (_MediaPlayer != null) {
    	    // Clearing the field at once makes a later onPrepared skip start() and makes a second
    	    // stop call do nothing.
    	    new MediaPlayerDestroyThread(_MediaPlayer).start();
            _MediaPlayer = null;
    	}
    }
    
    //////////////////////////////////////////////////////////
    // OnPreparedListener
    
    @Override
    public void onPrepared(MediaPlayer mp) {
    	// Checks the field rather than mp, so a player stopped during preparation is not started.
    	if (_MediaPlayer != null){
    		_Listener.onHLSEvent(eHLSEventType.eMediaPlayerPrepareComplete);
    		_MediaPlayer.start();
    	}
    }    
    
    //////////////////////////////////////////////////////////
    // OnVideoSizeChangedListener

    @Override
    // This call happens automatically for every video resolution change (1st time also)
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.i(_TAG, "onVideoSizeChanged = (" + width+" x "+height);
        // A zero width or height is treated as a stream without video.
        if(width != 0 && height != 0) {
        	_Listener.onHLSEvent(eHLSEventType.eMediaPlayerVideoResChanged);
        }
        else {
        	_Listener.onHLSEvent(eHLSEventType.eMediaPlayerAudioOnly);
        }
    }
    
    //////////////////////////////////////////////////////////
    // OnBufferingUpdateListener
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.i(_TAG, "onBufferingUpdate = "+percent+"%");
    }

    //////////////////////////////////////////////////////////
    // BufferingUpdate or Buffering Start/Stop
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i(_TAG, "onInfo = "+what+":"+extra);
        switch(what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            _Listener.onHLSEvent(eHLSEventType.eMediaPlayerBufferingStart);
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            _Listener.onHLSEvent(eHLSEventType.eMediaPlayerBufferingEnd);
            break;
        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
            Log.i(_TAG, "Video Track lagging...So skipped!! : "+extra);
            if(extra > HLS_MAX_VIDEO_LAGGING_TIME) {
                _Listener.onHLSEvent(eHLSEventType.eMediaPlayerSkipVideo);
            }
            break;
        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
            Log.i(_TAG, "MEDIA_INFO_METADATA_UPDATE!! : "+extra);
            break;
        }
        // Returning false reports the info as not handled; the listener events above are sent
        // either way.
        return false;
    }
    
    //////////////////////////////////////////////////////////
    // OnSeekCompleteListener
    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.i(_TAG, "OnSeekComplete called");
        _Listener.onHLSEvent(eHLSEventType.eMediaPlayerSeekComplete);
    }
    
    //////////////////////////////////////////////////////////
    // OnCompletionListener
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(_TAG, "onCompletion called");
        _Listener.onHLSEvent(eHLSEventType.eMediaPlayerPlayComplete);
    }
    
    //////////////////////////////////////////////////////////
    // OnErrorListener

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(_TAG, "onError = "+what+", "+extra);
        if (HLS_NOT_SUPPORTED_ERROR_MAIN == what && HLS_NOT_SUPPORTED_ERROR_EXTRA == extra) {
            _Listener.onHLSError(eHLSErrorType.eMediaPlayerHLSNotSupportedError);
        }
        else {
            _Listener.onHLSError(eHLSErrorType.eMediaPlayerGenericError);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
    
    //////////////////////////////////////////////////////////
    // MediaPlayer Destroy
    
    //this thread is to handle mediaplayer reset/release calls which are blocking calls as per documentation.
    static class MediaPlayerDestroyThread extends Thread {

        /**
         * Receives the player after stopVideoPlayback has dropped its own reference to it.
         */
        private MediaPlayer _MediaPlayer;

        public MediaPlayerDestroyThread(MediaPlayer aMediaPlayer) {
            _MediaPlayer = aMediaPlayer;
        }

        @Override
        public void run() {
            if (_MediaPlayer != null) {
                Log.e(_TAG, "b4 reset()");
                _MediaPlayer.reset();
            }
            if (_MediaPlayer != null) {
                Log.e(_TAG, "b4 release()");
                _MediaPlayer.release();
            }
            Log.e(_TAG, "b4 mMediaPlayer = null");
            _MediaPlayer = null;
        }
    }
}
