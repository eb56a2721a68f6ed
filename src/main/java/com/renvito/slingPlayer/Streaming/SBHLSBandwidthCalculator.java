/*
 * Keeps one process-wide rolling window of the ten most recent segment downloads, each stored as a
 * bit count with start and end times in milliseconds, and turns it into a throughput figure.
 * StartBandwidthCalculation creates or empties the window, and StopBandwidthCalculation drops it.
 * While the window is dropped, new samples are ignored and the reported bandwidth is 0. Every
 * access to the window locks on the singleton. The window is filled from the segment downloader
 * thread and read from the monitor's timer thread.
 */
package com.renvito.slingPlayer.Streaming;

import java.util.ArrayList;

public class SBHLSBandwidthCalculator
{
    /**
     * One download sample: bits received and the wall-clock interval the request took.
     */
    private static class SBHLSBitrateData
    {
        public int _NumberOfBits = 0;
        public long _StartTimestamp = 0;
        public long _EndTimestamp = 0;
        
        SBHLSBitrateData(int aNumberOfBits, long aStartTimestamp, long aEndTimestamp)
        {
            _NumberOfBits = aNumberOfBits;
            _StartTimestamp = aStartTimestamp;
            _EndTimestamp = aEndTimestamp;
        }
    };
    
    /**
     * Capacity of the rolling window; once it is reached, each new sample displaces the oldest.
     */
    private static final int BANDWIDTH_QUEUE_SIZE = 10;
    
    /**
     * A null window means calculation is off; isCalculationEnabled and both public readers test
     * exactly this.
     */
    private volatile ArrayList<SBHLSBitrateData> _HLSBandwidthQueue = null;
    
    private volatile static SBHLSBandwidthCalculator _Instance = null;
    
    private SBHLSBandwidthCalculator()
    {
    }

    /**
     * The lock makes the lazy creation happen once even when several threads ask at the same time.
     * The instance methods lock on _Instance, which is non-null whenever they can run, because the
     * only way to reach them is through this getter.
     */
    public static synchronized SBHLSBandwidthCalculator getSBHLSBandwidthCalculator()
    {
        if(_Instance == null)
        {
            _Instance = new SBHLSBandwidthCalculator();
        }
        return _Instance;
    }
    
    public void StartBandwidthCalculation()
    {
        synchronized (_Instance)
        {
            if(_HLSBandwidthQueue == null)
            {
                _HLSBandwidthQueue = new ArrayList<SBHLSBandwidthCalculator.SBHLSBitrateData>(BANDWIDTH_QUEUE_SIZE);
            }
            else
            {
                // Restarting throws away old samples, so bandwidth is measured only from downloads
                // made after the restart.
                _HLSBandwidthQueue.clear();
            }
        }
    }
    
    public void StopBandwidthCalculation()
    {
        synchronized (_Instance)
        {
            if(_HLSBandwidthQueue != null)
            {
                _HLSBandwidthQueue.clear();
                _HLSBandwidthQueue = null;
            }
        }
    }
    
    public boolean isCalculationEnabled()
    {
        synchronized (_Instance)
        {
            if(_HLSBandwidthQueue != null)
            {
                return true;
            }
        }
        return false;
    }
    
    public void setHLSBandwidthStats(int aDataLen, long aStart, long aEnd)
    {
        // This is a cheap check outside the lock; it is repeated inside because
        // StopBandwidthCalculation may null the window in between.
        if(_HLSBandwidthQueue != null)
        {
            SBHLSBitrateData bitRateData = null;
            synchronized (_Instance)
            {
                if(_HLSBandwidthQueue == null)
                {
                    return;
                }
                // When the window is full, the oldest entry (index 0) is removed and reused for
                // the new values, then appended at the end, so the list stays in arrival order
                // with at most ten entries.
                if (BANDWIDTH_QUEUE_SIZE == _HLSBandwidthQueue.size())
                {
                    bitRateData = _HLSBandwidthQueue.remove(0);
                    bitRateData._NumberOfBits = aDataLen;
                    bitRateData._StartTimestamp = aStart;
                    bitRateData._EndTimestamp = aEnd;
                }
                else
                {
                    bitRateData = new SBHLSBitrateData(aDataLen, aStart, aEnd);
                }
                if(bitRateData != null)
                {
                    _HLSBandwidthQueue.add(bitRateData);
                }
            }
        }
    }
    
    public int getHLSBandwidth()
    {
        if(_HLSBandwidthQueue == null)
        {
            return 0;
        }
        
        int bitRate = 0;
        int bitsDownloaded = 0;
        int timeTaken = 0;
        SBHLSBitrateData queueArray[];
        // The list is copied to an array under the lock so the summing below runs without holding
        // it.
        synchronized (_Instance)
        {
            if(_HLSBandwidthQueue == null)
            {
                return 0;
            }
            int arraySize = _HLSBandwidthQueue.size();
            queueArray = _HLSBandwidthQueue.toArray(new SBHLSBitrateData[arraySize]);
        }
        if(queueArray != null)
        {
            // The rate is total bits over total download time, not an average of per-sample rates.
            // For example, 800000 bits in 400 ms plus 400000 bits in 200 ms gives 1200000 / 600 =
            // 2000.
            for(int index = 0; index < queueArray.length; index++)
            {
                SBHLSBitrateData bitRateData = queueArray[index];
                
                bitsDownloaded += bitRateData._NumberOfBits;
                timeTaken += bitRateData._EndTimestamp - bitRateData._StartTimestamp;
            }
            // With no samples the result stays 0. Downloads that all took under a millisecond
            // count as one millisecond, so a fast link does not read as 0.
            if(bitsDownloaded != 0)
            {
                bitRate = bitsDownloaded / Math.max(timeTaken, 1); 
            }
        }
        
        // Bits per millisecond equals kilobits per second, so the division needs no extra scaling.
        return bitRate; //kbits/sec
    }
}
