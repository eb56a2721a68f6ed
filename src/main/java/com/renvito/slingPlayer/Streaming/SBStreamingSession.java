/*
 * Runs one streaming session on the shared player engine as a single lazily created instance.
 * prepareStreamingSession reads the engine's config database to fix resolutions, frame rate, bit
 * rate and HLS eligibility, then startStreamingSession calls Engine.Start. On first launch,
 * onStartOperationComplete picks quality and TCP or HLS mode, re-prepares and starts a second
 * time. Quality changes, switchStreamMode and onHLSNotSupported set _IsSwitchingStreamMode, change
 * _Mode and stop the engine. onStopOperationComplete, onStartOperationComplete and
 * onHLSStreamEvent then restart in the new mode and create the HLS player once the engine reports
 * it ready.
 */
package com.renvito.slingPlayer.Streaming;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.renvito.CommonUtils;
import com.renvito.slingPlayer.Analytics.SlingAnalytics;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView;
import com.renvito.slingPlayer.SBUtils;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBoxInfo;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SEncoderInfo;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;

/**
 * Every piece of state lives on the one instance, so a later session reuses flags such as
 * _HQStream and _HLSSupportAvailableDev unless DestroyStreamingSession runs first.
 */
public class SBStreamingSession {

    private static final String _TAG = "SBStreamingSession";

    /**
     * Passed unchanged as the path argument of every Engine.Start call.
     */
    private static final String REMOTE_DB_PATH   = "res_sbav";
    /**
     * Default maximum frame rate, and also the floor that setEncodeParams applies before
     * SetClientCaps.
     */
    private static final int FRAME_RATE = 30;
    private static final String KSE_CONFIG_SET_CLIENT_STREAMING = "client-streaming";
    private static final String KSE_CONFIG_SET_RES_CONTENT = "content";
    /**
     * Audio bit rate cap sent to SetClientCaps; no config key overrides it.
     */
    private static final int MAX_AUDIO_BIT_RATE = 48;
    /**
     * Used by startBitrateMonitoring when the client-streaming set has no min-bitrate-required
     * value.
     */
    private static final int DEFAULT_BANDWIDTH_THRESHOLD_BITRATE = 1000;
    /**
     * Used by startBitrateMonitoring when the client-streaming set has no
     * min-bitrate-monitor-interval value.
     */
    private static final int DEFAULT_BANDWIDTH_MONITOR_INTERVAL  = 15;
    private static final String ANDROID_STREAMING_SET_NAME = "android-streaming";
    /**
     * Fallback max video bit rate when neither the device-specific key nor max-bitrate is in the
     * config.
     */
    private static final int MAX_VIDEO_BIT_RATE = 952;
    private static final String STREAMING_VIDEO_RES_HQ = "video-res-hq";
    private static final String STREAMING_VIDEO_RES_SQ = "video-res-sq";
    private static final String STREAMING_VIDEO_LAN = "LAN";
    private static final String STREAMING_VIDEO_WAN = "WAN";
    /**
     * These prefixes get the lowercased model name with spaces removed, so a model "Nexus 5" looks
     * up "video-bitrate-nexus5".
     */
    private static final String STREAMING_VIDEO_BITRATE = "video-bitrate-";
    private static final String STREAMING_VIDEO_BITRATE_DEFAULT = "max-bitrate";
    private static final String STREAMING_MAX_FPS = "max-video-fps-";
    private static final String STREAMING_MAX_FPS_DEFAULT = "max-video-fps";
    private static final String STREAMING_VIDEO_OFFSET = "video-offset-";
    private static final String CONFIG_HYPHEN = "-";
    private static final String STREAMING_ANDROID_HLS_PLAYER_TYPE = "hls-player-type";

    /**
     * Keys read by GetLebowski3Flag: one per listed product ID, otherwise the HQ or SQ key by
     * current quality.
     */
    private static final String LEBOWSKI_922             = "enable-lebowski3-922";
    private static final String LEBOWSKI_ROSE            = "enable-lebowski3-rose";
    private static final String LEBOWSKI_OTHER_HQ        = "enable-lebowski3-hq";
    private static final String LEBOWSKI_OTHER_SQ        = "enable-lebowski3-sq";

    /**
     * Checked first as is, then with "-" plus the dot-free OS release appended.
     */
    private static final String HLS_NON_SUPPORTED   = "hls-non-supported";

    private static final String SPM_MIN_BITRATE_REQUIRED          = "min-bitrate-required";
    private static final String SPM_MIN_BITRATE_MONITOR_INTERVAL  = "min-bitrate-monitor-interval";

    /**
     * Sent to the engine as the active connection type and used by getStreamingConfig as the
     * config resource for WAN resolutions.
     */
    private static final String CONNTYPE_STRING_2G = "2G";
    private static final String CONNTYPE_STRING_2_5G = "2_5G";
    private static final String CONNTYPE_STRING_3G = "3G";
    private static final String CONNTYPE_STRING_4G = "4G";
    private static final String CONNTYPE_STRING_WIFI = "wifi";

    /**
     * Session-side view of the engine mode; eStreamModeNone means no mode chosen yet or the
     * session was stopped.
     */
    public enum teStreamMode {
        eStreamModeNone(-1),
        eStreamModeTCP(0),
        eStreamModeAppleHTTP(1);
        int m_value = 0;
        teStreamMode (int mValue) {
            m_value = mValue;
        }
    };

    /**
     * Created on first GetStreamingSessionInstance call and dropped by DestroyStreamingSession.
     */
    private static SBStreamingSession _Instance = null;
    private SBoxInfo _CurrentBoxInfo = null;
    private Activity _Activity = null;
    /**
     * During a switch this is changed before the engine stops, so it holds the target mode;
     * onStartOperationComplete later sets it from the engine's reported mode.
     */
    private teStreamMode _Mode = teStreamMode.eStreamModeNone;
    /**
     * True from prepareStreamingSession until the first start completes or a forced-transfer start
     * runs; it selects the two-phase start.
     */
    private boolean _FirstLaunch = false;
    /**
     * Set by getStartResolution and setVideoQuality; picks HQ or SQ resolutions and the
     * quality-specific config key in GetLebowski3Flag.
     */
    private boolean _HQStream = false;
    /**
     * Cleared when the engine comes back in TCP after HLS was requested; reset to true when the
     * first start completes.
     */
    private boolean _HLSSupportAvailableBox = true;
    /**
     * Only ever cleared, by checkIfHLSSupported and onHLSNotSupported; a new instance starts with
     * it true.
     */
    private boolean _HLSSupportAvailableDev = true;
    /**
     * Box index and start flags are kept so the completion callbacks can call
     * startStreamingSession again with the same arguments.
     */
    private int _BoxIndex = -1;
    private int _StartFlags;
    /**
     * True while a mode switch is in flight: setVideoQuality is ignored, getStats shows
     * "Switching..." and onStopOperationComplete restarts the engine.
     */
    private boolean _IsSwitchingStreamMode = false;
    /**
     * Set after a switch restart; isFirstStreamingEvent returns it once and clears it.
     */
    private boolean _IsFirstOptimizedStreaming = false;
    /**
     * Means monitoring should run. Switch paths stop monitoring and set this back to true, so the
     * completion callbacks restart it in the new mode.
     */
    private boolean _bitrateMonitoringOn = false;
    private boolean _initializeAnalytics = false;
    private int _LastStreamStartStatus = 0;
    /**
     * Once set, apply922WorkaroundOnce no longer calls SetClientCaps.
     */
    private boolean _922WorkaroundOnce = false;

    /**
     * Private, so the only instance comes from GetStreamingSessionInstance.
     */
    private SBStreamingSession() {

    }

    public static SBStreamingSession GetStreamingSessionInstance() {
        if (_Instance == null) {
            _Instance = new SBStreamingSession();
        }
        return _Instance;
    }

    /**
     * The next GetStreamingSessionInstance call builds a fresh instance with default flags: mode
     * None and both HLS flags true.
     */
    public static void DestroyStreamingSession() {
        _Instance = null;
    }

    /**
     * _Activity must be set first, because getStreamingConfig reads the network type through it
     * and setEncodeParams reads the display metrics from it.
     */
    public void prepareStreamingSession(Activity aActivity, SBoxInfo aCurrentBoxInfo, boolean aInitializeAnalytics) {
        _Activity = aActivity;
        _CurrentBoxInfo = aCurrentBoxInfo;
        _FirstLaunch = true;
        _bitrateMonitoringOn = false;

        checkIfHLSSupported();
        // Must run before doPrepareStreamingSession: setEncodeParams sends the resolutions this
        // fills in, and they stay 0 otherwise.
        getStreamingConfig();
        doPrepareStreamingSession(aInitializeAnalytics);
    }

    /**
     * Called from prepareStreamingSession, from the first start completion with false, and when
     * restarting after a switch with true; the flag only affects analytics in the next
     * startStreamingSession.
     */
    private void doPrepareStreamingSession(boolean aInitializeAnalytics) {
        _initializeAnalytics = aInitializeAnalytics;
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        Engine.SetHLSAudioOptimization(true);
        Engine.SetHLSLeboProfile(PlayerEngine.teHLSLebowskiProfile.eHLSProfile3_0);
        setEncodeParams();
        setClientConnectionType();
    }

    /**
     * Returns the Engine.Start status. On first launch only AUTO_DISCOVER_FORBOX and
     * START_FORCE_TRANSFER are kept from aStartFlags; later calls pass all bits through. Example:
     * aStartFlags = AUTO_DISCOVER_FORBOX | START_FORCE_TRANSFER gives both bits;
     * AUTO_DISCOVER_FORBOX alone with an unknown connection type gives AUTO_DISCOVER_FORBOX |
     * START_LOAD_ONLY.
     */
    public int startStreamingSession(int aStartFlags, int aBoxIndex) {
        _BoxIndex = aBoxIndex;
        int startFlags = 0;
        _StartFlags = aStartFlags;
        String strConnectTime = null;
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

        if(_FirstLaunch) {
            // Pending engine events and the application list are cleared only on the first start
            // of a session, not on the second start or switch restarts.
            SBSPEKEventHandler.GetInstance().FlushEvents();
            SlingPlayerApplication.ClearList();
            // Carry over start flag 0x10
            if ( (aStartFlags & PlayerEngine.SE_FLAG_AUTO_DISCOVER_FORBOX) != 0) {
                startFlags |= PlayerEngine.SE_FLAG_AUTO_DISCOVER_FORBOX;
            }

            // Start flag 1: start directly in the current stream mode
            if ( (aStartFlags & PlayerEngine.SE_FLAG_START_FORCE_TRANSFER) != 0 ) {
                // Clearing _FirstLaunch here makes onStartOperationComplete take its non-first
                // branch, so no second start follows a forced transfer. If _Mode is still None,
                // setStreamMode leaves the engine mode alone.
                _FirstLaunch = false;
                setStreamMode(_Mode);
                startFlags |= PlayerEngine.SE_FLAG_START_FORCE_TRANSFER;

            } else {
                // With a known connection type and no carried bits, startFlags stays 0.
                PlayerEngine.teConnType type = Engine.GetConnectionType();
                // Unknown connection type: start with flag 2
                if ( PlayerEngine.teConnType.UNKNOWNCONNECTION == type){
                    startFlags |= PlayerEngine.SE_FLAG_START_LOAD_ONLY;
                }
            }

        } else {
            startFlags = aStartFlags;
        }

        if (_initializeAnalytics) {
            // Stats are sent and analytics re-initialized before Start, and the connect time is
            // taken before Engine.Start so it records when the attempt began.
            SlingAnalytics.SendStats(false);
            SlingAnalytics.InitializeAnalytics();
            SlingPlayerApplication.setConnectInitiatedTime(System.currentTimeMillis());
            strConnectTime = SBUtils.getCurrentTime();
        }

        // Also readable later through LastStreamStartStatus.
        _LastStreamStartStatus = Engine.Start(startFlags, aBoxIndex, REMOTE_DB_PATH, _CurrentBoxInfo);
        SBLogger.LOGString(_TAG,"Engine.Start for "+_CurrentBoxInfo.GetBoxName()+" = "+_LastStreamStartStatus);

        if (_initializeAnalytics) {
            SlingAnalytics.ReportStaticAnalyticsFields(_Activity);

            if (strConnectTime != null) {
                // The local start time is tagged for both the start and stop logs.
                SlingAnalytics.setStats(
                        "local_start_time",
                        strConnectTime,
                        SlingAnalytics.SE_ANALYTICS_FLAG_ONSTART_LOG | SlingAnalytics.SE_ANALYTICS_FLAG_ONSTOP_LOG,
                        false);
            }
        }

        return _LastStreamStartStatus;
    }

    /**
     * Monitoring is stopped first, while _Mode still tells whether the engine or the HLS player
     * owns it. The HLS player is stopped next, then the engine if it is streaming. The mode is
     * reset to None and any pending switch is cancelled.
     */
    public void stopStreamingSession() {
        Log.i(_TAG, "stopStreamingSession: "+_Mode);

        stopBitrateMonitoring();
        switch (_Mode) {
            case eStreamModeAppleHTTP:
                stopHLSPlayback();
                break;
            default:
                break;
        }

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

        if (Engine.IsStreaming()) {
            Engine.Stop(false);
        }

        _IsSwitchingStreamMode = false;
        _Mode = teStreamMode.eStreamModeNone;


    }

    /**
     * First launch: the engine has just completed the initial start. The method clears
     * _FirstLaunch first, so the second completion takes the else branch. It then picks quality
     * from preferences, picks HLS only for HQ with device support and no Dot support, rebuilds
     * encode params for that quality and starts again. Later completions only record the mode the
     * engine actually reports.
     */
    public void onStartOperationComplete() {

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        if (_FirstLaunch) {
            _FirstLaunch = false;
            // Each session starts by assuming the box supports HLS until the engine proves
            // otherwise.
            _HLSSupportAvailableBox = true;
            // Quality depends on the engine's connection type and local-streaming state, which
            // getStartResolution queries at this point.
            getStartResolution();
            if (_HQStream) {
                // InitializeVideoInput is called before IsDotSupported here, as in
                // setVideoQuality.
                Engine.InitializeVideoInput();
                boolean isDot = Engine.IsDotSupported();
                // Example: HQ with device HLS support and no Dot gives HLS; HQ with Dot gives TCP;
                // SQ always gives TCP.
                if (_HLSSupportAvailableDev && !isDot) {
                    setStreamMode(teStreamMode.eStreamModeAppleHTTP);
                } else {
                    setStreamMode(teStreamMode.eStreamModeTCP);
                }
            } else {
                setStreamMode(teStreamMode.eStreamModeTCP);
            }
            // Re-prepares so SetEncodeParams carries the resolutions for the _HQStream just
            // chosen; analytics are not re-initialized for this second start.
            doPrepareStreamingSession(false);
            _LastStreamStartStatus = startStreamingSession(_StartFlags, _BoxIndex);
        } else {
            // The engine's mode wins over _Mode. For TCP the switch is finished. For HLS,
            // _IsSwitchingStreamMode stays set until onHLSStreamEvent creates the player.
            PlayerEngine.teStreamMode streamMode = Engine.GetStreamMode();
            Log.i("onStartOperationComplete", "StreamMode = " + streamMode);

            switch (streamMode) {
                case eStreamModeTCP:
                    _IsSwitchingStreamMode = false;
                    if (teStreamMode.eStreamModeAppleHTTP == _Mode) {
                        // HLS was requested but the engine came up in TCP, so the box is marked as
                        // lacking HLS and later HLS switches and quality toggles are refused.
                        _HLSSupportAvailableBox = false;
                    }
                    _Mode = teStreamMode.eStreamModeTCP;
                    break;
                case eStreamModeAppleHTTP:
                    _Mode = teStreamMode.eStreamModeAppleHTTP;
                    break;
                default:
                    break;
            }

            // Resumes monitoring that a switch path paused, now on the TCP engine or the HLS
            // player.
            if (_bitrateMonitoringOn) {
                startBitrateMonitoring();
            }
        }
    }

    /**
     * Returns true when it restarted the engine or issued another stop. With no switch pending it
     * only clears the startup IR settings and returns false.
     */
    public boolean onStopOperationComplete() {
        boolean handled = false;

        if(_IsSwitchingStreamMode) {

            PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
            PlayerEngine.teConnType type =  Engine.GetConnectionType();

            // The restart happens only once the engine reports an unknown connection type.
            // Otherwise the engine is stopped again while it still streams, and a later stop
            // completion retries.
            if ( PlayerEngine.teConnType.UNKNOWNCONNECTION == type ) {
                SlingAnalytics.SendStats(false);
                // Pushes the target mode, already stored in _Mode by the switch path, into the
                // engine before restarting.
                setStreamMode(_Mode);
                // Passing false sends a null home channel and no auto-select to the engine.
                setStartUpIRs(false);
                doPrepareStreamingSession(true);
                _LastStreamStartStatus = startStreamingSession(_StartFlags, _BoxIndex);
                // isFirstStreamingEvent returns true once after this restart.
                _IsFirstOptimizedStreaming = true;
                handled = true;
            } else {
                if (Engine.IsStreaming()) {
                    Engine.Stop(false);
                    handled = true;
                }
            }
        }else
        {
            setStartUpIRs(false);
        }
        return handled;
    }

    /**
     * Creates the HLS player the first time the engine marks the HLS stream ready while in HLS
     * mode. Example: status 3 has bit 1 set and starts the player; status 2 does not.
     */
    public void onHLSStreamEvent() {
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        int nHttpStatus = Engine.GetHttpStreamStatus();

        // Bit 1 of the HTTP stream status: stream is ready for the HLS player
        if (    _Mode == teStreamMode.eStreamModeAppleHTTP &&
                (nHttpStatus & 1 )!= 0) {
            // The null check makes repeated ready events no-ops once a player exists; creating it
            // ends the pending switch.
            if (_SBHLSPlayer == null) {
                _IsSwitchingStreamMode = false;
                startHLSPlayback();
                if (_bitrateMonitoringOn) {
                    startBitrateMonitoring();
                }
            }
        }

        // Every HLS event goes to the player, including the one that just created it. If
        // startHLSPlayback failed, the field is null again and nothing is forwarded.
        if (_SBHLSPlayer != null) {
            _SBHLSPlayer.SPEKHlsEvent();
        }
    }

    /**
     * Acts only while an HLS player exists. It records in preferences that HLS is unsupported,
     * disables HLS for the device and switches to TCP by stopping the engine;
     * onStopOperationComplete then restarts.
     */
    public void onHLSNotSupported() {
        if (    teStreamMode.eStreamModeAppleHTTP == _Mode &&
                _SBHLSPlayer != null) {
            SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
            store.initializePreferenceStore(true);
            store.setIntegerValue("HLS supported on current build", 0);

            _HLSSupportAvailableDev = false;
            _IsSwitchingStreamMode = true;

            // stopBitrateMonitoring dispatches on _Mode, so it runs while _Mode is still HLS. The
            // flag is set back so monitoring resumes after the switch.
            if (_bitrateMonitoringOn) {
                stopBitrateMonitoring();
                _bitrateMonitoringOn = true;
            }
            stopHLSPlayback();
            _Mode = teStreamMode.eStreamModeTCP;

            PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
            if (Engine.IsStreaming()) {
                Engine.Stop(false);
            }
        }
    }

    /**
     * Maps three extended error ordinals to a disconnect method for analytics; two of them share
     * code 6. Returns false for any other code so the caller can handle it.
     */
    public boolean onSPEKExtendedError(int aErrorCode) {
        boolean handled = true;

        if ( PlayerEvents.eSEErrorCode.E_SE_No_Internet_Connection.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(6);
        } else if ( PlayerEvents.eSEErrorCode.E_SE_Stream_Transfer_Operation_Timed_Out.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(6);
        } else if ( PlayerEvents.eSEErrorCode.E_SE_No_Activity_On_Streaming_Channel.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(12);
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Maps stream error ordinals to analytics disconnect methods, one code per error; returns
     * false for unlisted codes.
     */
    public boolean onSPEKError(int aErrorCode) {
        boolean handled = true;

        if (PlayerEvents.eSEErrorCode.E_SE_Disconnected.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(2);
        } else if (PlayerEvents.eSEErrorCode.E_SE_Stream_Media_Unplugged.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(7);
        } else if ( PlayerEvents.eSEErrorCode.E_SE_Stream_Media_Rebooted.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(8);
        } else if ( PlayerEvents.eSEErrorCode.E_SE_Stream_Media_FwUpgrade_Started.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(14);
        } else if ( PlayerEvents.eSEErrorCode.E_SE_Stream_User_Selected_Factory_Defaults.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(10);
        } else if (PlayerEvents.eSEErrorCode.E_SE_Stream_No_Data.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(11);
        } else if ( PlayerEvents.eSEErrorCode.E_SE_Stream_Tv2_User_Disconnected.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(9);
        }  else if (PlayerEvents.eSEErrorCode.E_SE_TakeOver.ordinal() == aErrorCode) {
            SlingAnalytics.SetDisconnectMethod(1);
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Returns true only when the surface was handed to the HLS player; in TCP mode or without a
     * player the caller keeps the surface.
     */
    public boolean SurfaceCreated(SurfaceHolder aholder) {
        boolean isHLS = false;
        if ( teStreamMode.eStreamModeAppleHTTP == _Mode && _SBHLSPlayer != null) {
            _SBHLSPlayer.surfaceCreated(aholder);
            isHLS = true;
        }

        return isHLS;
    }

    public int LastStreamStartStatus() {
        return _LastStreamStartStatus;
    }

    /**
     * Read-and-clear: returns true at most once per switch restart.
     */
    public boolean isFirstStreamingEvent() {
        boolean ret = _IsFirstOptimizedStreaming;
        _IsFirstOptimizedStreaming = false;

        return ret;
    }

    /**
     * Ignored while a switch is pending or when the quality does not change. If box and device
     * support HLS and there is no Dot support, the change flips TCP and HLS and stops the engine,
     * and the callbacks restart it. Otherwise only resolution and mode encode params are resent on
     * the running stream.
     */
    public void setVideoQuality(boolean aIsHQ) {
        if ( !_IsSwitchingStreamMode) {
            if (_HQStream != aIsHQ) {
                _HQStream = aIsHQ;
                PlayerEngine plyEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();


                plyEngine.InitializeVideoInput();
                boolean isDot = plyEngine.IsDotSupported();
                // With HLS available, a quality change toggles the stream mode
                if (_HLSSupportAvailableBox && _HLSSupportAvailableDev && !isDot) {
                    // Example: TCP in SQ with HLS available, asking for HQ, sets the target to HLS
                    // and stops the engine; asking for SQ from HLS stops the player and targets
                    // TCP.
                    _IsSwitchingStreamMode = true;
                    if (_bitrateMonitoringOn) {
                        stopBitrateMonitoring();
                        _bitrateMonitoringOn = true;
                    }

                    switch (_Mode) {
                        case eStreamModeTCP:
                            _Mode = teStreamMode.eStreamModeAppleHTTP;
                            break;
                        case eStreamModeAppleHTTP:
                            stopHLSPlayback();
                            _Mode = teStreamMode.eStreamModeTCP;
                            break;
                        default:
                            break;
                    }

                    PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
                    if (Engine.IsStreaming()) {
                        Engine.Stop(false);
                    }

                } else {
                    // Without a mode switch, the new resolutions go to the live stream, then the
                    // product-specific caps are reapplied unless the workaround flag is set.
                    SetAsfVideoQuality();
                    apply922WorkaroundOnce();
                }
            }

        }
    }

    /**
     * No-op when already in the requested mode, or when HLS is requested but box or device lacks
     * support. _Mode is flipped between TCP and HLS rather than assigned from aStreamMode. This
     * path stops the engine with StopStream, while other paths use Stop.
     */
    public void switchStreamMode(teStreamMode aStreamMode) {

        if (_Mode != aStreamMode) {
            // Switching to TCP is always allowed. Switching to HLS needs HLS support on the box and
            // on the device.
            if ( aStreamMode != teStreamMode.eStreamModeAppleHTTP ||
                 (_HLSSupportAvailableBox && _HLSSupportAvailableDev) ) {
                Log.e(_TAG, "switchStreamMode to" + aStreamMode);
                _IsSwitchingStreamMode = true;
                // The flag is restored after stopping, so onStartOperationComplete or
                // onHLSStreamEvent restarts monitoring in the new mode.
                if (_bitrateMonitoringOn) {
                    stopBitrateMonitoring();
                    _bitrateMonitoringOn = true;
                }

                switch (_Mode) {
                    case eStreamModeTCP:
                        _Mode = teStreamMode.eStreamModeAppleHTTP;
                        break;
                    case eStreamModeAppleHTTP:
                        stopHLSPlayback();
                        _Mode = teStreamMode.eStreamModeTCP;
                        break;
                    default:
                        break;
                }

                PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
                if (Engine.IsStreaming()) {
                    Engine.StopStream(false);
                }

            }
        }
    }


    /**
     * A value set here lasts only until the next first-launch completion resets it to true.
     */
    public void setHLSSupportForSB(boolean aHLSSupportAvailable) {
        _HLSSupportAvailableBox = aHLSSupportAvailable;
    }


    public boolean isHQStream() {
        return _HQStream;
    }

    public boolean isSwitchingStreamMode() {
        return _IsSwitchingStreamMode;
    }
    /**
     * Returns false outside HLS mode or when no player exists; otherwise returns the player's own
     * result.
     */
    public boolean restartHlsPlayer() {
        boolean ret = false;
        if (teStreamMode.eStreamModeAppleHTTP == _Mode && _SBHLSPlayer != null) {
            ret = _SBHLSPlayer.restartHlsPlayer();
        }
        return ret;
    }

    /**
     * Returns 0 when no mode is set or when in HLS mode without a player.
     */
    public int getOptimizationLevel() {
        int level = 0;
        switch (_Mode) {
            case eStreamModeTCP: {
                PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
                level = Engine.GetAudioBufferingLevel();
            }
            break;
            case eStreamModeAppleHTTP:
                if (_SBHLSPlayer != null) {
                    level = _SBHLSPlayer.getOptimizationLevel();
                }
                break;
            default:
                break;
        }
        return level;
    }

    /**
     * With eStreamModeNone only _Mode changes; the engine keeps its previous mode.
     */
    private void setStreamMode(teStreamMode aMode) {
        _Mode = aMode;
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        switch (_Mode) {
            case eStreamModeTCP:
                Engine.SetStreamMode(PlayerEngine.teStreamMode.eStreamModeTCP);
                break;
            case eStreamModeAppleHTTP:
                Engine.SetStreamMode(PlayerEngine.teStreamMode.eStreamModeAppleHTTP);
                break;
        }
    }

    public teStreamMode getStreamMode() {
        return _Mode;
    }

    /**
     * Runs only when the "Enable bitrate monitoring" preference is above 0 and the connection is
     * not relayed; otherwise it clears _bitrateMonitoringOn. Threshold and interval come from the
     * client-streaming config, falling back to 1000 and 15. A non-numeric config value makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public void startBitrateMonitoring() {
        SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
        store.initializePreferenceStore(true);
        int val = 0;
        // -1 means the preference is absent, so val stays 0 and monitoring stays off.
        int retval = store.getIntegerValue("Enable bitrate monitoring",val);
        if ( -1 != retval) {
            val = retval;
        }

        if(val <= 0) {
            _bitrateMonitoringOn = false;
            return;
        }

        int bitRate = DEFAULT_BANDWIDTH_THRESHOLD_BITRATE;
        int interval = DEFAULT_BANDWIDTH_MONITOR_INTERVAL;

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        PlayerEngine.teConnType type =  Engine.GetConnectionType();
        if ( PlayerEngine.teConnType.RELAY == type ) {
            _bitrateMonitoringOn = false;
            return;
        }

        String szRes = Engine.GetConfigParam(KSE_CONFIG_SET_CLIENT_STREAMING,SPM_MIN_BITRATE_REQUIRED,KSE_CONFIG_SET_RES_CONTENT);
        if (szRes != null) {
            bitRate = Integer.parseInt(szRes);
        }
        szRes = Engine.GetConfigParam(KSE_CONFIG_SET_CLIENT_STREAMING,SPM_MIN_BITRATE_MONITOR_INTERVAL,KSE_CONFIG_SET_RES_CONTENT);
        if (szRes != null) {
            interval = Integer.parseInt(szRes);
        }
        Log.i(_TAG, "Starting Bitrate Monitoring...");
        switch (_Mode) {
            case eStreamModeTCP:
                Engine.StartBitRateMonitoring(bitRate,interval);
                _bitrateMonitoringOn = true;
                break;
            case eStreamModeAppleHTTP:
                // Without a player yet, monitoring starts with it (onHLSStreamEvent).
                if (_SBHLSPlayer != null) {
                    _SBHLSPlayer.StartBitRateMonitoring(bitRate, interval);
                }
                _bitrateMonitoringOn = true;
                break;
            // With no mode set there is nothing to monitor, so the flag is cleared.
            default:
                _bitrateMonitoringOn = false;
                break;
        }

    }

    /**
     * Always clears the flag; switch paths that want monitoring back afterwards set it to true
     * again.
     */
    public void stopBitrateMonitoring() {
        _bitrateMonitoringOn = false;
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        switch (_Mode) {
            case eStreamModeTCP:
                Engine.StopBitRateMonitoring();
                break;
            case eStreamModeAppleHTTP:
                if (_SBHLSPlayer != null)
                    _SBHLSPlayer.StopBitRateMonitoring();
                break;
            default:
                break;
        }
    }

    public void set922WorkaroundOnce() {
        _922WorkaroundOnce = true;
    }

    public boolean get922WorkaroundOnce() {
        return _922WorkaroundOnce;
    }

    /**
     * Compares the product ID reported by the connected engine, while GetLebowski3Flag uses the ID
     * in _CurrentBoxInfo.
     */
    public void apply922WorkaroundOnce() {
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        if (!_922WorkaroundOnce && PlayerEngine.SE_SBIL_PRODUCT_ID_922 == Engine.GetConnectedBoxProductID()) {
            // Product 9 (922): reapply client capabilities
            Engine.SetClientCaps();
        }
    }

    /**
     * With aEnable false the engine gets a null home channel and false. With true, "Home channel"
     * is read and "Auto send select" above 0 enables auto-select; a missing integer (-1) counts as
     * 0.
     */
    private void setStartUpIRs(boolean aEnable) {
        String homeChannel = null;
        boolean autoSendSelect = false;

        if (aEnable) {
            SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
            store.initializePreferenceStore(true);
            homeChannel = store.getStringValue("Home channel",homeChannel);

            int val = 0;
            int retval = store.getIntegerValue("Auto send select", val);
            if ( -1 != retval ) {
                val = retval;
            }
            if (val > 0) {
                autoSendSelect = true;
            }
        }

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        Engine.SetStartupIRs(homeChannel, autoSendSelect);
    }

    /**
     * Also stores the raw type in the analytics network connection field. WIMAX and LTE both map
     * to "4G", and any unlisted type returns null.
     */
    private String getClientConnectionType() {

        String connType = null;
        int activeConnType = CommonUtils.getActiveNetworkConnectionType(_Activity);
        SlingAnalytics._networkConnectionType = activeConnType;

        switch (activeConnType)
        {
            case CommonUtils.CONN_TYPE_WIFI:
                connType = CONNTYPE_STRING_WIFI;
                break;
            case CommonUtils.CONN_TYPE_2G:
                connType = CONNTYPE_STRING_2G;
                break;
            case CommonUtils.CONN_TYPE_3G:
                connType = CONNTYPE_STRING_3G;
                break;
            case CommonUtils.CONN_TYPE_WIMAX:
            case CommonUtils.CONN_TYPE_LTE_4G:
                connType = CONNTYPE_STRING_4G;
                break;
            case CommonUtils.CONN_TYPE_2_5G:
                connType = CONNTYPE_STRING_2_5G;
                break;
            default:
                break;
        }
        if(connType == null)
        {
            SBLogger.LOGString("NonStreaming", "setActiveNetworkConnectionType has new connection type = "+activeConnType);
        }
        else
        {
            SBLogger.LOGString("NonStreaming", "client connection type = "+connType+"("+activeConnType+")");
        }

        return connType;
    }

    /**
     * The engine's active connection type is left unchanged when the network type is not one of
     * the mapped ones.
     */
    private void setClientConnectionType() {
        String connType = getClientConnectionType();
        if (connType != null){
	        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
	        boolean ret = Engine.setActiveNetworkConnectionType(connType);
	        if (ret) {
	            SBLogger.LOGString("NonStreaming", "setActiveNetworkConnectionType success...");
	        }
	        else {
	            SBLogger.LOGString("NonStreaming", "setActiveNetworkConnectionType failure...");
	        }
        }
        else {
        	 SBLogger.LOGString("NonStreaming", "setActiveNetworkConnectionType was not set!!!");
        }
    }
    /**
     * Each value is looked up first under the device key, then under the default key, then the
     * constant applies. Example: no "max-video-fps-nexus5" but "max-video-fps" = 24 sends 24 in
     * the encoder info. SetClientCaps still gets 30, because the floor below runs after
     * PopulateFields.
     */
    private void setEncodeParams() {

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

        // We are interested in making things lowercases & specific to Android
        String szDeviceName = Build.MODEL;
        szDeviceName = szDeviceName.toLowerCase();
        szDeviceName = szDeviceName.replace(" ", "");

        String szMaxFPSStr = STREAMING_MAX_FPS + szDeviceName;
        String szVideoOffsetTxt = STREAMING_VIDEO_OFFSET + szDeviceName;

        String szVideoBitRate = STREAMING_VIDEO_BITRATE + szDeviceName;
        int nMaxFps = FRAME_RATE;

        int iMaxBitRate = MAX_VIDEO_BIT_RATE;

        DisplayMetrics metrics = new DisplayMetrics();
        // Needs a non-null _Activity with a window; prepareStreamingSession sets it before this
        // runs.
        _Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Engine.SetDeviceHeight(metrics.heightPixels);

        {
            SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
            store.initializePreferenceStore(true);
        }

        // Check if custom max frame rate is present if yes use that
        String szMaxFPS = Engine.GetConfigParam(
                ANDROID_STREAMING_SET_NAME, szMaxFPSStr,
                KSE_CONFIG_SET_RES_CONTENT);
        if (szMaxFPS != null) {
            nMaxFps = Integer.parseInt(szMaxFPS);
        } else { // check if the default max frame rate is present
            szMaxFPS = Engine.GetConfigParam(ANDROID_STREAMING_SET_NAME,
                    STREAMING_MAX_FPS_DEFAULT,
                    KSE_CONFIG_SET_RES_CONTENT);
            if (szMaxFPS != null) {
                nMaxFps = Integer.parseInt(szMaxFPS);
            }
        }

        // Now let us pick up the max bit rate
        String szMaxBitrate = Engine.GetConfigParam(ANDROID_STREAMING_SET_NAME, szVideoBitRate, KSE_CONFIG_SET_RES_CONTENT);
        if (szMaxBitrate != null) {
            iMaxBitRate = Integer.parseInt(szMaxBitrate);
        }
        else {
            String szDefaultMaxBitrate = Engine.GetConfigParam(ANDROID_STREAMING_SET_NAME, STREAMING_VIDEO_BITRATE_DEFAULT, KSE_CONFIG_SET_RES_CONTENT);
            if (szDefaultMaxBitrate != null) {
                iMaxBitRate = Integer.parseInt(szDefaultMaxBitrate);
            }
        }

        // The video offset has no default key: the engine offset is set only when the
        // device-specific key exists.
        String szVideoOffset = Engine.GetConfigParam(ANDROID_STREAMING_SET_NAME, szVideoOffsetTxt, KSE_CONFIG_SET_RES_CONTENT );
        if ( szVideoOffset != null ) {
            int nVideoOffset = Integer.parseInt(szVideoOffset);
            Engine.SetVideoOffset(nVideoOffset);
        }

        SBLogger.LOGString("SBNonStreaming", "Setting Streaming FPS:" + nMaxFps +
                "Video offset =" + szVideoOffset + "\n\n\n\n");



        SEncoderInfo encoderInfo = new SEncoderInfo();

        SBLogger.LOGString("SBNonStreaming", "LAN res:"+getLanResolution()+" WAN res ="+getWanResolution()+"\n\n\n\n");

        // The flag comes from config through GetLebowski3Flag; SetLebowski3 is always given 0 here
        // and in SetAsfVideoQuality.
        Engine.SetLebowski3ConfigFlag(GetLebowski3Flag());

        Engine.SetLebowski3(0);

        // Only the LAN and WAN resolutions and the frame rate vary between calls; the other
        // arguments are fixed.
        encoderInfo.PopulateFields(getLanResolution(), getWanResolution(), 0, 0, 0, 2, 0, 0, nMaxFps, 0, false);

        // SetAsfVideoQuality passes only the first two of these masks.
        Engine.SetEncodeParams(encoderInfo, PlayerEngine.EncodeVideoResMask + PlayerEngine.EncodeModeMask + PlayerEngine.EncodeAudioCodecMask + PlayerEngine.EncodeVideoCodecMask + PlayerEngine.EncodeAudioOnlyMask + PlayerEngine.EncodeAudioTypeMask);
        Engine.GetAudioVideoControls();
        Engine.SetEncryption();
        // Example: nMaxFps 24 becomes 30 for SetClientCaps; 60 stays 60.
        if (nMaxFps < FRAME_RATE) {
            nMaxFps = FRAME_RATE;
        }

        Engine.SetClientCaps(iMaxBitRate, MAX_AUDIO_BIT_RATE, nMaxFps, FRAME_RATE, true);

    }

    /**
     * Quality-change path: same Lebowski flag and resolutions as setEncodeParams, but frame rate 0
     * and only the resolution and mode masks, with no client caps or encryption.
     */
    private void SetAsfVideoQuality() {
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

        Engine.SetLebowski3ConfigFlag(GetLebowski3Flag());

        Engine.SetLebowski3(0);

        SEncoderInfo encoderInfo = new SEncoderInfo();

        encoderInfo.PopulateFields(getLanResolution(), getWanResolution(), 0, 0, 0, 2, 0, 0, 0, 0, false);

        Engine.SetEncodeParams(encoderInfo, PlayerEngine.EncodeVideoResMask + PlayerEngine.EncodeModeMask);
    }

    /**
     * HQ or SQ LAN resolution by _HQStream; both are 0 until getStreamingConfig has run.
     */
    private int getLanResolution() {
        int lanRes = _LanResolutionHQ;
        if (!_HQStream) {
            lanRes = _LanResolutionSQ;
        }

        return lanRes;
    }

    private int getWanResolution() {
        int wanRes = _WanResolutionHQ;
        if (!_HQStream) {
            wanRes = _WanResolutionSQ;
        }

        return wanRes;
    }

    /**
     * A missing key gives true, and only a parsed 0 gives false. Example: "0" gives false, "2"
     * gives true. A non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private boolean GetLebowski3Flag() {
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        int nProductId = _CurrentBoxInfo.GetProductId();
        String szLeboStr = null;

        switch (nProductId) {
            case PlayerEngine.SE_SBIL_PRODUCT_ID_922:
                // Let us query the config database
                szLeboStr = Engine.GetConfigParam(
                        ANDROID_STREAMING_SET_NAME, LEBOWSKI_922,
                        KSE_CONFIG_SET_RES_CONTENT);
                break;
            case PlayerEngine.SE_SBIL_PRODUCT_ID_ROSE:
                szLeboStr = Engine.GetConfigParam(ANDROID_STREAMING_SET_NAME, LEBOWSKI_ROSE, KSE_CONFIG_SET_RES_CONTENT);
                break;
            default:
                if(_HQStream) {
                    szLeboStr = Engine.GetConfigParam(ANDROID_STREAMING_SET_NAME, LEBOWSKI_OTHER_HQ, KSE_CONFIG_SET_RES_CONTENT);
                } else {
                    szLeboStr = Engine.GetConfigParam(ANDROID_STREAMING_SET_NAME, LEBOWSKI_OTHER_SQ, KSE_CONFIG_SET_RES_CONTENT);
                }
                break;
        }

        int nLebo = 1;
        if (szLeboStr != null) {
            nLebo = Integer.parseInt(szLeboStr);
        }

        boolean bLebo = true;
        if (nLebo == 0) {
            bLebo = false;
        }
        return bLebo;
    }

    /**
     * Non-null only between a successful startHLSPlayback and the next stopHLSPlayback; every HLS
     * path treats null as no player.
     */
    SBHLSPlayer _SBHLSPlayer = null;

    /**
     * Any existing player is stopped first, so at most one exists. If startStreaming fails the
     * field is nulled, and a later ready event in HLS mode creates a new player.
     */
    private void startHLSPlayback() {

        stopHLSPlayback();
        _SBHLSPlayer = new SBHLSPlayer();

        boolean started = _SBHLSPlayer.startStreaming(getHLSPlayerType());
        if (!started) {
            stopHLSPlayback();
        }
    }

    private void stopHLSPlayback() {
        if (_SBHLSPlayer != null) {
            _SBHLSPlayer.stopStreaming();
            _SBHLSPlayer = null;
        }
    }

    /**
     * Resolution codes filled in by getStreamingConfig, defaulting to 6 for HQ and 1 for SQ.
     */
    private int _LanResolutionHQ  = 0;
    private int _WanResolutionHQ  = 0;
    private int _LanResolutionSQ = 0;
    private int _WanResolutionSQ = 0;

    /**
     * Returns false only for a relayed connection, the same case in which getStartResolution never
     * picks HQ.
     */
    public boolean isQualityChangeAvailable()
    {
        boolean qualityChangeAvailable = true;

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        PlayerEngine.teConnType type =  Engine.GetConnectionType();

        if ( PlayerEngine.teConnType.RELAY == type ){
            qualityChangeAvailable = false;
        }

        return qualityChangeAvailable;
    }

    /**
     * Example output: "[STATS (wifi) = A3LH, Kbps=800, FPS=29]". A null connection type is
     * concatenated as "null".
     */
    public String getStats()
    {
        String stats = "[STATS ("+getClientConnectionType()+") = ";
        if ( !_IsSwitchingStreamMode ) {
            switch (_Mode) {
                case eStreamModeTCP:
                    stats += GetAsfStats();
                    break;
                case eStreamModeAppleHTTP:
                    stats += GetHLSStats();
                    break;
                default:
                    break;
            }
        } else {
            stats += "Switching...";
        }
        stats += "]";
        return stats;
    }

    /**
     * Builds "A", then 3 or 2 from the Lebowski config flag, then L, R or W for local, relay or
     * other, then a size letter or "[WxH]", then bit rate and frame rate. Only index 0 of each
     * stats array is used.
     */
    private String GetAsfStats() {
        int[] abitrate = new int[2];
        int[] aFrameRate = new int[2];

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

        //Read the latest performance stats
        int[] aBufferLevel = new int[2];
        Engine.GetPerformanceStats(abitrate, aFrameRate, aBufferLevel);

        String stats = "A";
        // This re-reads the config through GetLebowski3Flag rather than asking the engine.
        boolean leboUsed = GetLebowski3Flag();
        if (leboUsed) {
            stats += "3";
        } else {
            stats += "2";
        }
        if (Engine.isStreamingOnLocal()) {
            stats += "L";
        } else {
            PlayerEngine.teConnType type = Engine.GetConnectionType();
            if (type == PlayerEngine.teConnType.RELAY) {
                stats += "R";
            }else {
                stats += "W";
            }
        }

        // The source size comes from SBCustomBitmapView's static getters, not from the engine
        // stats.
        int height = SBCustomBitmapView.GetSrcHeight();
        int width = SBCustomBitmapView.GetSrcWidth();

        if (height == PlayerEngine.HVGA_HEIGHT && width == PlayerEngine.HVGA_WIDTH) {
            stats += "H";
        } else if (height == PlayerEngine.QVGA_HEIGHT && width == PlayerEngine.QVGA_WIDTH) {
            stats += "Q";
        } else if (height == PlayerEngine.VGA_HEIGHT && width == PlayerEngine.VGA_WIDTH) {
            stats += "V";
        } else {
            stats += "["+width + "x" + height+"]";
        }

        // Integer division: a frame-rate value of 2997 prints FPS=29.
        stats += ", Kbps="+abitrate[0]+", FPS="+aFrameRate[0]/100;

        return stats;
    }

    /**
     * Builds "H", then the engine's HLS profile number or "-", then L, R or W, then a letter for
     * the resolution code or "n/a", then bit rate and calculated bandwidth.
     */
    private String GetHLSStats() {
        int[] abitrate = new int[2];
        int[] aFrameRate = new int[2];
        int[] aResolution = new int[2];

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

        //Read the latest performance stats

        Engine.GetHLSPerformanceStats(abitrate, aFrameRate, aResolution);

        String stats = "H";
        int lebowskiUsed = Engine.GetHLSLeboProfile();
        if (-1 != lebowskiUsed) {
            stats += lebowskiUsed;
        } else {
            stats += "-";
        }

        if (Engine.isStreamingOnLocal()) {
            stats += "L";
        } else {
            PlayerEngine.teConnType type = Engine.GetConnectionType();
            if (type == PlayerEngine.teConnType.RELAY) {
                stats += "R";
            }else {
                stats += "W";
            }
        }

        // Codes 1 and 6 are the SQ and HQ defaults set in getStreamingConfig.
        switch (aResolution[0]) {
            case 11:
                stats += "A";
                break;
            case 5:
                stats += "V";
                break;
            case 1: //SQ
                stats += "Q";
                break;
            case 6: //HQ
                stats += "H";
                break;
            default:
                stats+="n/a";
                break;
        }

        SBHLSBandwidthCalculator hlsBandwidthCalc = SBHLSBandwidthCalculator.getSBHLSBandwidthCalculator();
        // Reading stats starts the bandwidth calculator on first use, so the first bw value may
        // come before any calculation.
        if (!hlsBandwidthCalc.isCalculationEnabled()) {
            hlsBandwidthCalc.StartBandwidthCalculation();
        }
        stats += ", Kbps="+abitrate[0];
        stats += ", bw="+hlsBandwidthCalc.getHLSBandwidth();

        return stats;
    }

    /**
     * Only the first character of the config value is parsed. Example: "2" or "2x" gives 2; an
     * empty string or a non-digit first character throws. Without the key the eProxyTs constant is
     * returned as is.
     */
    private SBHLSPlayer.eHLSPlayerType getHLSPlayerType() {
        SBHLSPlayer.eHLSPlayerType playerType = SBHLSPlayer.eHLSPlayerType.eProxyTs;

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        String configValue = Engine.GetConfigParam(ANDROID_STREAMING_SET_NAME, STREAMING_ANDROID_HLS_PLAYER_TYPE, KSE_CONFIG_SET_RES_CONTENT);
        if ( configValue != null) {
            playerType.m_value = Integer.parseInt(configValue.substring(0, 1));
        }

        return playerType;
    }

    /**
     * Each value keeps its default of 6 for HQ and 1 for SQ unless a non-empty config value
     * exists. The LAN value comes from the "LAN" resource. The WAN value comes from the current
     * connection-type resource, such as "wifi", and falls back to "WAN".
     */
    private void getStreamingConfig() {
        _LanResolutionHQ = 6;
        _LanResolutionSQ = 1;
        _WanResolutionHQ = 6;
        _WanResolutionSQ = 1;

        String connTypeStr = getClientConnectionType();

        // Let us check if there is a Override for resolution
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

        // See if there is an LAN specific High quality resolution present here
        String szRes = Engine.GetConfigParam( ANDROID_STREAMING_SET_NAME,
                STREAMING_VIDEO_RES_HQ,
                STREAMING_VIDEO_LAN );
        if (szRes != null) {
            if ( szRes.length() != 0) {
                _LanResolutionHQ = Integer.parseInt(szRes);
            }
        }

        //check for connection type specific resolution first.
        //If it is not present, then use default WAN
        szRes = null;
        // With an unknown connection type, connTypeStr is null and only the "WAN" resource is
        // consulted.
        if (connTypeStr != null) {
            szRes = Engine.GetConfigParam( ANDROID_STREAMING_SET_NAME,
                    STREAMING_VIDEO_RES_HQ,
                    connTypeStr);
            if (szRes != null) {
                if ( szRes.length() != 0) {
                    _WanResolutionHQ = Integer.parseInt(szRes);
                } else {
                    // An empty connection-specific value is reset to null, so the "WAN" fallback
                    // below still runs.
                    szRes = null;
                }
            }
        }
        if (szRes == null) {
            szRes = Engine.GetConfigParam( ANDROID_STREAMING_SET_NAME,
                    STREAMING_VIDEO_RES_HQ,
                    STREAMING_VIDEO_WAN);
            if (szRes != null) {
                if ( szRes.length() != 0) {
                    _WanResolutionHQ = Integer.parseInt(szRes);
                }
            }
        }

        // See if there is an LAN specific low quality resolution present here
        szRes = Engine.GetConfigParam( ANDROID_STREAMING_SET_NAME,
                STREAMING_VIDEO_RES_SQ,
                STREAMING_VIDEO_LAN );
        if (szRes != null) {
            if ( szRes.length() != 0) {
                _LanResolutionSQ = Integer.parseInt(szRes);
            }
        }

        //check for connection type specific resolution first.
        //If it is not present, then use default WAN
        szRes = null;
        if (connTypeStr != null) {
            szRes = Engine.GetConfigParam( ANDROID_STREAMING_SET_NAME,
                    STREAMING_VIDEO_RES_SQ,
                    connTypeStr);
            if (szRes != null) {
                if ( szRes.length() != 0) {
                    _WanResolutionSQ = Integer.parseInt(szRes);
                } else {
                    // Same empty-value rule as for HQ, so an empty "wifi" entry falls back to
                    // "WAN".
                    szRes = null;
                }
            }
        }
        if (szRes == null) {
            szRes = Engine.GetConfigParam( ANDROID_STREAMING_SET_NAME,
                    STREAMING_VIDEO_RES_SQ,
                    STREAMING_VIDEO_WAN);
            if (szRes != null) {
                if ( szRes.length() != 0) {
                    _WanResolutionSQ = Integer.parseInt(szRes);
                }
            }
        }

    }

    /**
     * Maps "VideoQuality": 1 gives SQ, 2 gives HQ unless relayed, and anything else, including a
     * missing value (-1 becomes 0), gives HQ only when streaming locally.
     */
    private void getStartResolution() {
        SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
        store.initializePreferenceStore(true);

        int videoQualityMode = 0;
        int retval = store.getIntegerValue("VideoQuality", videoQualityMode);
        if (-1 != retval) {
            videoQualityMode = retval;
        }

        Log.i(_TAG,"getStartResolution: " + videoQualityMode);
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        switch(videoQualityMode){
            case 1: // low quality
                _HQStream = false;
                break;
            case 2: // high quality, unless relayed
                PlayerEngine.teConnType type =  Engine.GetConnectionType();
                if ( PlayerEngine.teConnType.RELAY == type ){
                    _HQStream = false;
                } else {
                    _HQStream = true;
                }

                break;
            default:
                if (Engine.isStreamingOnLocal()) {
                    _HQStream = true;
                }
                else {
                    _HQStream = false;
                }
                break;
        }
    }

    /**
     * Disables HLS for the device from config. The global key is checked first, and the
     * OS-specific key only when the global one is missing or empty; e.g. release "4.4.2" gives key
     * "hls-non-supported-442".
     */
    private void checkIfHLSSupported() {

        String deviceID = Build.MODEL;
        deviceID = deviceID.toLowerCase().replace(" ", "");

        String osVersion = Build.VERSION.RELEASE;
        osVersion = osVersion.toLowerCase().replace(".", "");

        Log.i(_TAG,"MODEL = " + deviceID + ", RELEASE = " + osVersion + ", FINGERPRINT = " + Build.FINGERPRINT);

        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        String configStr = Engine.GetConfigParam(
                ANDROID_STREAMING_SET_NAME,
                HLS_NON_SUPPORTED,
                KSE_CONFIG_SET_RES_CONTENT );

        if ( configStr == null || configStr.length() == 0) {
            configStr = Engine.GetConfigParam( ANDROID_STREAMING_SET_NAME,(HLS_NON_SUPPORTED+CONFIG_HYPHEN+osVersion),KSE_CONFIG_SET_RES_CONTENT);
        }

        if ( configStr != null && configStr.length() != 0) {

            // matches("1") needs the whole value to be "1". Otherwise a plain substring test
            // applies: value "nexus5,pixel" with model "Pixel" contains "pixel" and disables HLS.
            if (configStr.matches("1") || configStr.contains(deviceID)) {
                Log.i(_TAG, "checkIfHLSSupported = " + configStr);
                _HLSSupportAvailableDev = false;
            }
        }
    }
}
