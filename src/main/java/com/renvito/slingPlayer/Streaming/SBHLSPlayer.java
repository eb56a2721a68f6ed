package com.renvito.slingPlayer.Streaming;

import android.util.Log;
import android.view.SurfaceHolder;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;

/**
 * @brief HLS Player Wrapper.
 * 
 */
public class SBHLSPlayer implements SBHLSPlayerListener
{
    /** File name & port reference for deciding use proxy or not. */
    public static final String TS_EXTENSION = ".ts";
    public static final String M3U8_EXTENSION = ".m3u8";
    public static final int SERVER_PORT = 5000;
    private static final String HLS_LOCAL_PROXY_PATH = "http://localhost:"
            + SERVER_PORT + "/";
    public static final String M3U8_DIRECT_FILE_PLAY = "0.m3u8";
    public static final String M3U8_PROXY_FILE_PLAY = "file.m3u8";
    public static final String TS_PROXY_FILE_PLAY = "file.ts";
    private static final String _TAG = "SBHLSPlayer";

    /** HLS Setup Specific Members. */
    SBHLSProxyServer _HLSProxyServer = null;
    SBHLSMediaPlayer _HLSMediaPlayer = null;
    SBHLSDataSource _HLSDataSource = null;
    SBHLSDataSourceHandler _HLSDataSourceHandler = null;
    SBHLSBandwidthMonitorUtil _HLSBandwidthMonitor = null;
    eHLSPlayerType _HLSPlayerType = eHLSPlayerType.eStreamNone;
    /**
     * This field is static, so all SBHLSPlayer instances and the static isPlaying() and
     * getHLSPlayerState() share one state.
     */
    static eHLSPlayerState _HLSPlayerState = eHLSPlayerState.eHLSIdle;

    /** Video Quality Specific Members. */
    private int _HLSAspect = 0;
    private int _HLSResolution = 0;

    public SBHLSPlayer()
    {

    }

    /**
     * Following are the steps: 1. Create the SBHLSMediaPlayer, sufficient to
     * initiate the URL. 2. Setup the SBDataSourceHandler. 3. Start the Proxy
     * Server. 4. SBDataSource => Setup the Network handling.
     * 
     * @param aHLSStreamType
     * @return false = failure; true = returns success and actual status to be
     *         reported with callback.
     */
    public boolean startStreaming(eHLSPlayerType aHLSStreamType)
    {
        boolean bReturn = true;
        // The upstream URL from the player engine is always looked up as for eDirectHLS, whatever
        // aHLSStreamType is. Proxy modes hand this URL to the data source, while the media player
        // is later pointed at the local proxy path. A null URL fails the call before any state or
        // member changes.
        String lpszPath = getStreamPath(eHLSPlayerType.eDirectHLS);
        Log.i(_TAG, "startStreaming = " + lpszPath);
        if (lpszPath == null || eHLSPlayerType.eStreamNone==aHLSStreamType)
        {
            bReturn = false;
        }
        else
        {
            /** Reset the tracked aspect and resolution. */
            _HLSAspect = 0;
            _HLSResolution = 0;

            _HLSPlayerType = aHLSStreamType;

            switch (_HLSPlayerType)
            {
                case eDirectHLS:
                    // The state must be eHLSConnecting before the event below. onHLSEvent only
                    // forwards eDataSourceOptimizingStart from eHLSConnecting or eHLSPaused, and
                    // then moves the state to eHLSOptimizing.
                    _HLSPlayerState = eHLSPlayerState.eHLSConnecting;

                    /** Sub-steps: 1. Create HLS media player instance. */
                    _HLSMediaPlayer = new SBHLSMediaPlayer(this);

                    onHLSEvent(eHLSEventType.eDataSourceOptimizingStart);
                    break;
                case eProxyTs:
                    /** Use HLSProxySever for playback purpose. */
                    _HLSPlayerState = eHLSPlayerState.eHLSConnecting;

                    /**
                     * Sub-steps: 1. Create SBHLSDataSourceHandler instance. 2.
                     * Create HLS media player instance. 3. Create SBHLSDataSouce
                     * instance. 4. Create Proxy Server. 5. Start Proxy server. 6.
                     * Start Data Source.
                     */
                    _HLSDataSourceHandler = new SBHLSDataSourceHandler(this,
                            SBHLSDataSourceHandler.eFileType.eTsType);
                    _HLSMediaPlayer = new SBHLSMediaPlayer(this);

                    _HLSDataSource = new SBHLSDataSource(_HLSDataSourceHandler,
                            this);
                    _HLSProxyServer = new SBHLSProxyServer(this,
                            _HLSDataSourceHandler);

                    // The proxy server starts before the data source begins fetching lpszPath.
                    // Both share _HLSDataSourceHandler, which the handler must therefore be
                    // created before.
                    _HLSProxyServer.startStreaming();
                    _HLSDataSource.startStreaming(lpszPath);
                    break;
                case eProxyM3u8:
                    /** Use HLSProxySever for playback purpose. */
                    _HLSPlayerState = eHLSPlayerState.eHLSConnecting;

                    /**
                     * Sub-steps: 1. Create SBHLSDataSourceHandler instance. 2.
                     * Create HLS media player instance. 3. Create SBHLSDataSouce
                     * instance. 4. Create Proxy Server. 5. Start Proxy server. 6.
                     * Start Data Source.
                     */
                    _HLSDataSourceHandler = new SBHLSDataSourceHandler(this,
                            SBHLSDataSourceHandler.eFileType.eM3u8Type);
                    _HLSMediaPlayer = new SBHLSMediaPlayer(this);

                    _HLSDataSource = new SBHLSDataSource(_HLSDataSourceHandler,
                            this);
                    _HLSProxyServer = new SBHLSProxyServer(this,
                            _HLSDataSourceHandler);

                    _HLSProxyServer.startStreaming();
                    _HLSDataSource.startStreaming(lpszPath);
                    break;
                default:
                    bReturn = false;
            }
        }
        return bReturn;
    }

    public void stopStreaming()
    {
        Log.i(_TAG, "stopStreaming++");
        // The state is set to stopped first, so isPlaying() returns false. Events and errors that
        // arrive while the parts below are torn down are then dropped by the guards in onHLSEvent
        // and onHLSError.
        _HLSPlayerState = eHLSPlayerState.eHLSStopped;
        SBHLSBandwidthCalculator bandwidthCalc = SBHLSBandwidthCalculator
                .getSBHLSBandwidthCalculator();
        // This runs on every stop, even if bandwidth calculation was never started for this
        // stream.
        bandwidthCalc.StopBandwidthCalculation();

        switch (_HLSPlayerType)
        {
            case eDirectHLS:
                if (_HLSMediaPlayer != null)
                {
                    _HLSMediaPlayer.stopVideoPlayback();
                    _HLSMediaPlayer = null;
                }
                break;
            case eProxyTs:
            case eProxyM3u8:
                // Teardown runs upstream to downstream: data source, then shared handler, then
                // proxy server, then media player. Every step is null-checked, so calling stop
                // twice or before start does nothing beyond the state and type resets.
                if (_HLSDataSource != null)
                {
                    _HLSDataSource.stopStreaming();
                    _HLSDataSource = null;
                }
                if (_HLSDataSourceHandler != null)
                {
                    _HLSDataSourceHandler.clear();
                    _HLSDataSourceHandler = null;
                }
                if (_HLSProxyServer != null)
                {
                    _HLSProxyServer.stopStreaming();
                    _HLSProxyServer = null;
                }
                if (_HLSMediaPlayer != null)
                {
                    _HLSMediaPlayer.stopVideoPlayback();
                    _HLSMediaPlayer = null;
                }
                break;
            default:
                break;
        }
        // After this, getStreamPath(_HLSPlayerType) returns null, so a later surfaceCreated takes
        // the error branch.
        _HLSPlayerType = eHLSPlayerType.eStreamNone;
    }

    public void surfaceCreated(SurfaceHolder aholder)
    {
        // For direct HLS this is the engine URL rewritten. For proxy modes it is the fixed
        // localhost URL served by _HLSProxyServer.
        String lpszPath = getStreamPath(_HLSPlayerType);
        if (lpszPath != null && _HLSMediaPlayer != null)
        {
            eHLSErrorType errorType = _HLSMediaPlayer.startVideoPlayback(
                    aholder, lpszPath);
            if (eHLSErrorType.eHLSErrorNone != errorType)
            {
                onHLSError(errorType);
            }
        }
        else
        {
            // Reached when there is no stream type or URL, or when startStreaming has not created
            // a media player yet.
            onHLSError(eHLSErrorType.eMediaPlayerCreateError);
        }
    }

    /**
     * This Method is responsible for fetching the various HLS related variables
     * from SPEK Player Engine and updating the tracked aspect and resolution.
     */
    public void SPEKHlsEvent()
    {
        PlayerEngine Engine = SlingPlayerApplication.GetInstance()
                .GetPlayerEngineInstance();
        // These are two-element out arrays filled by the engine. Only aResolution[0] is read
        // below.
        int[] abitrate = new int[2];
        int[] aFrameRate = new int[2];
        int[] aResolution = new int[2];

        Engine.GetHLSPerformanceStats(abitrate, aFrameRate, aResolution);

        // The details bits are tested in a fixed priority: 4 (4:3), then 2 (16:9), then 1 (music
        // only). For example, details = 6 has both 4 and 2 set and is recorded as _HLSAspect = 4.
        // _HLSAspect always holds a single one of these bits, or 0.
        int details = Engine.GetHttpStreamDetails();
        if ((details & 4) != 0)
        {
            if ((_HLSAspect != 0)
                    && ((_HLSAspect & 4) != 0))
            {
                /** If Aspect is already 4:3, check whether change in resolution. */
                if (aResolution[0] > _HLSResolution)
                {
                }
                else
                {
                }
            }
            /** Update with the new values. */
            _HLSAspect = 4;
            _HLSResolution = aResolution[0];
        }
        else if ((details & 2) != 0)
        {
            if ((_HLSAspect != 0)
                    && ((_HLSAspect & 2) != 0))
            {
                /** If Aspect is already 16:9, check whether change in resolution. */
                if (aResolution[0] > _HLSResolution)
                {
                }
                else
                {
                }
            }
            /** Update with the new values. */
            _HLSAspect = 2;
            _HLSResolution = aResolution[0];
        }
        else if ((details & 1) != 0)
        {
            /** New Aspect is of Music only type. */
            _HLSAspect = 1;
            // Music-only streams carry no video resolution, so it is forced to 0.
            _HLSResolution = 0;
        }
        else
        {
            /**
             * Unknown or may be null. i.e. details == 0 Usually when playback
             * has not yet started. Out of playback states, this trigger is
             * unexpected.
             */
            _HLSAspect = 0;
            _HLSResolution = 0;
        }
    }

    public int getOptimizationLevel()
    {
        // 100 is returned whenever no data source handler exists. This is the case for direct HLS
        // and after stopStreaming.
        int currentOptiLevel = 100;
        if (_HLSDataSourceHandler != null)
        {
            currentOptiLevel = _HLSDataSourceHandler.getOptimizationLevel();
        }
        return currentOptiLevel;
    }

    /**
     * Helper method to see whether the HLS player is in a Non-Idle,
     * Non-Stopped state.
     */
    public static boolean isPlaying()
    {
        // The state is static, so this reflects the last state set by any instance. Connecting,
        // optimizing, playing and paused all count as playing.
        boolean bIsPlaying = true;
        if (SBHLSPlayer.eHLSPlayerState.eHLSIdle == _HLSPlayerState
                || SBHLSPlayer.eHLSPlayerState.eHLSStopped == _HLSPlayerState)
        {
            bIsPlaying = false;
        }
        return bIsPlaying;
    }

    public static eHLSPlayerState getHLSPlayerState()
    {
        return _HLSPlayerState;
    }

    /**
     * Helper method to get HLS stream path for HLS proxy server & streamer.
     */
    private String getStreamPath(eHLSPlayerType aHLSStreamType)
    {
        String lpszPath = null;
        switch (aHLSStreamType)
        {
            case eDirectHLS:
            {
                PlayerEngine Engine = SlingPlayerApplication.GetInstance()
                        .GetPlayerEngineInstance();
                String szPath = Engine.GetHttpStreamURL();
                if (null != szPath)
                {
                    lpszPath = szPath.replace("httplive", "http") + M3U8_DIRECT_FILE_PLAY;
                }
                break;
            }
            case eProxyTs:
                /**
                 * Use HLSProxySever for playback purpose. Format is
                 * "http://localhost:5000/file.ts".
                 */
                lpszPath = HLS_LOCAL_PROXY_PATH + TS_PROXY_FILE_PLAY;
                break;
            case eProxyM3u8:
                /**
                 * Use HLSProxySever for playback purpose. Format is
                 * "http://localhost:5000/file.m3u8".
                 */
                lpszPath = HLS_LOCAL_PROXY_PATH + M3U8_PROXY_FILE_PLAY;
                break;
            default:
                break;
        }
        return lpszPath;
    }

    @Override
    public void onHLSEvent(eHLSEventType aHLSEventType)
    {
        OnPlayerEvent evnt = new OnPlayerEvent();
        switch (aHLSEventType)
        {
            case eDataSourceOptimizingStart:
                // eHLSConnecting or eHLSPaused goes to eHLSOptimizing here. Only eHLSOptimizing
                // goes to eHLSPlaying on the end event. A repeated start or end event in any other
                // state is ignored.
                if ((_HLSPlayerState == eHLSPlayerState.eHLSConnecting)
                        || _HLSPlayerState == eHLSPlayerState.eHLSPaused)
                {
                    Log.i(_TAG, "eDataSourceOptimizingStart++");
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_StatusChange);
                    evnt.SetPlayerStatusCode(PlayerEvents.eSESlingPlayerStatus.E_SE_Optimizing);
                    PlayerEvents.OnHLSEvent(evnt);
                    _HLSPlayerState = eHLSPlayerState.eHLSOptimizing;
                }
                break;
            case eDataSourceOptimizingEnd:
                /**
                 * On End playback, it can play..
                 */
                if (eHLSPlayerState.eHLSOptimizing == _HLSPlayerState)
                {
                    Log.i(_TAG, "eDataSourceOptimizingEnd++");
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_StatusChange);
                    evnt.SetPlayerStatusCode(PlayerEvents.eSESlingPlayerStatus.E_SE_Streaming);
                    PlayerEvents.OnHLSEvent(evnt);
                    _HLSPlayerState = eHLSPlayerState.eHLSPlaying;
                }
                break;
            // Buffering reuses the optimizing and streaming status codes but leaves
            // _HLSPlayerState unchanged.
            case eMediaPlayerBufferingStart:
                if (isPlaying())
                {
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_StatusChange);
                    evnt.SetPlayerStatusCode(PlayerEvents.eSESlingPlayerStatus.E_SE_Optimizing);
                    PlayerEvents.OnHLSEvent(evnt);
                }
                break;
            case eMediaPlayerBufferingEnd:
                if (isPlaying())
                {
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_StatusChange);
                    evnt.SetPlayerStatusCode(PlayerEvents.eSESlingPlayerStatus.E_SE_Streaming);
                    PlayerEvents.OnHLSEvent(evnt);
                }
                break;
            case eMediaPlayerSkipVideo:
                if (isPlaying())
                {
                    Log.i(_TAG, "eMediaPlayerSkipVideo++");
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_Async);
                    evnt.SetAsyncCode(PlayerEvents.eSEAsyncEvents.E_SE_Event_HLS_Player_VideoLagging);
                    PlayerEvents.OnHLSEvent(evnt);
                }
                break;
            case eMediaPlayerVideoResChanged:
                Log.i(_TAG, "eMediaPlayerVideoResChanged++");
                /**
                 * Note: This event is only logged and not sent up.
                 */
                break;
            case eMediaPlayerAudioOnly:
                if (isPlaying())
                {
                    Log.i(_TAG, "eMediaPlayerAudioOnly++");
                    // Only a stream last seen with video (aspect 4 or 2) reports the switch to
                    // audio. With aspect 0 (unknown) or 1 (music only), nothing is sent.
                    if ((_HLSAspect != 0)
                            && (_HLSAspect != 1))
                    {
                        /**
                         * Context = Stream had video so far. Falling back to
                         * Audio only is reported as video lagging.
                         */
                        evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_Async);
                        evnt.SetAsyncCode(PlayerEvents.eSEAsyncEvents.E_SE_Event_HLS_Player_VideoLagging);
                        PlayerEvents.OnHLSEvent(evnt);
                    }
                }
                break;
            case eMediaPlayerPreparing:
                if (isPlaying())
                {
                    Log.i(_TAG, "eMediaPlayerPreparing++");
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_Async);
                    evnt.SetAsyncCode(PlayerEvents.eSEAsyncEvents.E_SE_Event_HLS_PlayerPreparing);
                    PlayerEvents.OnHLSEvent(evnt);
                }
                break;
            case eMediaPlayerPrepareComplete:
                if (isPlaying())
                {
                    Log.i(_TAG, "eMediaPlayerPrepareComplete++");
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_Async);
                    evnt.SetAsyncCode(PlayerEvents.eSEAsyncEvents.E_SE_Event_HLS_PlayerPrepareComplete);
                    PlayerEvents.OnHLSEvent(evnt);
                }
                break;
            case eProxyServerStartComplete:
                Log.i(_TAG, "eProxyServerStartComplete++");
                break;
            case eProxyServerNewClient:
                Log.i(_TAG, "eProxyServerNewClient++");
                break;
            case eHLSBandwidthBitRateGood:
                if (isPlaying())
                {
                    Log.i(_TAG, "eHLSBandwidthBitRateGood++");
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_BitRateVariation);
                    evnt.setBitRateVariationState(PlayerEvents.eSEBitRateVariationState.EStateGood);
                    PlayerEvents.OnHLSEvent(evnt);
                }
                break;
            case eHLSBandwidthBitRateBad:
                if (isPlaying())
                {
                    Log.i(_TAG, "eHLSBandwidthBitRateBad++");
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_BitRateVariation);
                    evnt.setBitRateVariationState(PlayerEvents.eSEBitRateVariationState.EStateBad);
                    PlayerEvents.OnHLSEvent(evnt);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHLSError(eHLSErrorType aHLSErrorType)
    {
        switch (aHLSErrorType)
        {
            case eMediaPlayerGenericError:
                if (isPlaying())
                {
                    // In eHLSPaused the media player has been stopped on purpose by
                    // restartHlsPlayer, so media player errors are not reported then. Connection
                    // timeouts below are still reported while paused.
                    if (SBHLSPlayer.eHLSPlayerState.eHLSPaused != _HLSPlayerState)
                    {
                        Log.e(_TAG, "eMediaPlayerGenericError++");
                        OnPlayerEvent evnt = new OnPlayerEvent();
                        evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_Async);
                        evnt.SetAsyncCode(PlayerEvents.eSEAsyncEvents.E_SE_Event_MediaComponentError);
                        PlayerEvents.OnHLSEvent(evnt);
                    }
                }
                break;
            case eMediaPlayerHLSNotSupportedError:
                if (isPlaying())
                {
                    if (SBHLSPlayer.eHLSPlayerState.eHLSPaused != _HLSPlayerState)
                    {
                        Log.e(_TAG, "eMediaPlayerHLSNotSupportedError++");
                        OnPlayerEvent evnt = new OnPlayerEvent();
                        evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_Async);
                        evnt.SetAsyncCode(PlayerEvents.eSEAsyncEvents.E_SE_Event_HLS_NotSupported);
                        PlayerEvents.OnHLSEvent(evnt);
                    }
                }
                break;
            // Only a later eDataSourceConnectionTimeout produces a disconnect event. This case
            // deliberately leaves every running part alone.
            case eDataSourceWriteError:
                Log.e(_TAG, "eDataSourceWriteError++");
                /**
                 * Note: Consider this as warning and take action only on
                 * reception of next eDataSourceConnectionTimeout error! So dont
                 * stop any process!!
                 */
                break;
            case eDataSourceConnectionTimeout:
                if (isPlaying())
                {
                    Log.e(_TAG, "eDataSourceConnectionTimeout++");
                    OnPlayerEvent evnt = new OnPlayerEvent();
                    evnt.SetEventType(PlayerEvents.eSESlingPlayerEventType.E_SE_Error);
                    evnt.SetSBErrorCode(PlayerEvents.eSEErrorCode.E_SE_Disconnected);
                    PlayerEvents.OnHLSEvent(evnt);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Note: For the proxy stream types this puts the player into pause state
     * and stops the System HLS media player, keeping the data source and
     * proxy server running.
     */
    public boolean restartHlsPlayer()
    {
        // Only the proxy modes can restart, and only they return true. The media player instance
        // is kept rather than nulled, so a later surfaceCreated can start it again on the same
        // localhost path while the data source and proxy keep running.
        boolean ret = false;
        switch (_HLSPlayerType)
        {
            case eProxyTs:
            case eProxyM3u8:
                /**
                 * 1) Pause State identification, so that isPlaying() and the
                 * error handling can tell this state apart.
                 */
                _HLSPlayerState = eHLSPlayerState.eHLSPaused;
                /**
                 * 2) Clean up of System HLS player.
                 */
                if (_HLSMediaPlayer != null)
                {
                    _HLSMediaPlayer.stopVideoPlayback();
                }
                ret = true;
                break;
            case eStreamNone:
            case eDirectHLS:
                /**
                 * 1. eDirect case this should not be triggered for pause state.
                 * 2. In eStreamNone case, restart is not required.
                 */
                break;
        }
        return ret;
    }

    /**
     * @brief Starts the Bandwidth Monitoring for HLS.
     * @param aThresholdBitRate
     * @param aInterval
     */
    public void StartBitRateMonitoring(int aThresholdBitRate, int aInterval)
    {
        // An existing monitor is reused, so a repeated call restarts it with the new threshold and
        // interval. This instance is the listener, so its results arrive as
        // eHLSBandwidthBitRateGood or eHLSBandwidthBitRateBad.
        if (null == _HLSBandwidthMonitor)
        {
            _HLSBandwidthMonitor = new SBHLSBandwidthMonitorUtil();
        }
        _HLSBandwidthMonitor.StartBitRateMonitoring(aThresholdBitRate,
                aInterval, this);
    }

    /**
     * @brief Stops the Bandwidth Monitoring for HLS.
     */
    public void StopBitRateMonitoring()
    {
        if (null != _HLSBandwidthMonitor)
        {
            _HLSBandwidthMonitor.StopBitRateMonitoring();
            // The monitor is dropped, so the next StartBitRateMonitoring creates a fresh one.
            _HLSBandwidthMonitor = null;
        }
    }

    /**
     * Following are the possible list of HLS Player state which can exist or
     * encountered by M5
     */
    enum eHLSPlayerState
    {
        eHLSIdle, eHLSConnecting, eHLSOptimizing, eHLSPlaying, eHLSPaused, eHLSStopped

    }

    /**
     * Following are the possible states that SBHLSStreaming code is configured
     * to.
     */
    enum eHLSPlayerType
    {
        /**
         * The proxy modes are eProxyTs and eProxyM3u8. Only these use the data source, handler and
         * proxy server. eDirectHLS uses the media player alone.
         */
        eStreamNone(-1), eDirectHLS(0), eProxyTs(1), eProxyM3u8(2);

        int m_value = 0;

        private eHLSPlayerType(int value)
        {
            m_value = value;
        }
    }

}
