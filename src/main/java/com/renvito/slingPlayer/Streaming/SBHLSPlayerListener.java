/*
 * Callback contract through which the streaming classes report progress and failures: onHLSEvent
 * carries state changes such as queue filling, preparation, buffering and resolution changes, and
 * onHLSError carries failures from setup, playback or data writes.
 */
package com.renvito.slingPlayer.Streaming;

public interface SBHLSPlayerListener {

    public enum eHLSEventType {
        eDataSourceOptimizingStart,
        eDataSourceOptimizingEnd,
        eMediaPlayerPlayComplete,
        eMediaPlayerSeekComplete,
        eMediaPlayerBufferingStart,
        eMediaPlayerBufferingEnd,
        eMediaPlayerSkipVideo,
        eMediaPlayerVideoResChanged,
        eMediaPlayerAudioOnly,
        eMediaPlayerPreparing,
        eMediaPlayerPrepareComplete,
        eProxyServerStartComplete,
        eProxyServerStopComplete,
        eProxyServerNewClient,
        eDataSourceStreamStarted,
        eDataSourceStreamStopped,
        eDataSourceTsDownloadStarted,
        eDataSourceTsDownloadStopped,
        eHLSBandwidthBitRateGood,
        eHLSBandwidthBitRateBad
    }

    /**
     * eHLSErrorNone is the success value that startVideoPlayback returns; the others name the
     * failing stage.
     */
    public enum eHLSErrorType {
        eHLSErrorNone,
        eHLSErrorOperation,
        eMediaPlayerCreateError,
        eMediaPlayerGenericError,
        eMediaPlayerHLSNotSupportedError,
        eMediaPlayerPrepareError,
        eProxyServerHandleRequestError,
        eProxyServerStopError,
        eDataSourceWriteError,
        eDataSourceConnectionTimeout,
        eSegmentMissingError
    }

    public void onHLSEvent(eHLSEventType aEventType);
    public void onHLSError(eHLSErrorType aErrorType);
}
