/*
 * Polls the shared bandwidth calculator once a second on a Timer thread and compares each reading
 * with a threshold. The listener hears a good or bad event only after the reading has stayed on
 * one side of the threshold for the whole monitoring interval, and hears it again after each
 * further interval it stays there. StartBitRateMonitoring sets the threshold, interval and
 * listener, turns on calculation if needed, and starts a fresh timer. Each tick also counts falls
 * in the reading for analytics. If a tick finds monitoring unset or the calculator stopped, it
 * cancels its own timer.
 */
package com.renvito.slingPlayer.Streaming;

import android.text.format.Time;

import com.renvito.slingPlayer.Analytics.SlingAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class SBHLSBandwidthMonitorUtil
{
    /**
     * eHLSBandwidthNone means no reading has been classified since the last start or stop; the
     * first tick moves it to Good or Bad without sending any event.
     */
    enum eHLSBandwidthQuality
    {
        eHLSBandwidthNone,
        eHLSBandwidthGood,
        eHLSBandwidthBad,
    };
    
    /**
     * Tick period in milliseconds; it is also the granularity with which an interval is detected
     * as elapsed.
     */
    private static int TIMER_INTERVAL = 1000; // 1 sec
    
    private SBHLSPlayerListener _HLSListener = null;
    private int _ThresholdBitrate = 0;
    private int _MonitorInterval = 0;
    private Timer _BandwidthMonitorTimer = null;
    /**
     * Time of the last state change or the last event sent; the interval is measured from here.
     */
    private Time _LastBandwidthQualityTime = null;
    private eHLSBandwidthQuality _LastBandwidthQuality = eHLSBandwidthQuality.eHLSBandwidthNone;
    /**
     * Reading from the previous tick, used only for the drop counter; 0 means there is no previous
     * reading.
     */
    private int _prevBandWidthValue = 0;
    
    public SBHLSBandwidthMonitorUtil()
    {
        _BandwidthMonitorTimer = new Timer();
        _LastBandwidthQualityTime = new Time();
    }
    
    public void StartBitRateMonitoring(int aThresholdBitRate, int aInterval, SBHLSPlayerListener aListener)
    {
        synchronized (this)
        {
            _HLSListener = aListener;
            _ThresholdBitrate = aThresholdBitRate;
            // The interval comes in seconds and is stored in milliseconds, for example 5 becomes
            // 5000.
            _MonitorInterval = aInterval * 1000;
            _LastBandwidthQualityTime.setToNow();
            
            SBHLSBandwidthCalculator hlsBandwidthCalc = SBHLSBandwidthCalculator.getSBHLSBandwidthCalculator();
            // The calculator is started only when it is off, because starting it clears its window
            // and would throw away samples another user of the singleton had gathered.
            if(!hlsBandwidthCalc.isCalculationEnabled())
            {
                hlsBandwidthCalc.StartBandwidthCalculation();
            }
            
            _LastBandwidthQuality = eHLSBandwidthQuality.eHLSBandwidthNone;
            if(_BandwidthMonitorTimer != null)
            {
                // A cancelled java.util.Timer cannot be scheduled again, so the old one is
                // cancelled and a new one is created for each start.
                _BandwidthMonitorTimer.cancel();
                _BandwidthMonitorTimer = null;
            }
            
            _BandwidthMonitorTimer = new Timer();
            // First tick after 1 ms, then one every TIMER_INTERVAL ms.
            _BandwidthMonitorTimer.scheduleAtFixedRate(new BandwidthMonitorTask(), 1, TIMER_INTERVAL);
            
        }
    }
    
    /**
     * Leaves the shared calculator running; only the timer and this object's settings are reset.
     */
    public void StopBitRateMonitoring()
    {
        synchronized (this)
        {
            _HLSListener = null;
            _ThresholdBitrate = 0;
            _MonitorInterval = 0;
            
            if(_BandwidthMonitorTimer != null)
            {
                _BandwidthMonitorTimer.cancel();
                _BandwidthMonitorTimer = null;
            }

            _LastBandwidthQuality = eHLSBandwidthQuality.eHLSBandwidthNone;
        }
    }
    
    public boolean isMonitoring()
    {
        synchronized (this)
        {
            // All three settings must be set. A zero threshold or interval makes the next tick
            // cancel the timer.
            if(_HLSListener != null && _ThresholdBitrate > 0 && _MonitorInterval > 0)
            {
                return true;
            }
            return false;
        }
    }
    
    public void HandleBitRateCallback()
    {
        // Locking on this keeps a tick from interleaving with StartBitRateMonitoring or
        // StopBitRateMonitoring, which lock on the same object.
        synchronized (this)
        {
            SBHLSBandwidthCalculator hlsBandwidthCalc = SBHLSBandwidthCalculator.getSBHLSBandwidthCalculator();
            if(isMonitoring() && hlsBandwidthCalc.isCalculationEnabled())
            {            
                int bitrate = hlsBandwidthCalc.getHLSBandwidth();

                // A reading of 0 is stored as if there had been no previous reading, so it can
                // never count as a drop. For example, 2000 followed by 1500 counts one drop.
                if (0 == _prevBandWidthValue)
                {
                    _prevBandWidthValue = bitrate;
                } 
                else
                {
                    if (bitrate < _prevBandWidthValue)
                    {
                        SlingAnalytics.incrementHlsBitRateDropCount();
                    }
                    _prevBandWidthValue = bitrate;
                }

                if(eHLSBandwidthQuality.eHLSBandwidthNone == _LastBandwidthQuality)
                {
                    // The comparison is strict, so a reading equal to the threshold is classed as
                    // bad.
                    if(_ThresholdBitrate < bitrate)
                    {
                        _LastBandwidthQuality = eHLSBandwidthQuality.eHLSBandwidthGood;
                    }
                    else
                    {
                        _LastBandwidthQuality = eHLSBandwidthQuality.eHLSBandwidthBad;
                    }
                    
                    _LastBandwidthQualityTime.setToNow();
                }
                else if(eHLSBandwidthQuality.eHLSBandwidthGood == _LastBandwidthQuality)
                {
                    if(_ThresholdBitrate < bitrate)
                    {
                        Time currentTime = new Time();
                        currentTime.setToNow();
                        long timeDiff = currentTime.toMillis(false) - _LastBandwidthQualityTime.toMillis(false);
                        // For example, with a 5000 ms interval and Good set at t0, the first tick
                        // at t0+5000 or later sends the event and resets the clock. The next event
                        // then needs another full 5000 ms.
                        if(_MonitorInterval <= timeDiff)
                        {
                            _HLSListener.onHLSEvent(SBHLSPlayerListener.eHLSEventType.eHLSBandwidthBitRateGood);
                            
                            _LastBandwidthQualityTime.setToNow();
                        }
                    }
                    else
                    {
                        // Switching state resets the clock, so the bad condition must hold for a
                        // full interval before any event.
                        _LastBandwidthQualityTime.setToNow();
                        _LastBandwidthQuality = eHLSBandwidthQuality.eHLSBandwidthBad;
                    }
                }
                else if(eHLSBandwidthQuality.eHLSBandwidthBad == _LastBandwidthQuality)
                {
                    if(_ThresholdBitrate < bitrate)
                    {
                        // Recovery is tracked silently; the good event waits for the interval to
                        // pass as in the Good branch.
                        _LastBandwidthQualityTime.setToNow();
                        _LastBandwidthQuality = eHLSBandwidthQuality.eHLSBandwidthGood;
                    }
                    else
                    {
                        Time currentTime = new Time();
                        currentTime.setToNow();
                        long timeDiff = currentTime.toMillis(false) - _LastBandwidthQualityTime.toMillis(false);
                        if(_MonitorInterval <= timeDiff)
                        {
                            _HLSListener.onHLSEvent(SBHLSPlayerListener.eHLSEventType.eHLSBandwidthBitRateBad);

                            _LastBandwidthQualityTime.setToNow();
                        }
                    }
                }
            }
            else
            {
                // The tick stops itself; only a new StartBitRateMonitoring call resumes polling.
                if(_BandwidthMonitorTimer != null)
                {
                    _BandwidthMonitorTimer.cancel();
                    _BandwidthMonitorTimer = null;
                }
            }
        }
    }
    
    /**
     * Exceptions are swallowed because an exception escaping a TimerTask cancels the whole
     * java.util.Timer, and that would end all further ticks.
     */
    class BandwidthMonitorTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                HandleBitRateCallback();
            }
            catch (Exception e)
            {
            }
        }
    }
}
