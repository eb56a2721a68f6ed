/*
 * Streams HLS over two HTTP connections that share the same base URL. A java.util.Timer chain
 * fetches the playlist again and again. A master playlist redirects later fetches to its variant
 * and, through a Handler message, starts a single segment downloader thread. A media playlist
 * yields segment names numbered above the last one queued; these go into a bounded blocking queue,
 * with discontinuity markers as entries of their own. The downloader thread takes names from the
 * queue, fetches each one, records a bandwidth sample, and hands the data to the data source
 * listener. Both loops keep going only while SBHLSPlayer.isPlaying() is true.
 */
package com.renvito.slingPlayer.Streaming;

import android.os.Handler;
import android.os.Message;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SlingPlayerApplication;

import fZv8zRr8Sk.LPT6;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * @brief Class SBHLSDataSource. Make connection, download segments and pass to SBHLSPlayer
 */
public class SBHLSDataSource
{
    /**
     * Queued as a pseudo-segment name; it is prefixed with _TsPath when queued, which is why the
     * consumer tests with contains.
     */
    private static final String M3U8_CONTENT_DISCONTINUITY = "EXT-X-DISCONTINUITY";
    
    private static final String STREAMING_APPLE_HTTP = "applehttp";
    private static final String STREAMING_HLS_CONTENT = "content";
    private static final String STREAMING_HLS_SEGMENT_DURATION = "segment-duration";
    private static final String STREAMING_HLS_SEGMENT_COUNT = "segments-count";

    /**
     * Bounds the pending segment queue. When six entries are waiting, put blocks the playlist
     * timer thread until the downloader takes one or stopStreaming clears the queue.
     */
    private static final int TS_QUEUE_SIZE  = 6;

    private String _MainURL = null;
    private String _BaseUrl = null;
    private String _M3u8FileName = null;
    private String _TsPath = null;

    private SBHTTPConnection _M3u8Connection = null;
    private SBHTTPConnection _TsConnection = null;

    private Timer _M3u8Downloader = null;
    private Thread _TSDownloader = null;
    private ArrayBlockingQueue<String> _TsArray = null;
    private Handler _TsDownloadHandler = null;

    SBHLSPlayerListener _PlayerListener = null;
    SBHLSDataSourceListener _DataSourceListener = null;

    /**
     * Seconds between playlist refreshes when new segments arrive; a configured value of -1 means
     * it is read from the playlist's target-duration line.
     */
    private int _SegDuration = 1;
    /**
     * Upper bound on EXTINF entries read from each playlist fetch.
     */
    private int _SegCount = 3;
    
    /**
     * Last real segment name queued; only names numbered above it are queued again, and null means
     * the next one is taken unconditionally.
     */
    private String _LastDownloadSeg = null;
    /**
     * Set by downloadM3U8File and read by FileDownloadTask to choose the delay before the next
     * fetch.
     */
    private boolean _M3u8NewHeader = false;
    private boolean _newTsAvailable = false; 

    /**
     * @brief Constructor
     * 
     * @param aDataSourceListener - Listener for Data source
     * @param aListener - Player listener
     */
    public SBHLSDataSource(SBHLSDataSourceListener aDataSourceListener, SBHLSPlayerListener aListener)
    {
        _DataSourceListener = aDataSourceListener;
        _PlayerListener = aListener;

        PlayerEngine Engine = SlingPlayerApplication.GetInstance()
                .GetPlayerEngineInstance();

        String value = Engine.GetConfigParam(STREAMING_APPLE_HTTP,
                STREAMING_HLS_SEGMENT_DURATION, STREAMING_HLS_CONTENT);

        // Integer.parseInt throws on a non-numeric setting, which makes construction fail.
        if (value != null)
        {
            // Get the segment duration from config setting
            _SegDuration = Integer.parseInt(value);
        }

        value = Engine.GetConfigParam(
                STREAMING_APPLE_HTTP, STREAMING_HLS_SEGMENT_COUNT,
                STREAMING_HLS_CONTENT);

        if (value != null)
        {
            _SegCount = Integer.parseInt(value);
        }
        _TsArray = new ArrayBlockingQueue<String>(TS_QUEUE_SIZE);
        // A Handler built with no arguments is bound to the constructing thread's Looper, so this
        // constructor must run on a thread that has one, and createTsDownloader runs on that
        // thread.
        _TsDownloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                createTsDownloader();
            }
        };

    }

    /**
     * @brief Create HLS Ts downloader
     */
    private void createTsDownloader()
    {
        // Only one downloader thread exists at a time; further master-playlist messages do nothing
        // until stopStreaming clears the field.
        if(_TSDownloader == null)
        {
            _TSDownloader = new Thread(new Runnable()
            {
                public void run()
                {
                    _PlayerListener.onHLSEvent(SBHLSPlayerListener.eHLSEventType.eDataSourceTsDownloadStarted);
                    StartTsDownloadQueue();
                }
            });
            _TSDownloader.start();
        }
    }

    /**
     * @brief Main method for Downloading Ts files
     */
    private void StartTsDownloadQueue()
    {
        boolean success = true;
        while(SBHLSPlayer.isPlaying())
        {
            // stopStreaming interrupts this thread. The flag is checked here, and take() throws
            // InterruptedException if the thread is waiting at that moment.
            if(Thread.interrupted())
            {
                return;
            }
            String segment = null;
            
            try
            {
                segment = _TsArray.take();
            }
            catch (InterruptedException e)
            {
                return;
            }
            
            if(null == segment || !SBHLSPlayer.isPlaying())
            {
                _PlayerListener.onHLSEvent(SBHLSPlayerListener.eHLSEventType.eDataSourceTsDownloadStopped);
                break;
            }
            
            if(segment.contains(M3U8_CONTENT_DISCONTINUITY))
            {
                // The marker is passed downstream as a media file with no data and the
                // discontinuity flag set; nothing is downloaded for it.
                SBMediaFile md = new SBMediaFile(null, 0);
                md._Discontinuity = true;
                
                _DataSourceListener.newTs(md);
                continue;
            }
            
            success = downloadTsFile(segment);
            
            // A single failed segment ends the thread. A new one starts only after a restart
            // clears _TSDownloader and a master playlist arrives again.
            if(!success)
            {
                _PlayerListener.onHLSEvent(SBHLSPlayerListener.eHLSEventType.eDataSourceTsDownloadStopped);
                break;
            }
        }
    }

    /**
     * @brief Start HLS streaming
     * 
     * @param baseUrl - Url to data
     */
    public void startStreaming(String baseUrl)
    {
        _BaseUrl = baseUrl;
        
        int end = _BaseUrl.lastIndexOf('/');
        _MainURL  = _BaseUrl.substring(0 , end+1);

        _M3u8FileName = _BaseUrl.substring( end + 1, _BaseUrl.length());

        // Existing connections are kept and reused; stopStreaming nulls them so the next start
        // opens new ones.
        if(_M3u8Connection == null)
        {
            _M3u8Connection = new SBHTTPConnection(_MainURL, 1, false);
        }

        if(_TsConnection == null)
        {
            _TsConnection = new SBHTTPConnection(_MainURL, 200, true);
        }
        
        // Clearing the last segment makes the first playlist after a start queue its first entry
        // whatever its number.
        _M3u8NewHeader = false;
        _LastDownloadSeg = null;

        _M3u8Downloader = new Timer();

        // The first fetch runs on the timer thread after 1 ms; each FileDownloadTask then
        // schedules the next.
        _M3u8Downloader.schedule(new FileDownloadTask(), 1);
    }

    /**
     * @brief Stop HLS streaming
     */
    public void stopStreaming()
    {
        // Stop the connections
        if(_M3u8Connection != null)
        {
            // The connections are closed before the timer and thread are stopped, so any request
            // still in flight on them ends.
            _M3u8Connection.CloseConnection();
            _M3u8Connection = null;
        }
        
        if(_TsConnection != null)
        {
            _TsConnection.CloseConnection();
            _TsConnection = null;
        }

        if (_M3u8Downloader != null)
        {
            _M3u8Downloader.cancel();
            _M3u8Downloader.purge();
            _M3u8Downloader = null;
        }
        
        if(_TSDownloader != null)
        {
            _TSDownloader.interrupt();
            _TSDownloader = null;
        }

        // Wakes a playlist refresh blocked in put on a full queue, so its task ends
        _TsArray.clear();
    }

    /**
     * Concatenates every digit in the name, for example "seg2_105.ts" gives 2105. A name with no
     * digits makes parseInt throw, and parseM3U8Data's catch absorbs it.
     */
    private int getSegmentFileNo(String aSegmentStr)
    {
        if(aSegmentStr != null)
        {
            StringBuffer strBuff = new StringBuffer();
    
            for(int i = 0 ; i < aSegmentStr.length(); i++)
            {
                char c = aSegmentStr.charAt(i);
                if(Character.isDigit(c))
                {
                    strBuff.append(c);
                }
            }
    
            return Integer.parseInt(strBuff.toString());
        }
        return 0;
    }
    
    /**
     * Returns true when the segment is the first one seen or is numbered above the last queued
     * one. For example, with s104 last, a playlist listing s103, s104 and s105 queues only s105.
     */
    private boolean addToTsDownloadQueue(String aSegmentStr)
    {
        boolean newTsAvailable = false;
        if(aSegmentStr != null)
        {
            if(_LastDownloadSeg == null)
            {
                //Add to TS download Array
                tryAddToTsDownloadQueue(aSegmentStr);
                newTsAvailable = true;
            }
            else
            {
                int lastSeg = getSegmentFileNo(_LastDownloadSeg);
                int curSeg = getSegmentFileNo(aSegmentStr);
                if(curSeg > lastSeg)
                {
                    //Add to TS download Array
                    tryAddToTsDownloadQueue(aSegmentStr);
                    newTsAvailable = true;
                }
            }
        }
        return newTsAvailable;
    }
    
    private void tryAddToTsDownloadQueue(String aSegmentStr)
    {
        // Nothing is queued once playback has stopped, so the downloader thread is not fed after
        // stop.
        if(aSegmentStr != null && SBHLSPlayer.isPlaying())
        {
            try
            {
                // put blocks while the queue holds TS_QUEUE_SIZE entries, which ties playlist
                // reading to download speed.
                _TsArray.put(_TsPath + aSegmentStr);
            }
            catch (InterruptedException e)
            {
                LPT6.gl7sbxP2iFWq8pSU5l(e);
            }
            // The marker never becomes _LastDownloadSeg, so the numbering comparison always uses a
            // real segment name.
            if(!aSegmentStr.contains(M3U8_CONTENT_DISCONTINUITY))
            {
                _LastDownloadSeg = aSegmentStr;
            }
        }
    }

    /**
     * Assumes the third line of the master playlist is the variant URI. For example,
     * "hi/index.m3u8" becomes the next playlist name and "hi/" the prefix for segment paths. A
     * playlist shorter than three lines makes line null and the call throws, which
     * downloadM3U8File reports as an error.
     */
    private void parseM3U8Header(String aM3u8Header) throws IOException
    {
        BufferedReader reader = new BufferedReader(new StringReader(aM3u8Header));
        String line = reader.readLine(); // #EXTM3U

        line = reader.readLine(); // Line 2

        line = reader.readLine(); // Line 3

        _M3u8FileName = line;
        _TsPath = line.substring(0, line.lastIndexOf('/') + 1); //File Path
    }

    /**
     * Skips four fixed header lines, reads the segment name on the line after each EXTINF until
     * _SegCount entries are seen, and queues the new ones. It returns the first name read, or null
     * when none of them was new. On an exception it logs and returns what it has so far.
     */
    private String parseM3U8Data(String aM3u8Data)
    {
        String firstSegment = null;
        boolean newTsAvailable = false;
        try
        {
            BufferedReader reader = new BufferedReader(new StringReader(aM3u8Data));
            String line = reader.readLine(); // #EXTM3U

            // Parsed only once: for example "#EXT-X-TARGETDURATION:6" sets 6, after which the
            // value is no longer -1.
            if (_SegDuration == -1)
            {
                // Get the segment duration from M3u8 data
                line = reader.readLine(); // #EXT-X-TARGETDURATION:

                int i = line.indexOf(':');
                _SegDuration = Integer.parseInt(line.substring(i + 1)); // Segment
                                                                            // Duration
            }
            else
            {
                line = reader.readLine(); // #EXT-X-TARGETDURATION:
            }

            line = reader.readLine(); // Line 3
            line = reader.readLine(); // Line 4

            int count = 0;
            line = reader.readLine();
            // Only EXTINF entries count toward _SegCount; discontinuity lines do not.
            while (line != null && count < _SegCount)
            {
                if (line.contains("EXTINF:"))
                {
                    // Get File Name and add it to Queue for downloading
                    line = reader.readLine();
                    newTsAvailable |= addToTsDownloadQueue(line);
                    if(count == 0)
                    {
                        firstSegment = line;
                    }
                    count++;
                }
                else if(line.contains(M3U8_CONTENT_DISCONTINUITY))
                {
                    // The marker is queued on every refresh that contains it in the lines read,
                    // without the numbering check used for segments.
                    tryAddToTsDownloadQueue(M3U8_CONTENT_DISCONTINUITY);
                }
                line = reader.readLine();
            }
            
            if(!newTsAvailable)
            {
                firstSegment = null;
            }

        }
        catch (Exception e)
        {
            LPT6.gl7sbxP2iFWq8pSU5l(e);
        }
        return firstSegment;
    }

    /**
     * Each run schedules the next one on the same Timer, so only one refresh chain exists. After
     * stopStreaming cancels the Timer, schedule throws and the catch below ends the chain quietly.
     */
    class FileDownloadTask extends TimerTask
    {
        public void run()
        {
            try
            {
                if(SBHLSPlayer.isPlaying())
                {
                    boolean success = true;
                    _newTsAvailable = false;
                    _M3u8NewHeader = false;
                    long start = System.currentTimeMillis();
                    success = downloadM3U8File();
                    long end = System.currentTimeMillis();
                    
                    if(success && SBHLSPlayer.isPlaying())
                    {
                        // 3 ms is used right after a master playlist or when nothing new arrived.
                        // Otherwise the delay is one segment duration minus the fetch time, for
                        // example 2 s and a 150 ms fetch give 1850 ms, with 3 ms as the floor.
                        int delay = 3;
                        if(!_M3u8NewHeader)
                        {
                            if(_newTsAvailable)
                            {
                                delay = _SegDuration * 1000 - (int)(end - start);
                                delay = delay > 0 ? delay : 3;
                            }
                        }
                        _M3u8Downloader.schedule(new FileDownloadTask(),delay);
                    }
                    else
                    {
                        _PlayerListener.onHLSEvent(SBHLSPlayerListener.eHLSEventType.eDataSourceStreamStopped);
                    }
                }
                else
                {
                    _PlayerListener.onHLSEvent(SBHLSPlayerListener.eHLSEventType.eDataSourceStreamStopped);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    private boolean downloadM3U8File()
    {
        boolean ret = false;
        try
        {
            // Fetches relative to _MainURL; the first fetch uses the file from the start URL, and
            // after a master playlist the variant path replaces it.
            int length = _M3u8Connection.NewRequest(_M3u8FileName, false);

            byte[] data = _M3u8Connection.getFilledBuffer();

            if (0 != length && data != null && SBHLSPlayer.isPlaying())
            {
                //Check File type M3U8 or ts
                String m3u8Data = new String(data);
                // A playlist with a variant-stream tag is treated as the master playlist; anything
                // else is parsed as a media playlist.
                if (m3u8Data.indexOf("EXT-X-STREAM-INF") != -1)
                {
                    parseM3U8Header(m3u8Data);

                    _M3u8NewHeader = true;
                    
                    SBMediaFile md = new SBMediaFile(data, length);
                    md._MainPlaylist = true;

                    _DataSourceListener.newM3u8(md);

                    // Sent on every master playlist; the handler ignores it while a downloader
                    // thread already exists.
                    _TsDownloadHandler.sendEmptyMessage(0);

                    _PlayerListener.onHLSEvent(SBHLSPlayerListener.eHLSEventType.eDataSourceStreamStarted);
                    ret = true;
                }
                else
                {
                    String firstSegment = parseM3U8Data(m3u8Data);

                    // A media playlist is passed downstream only when it brought a new segment,
                    // and that flag also selects the longer refresh delay.
                    if(firstSegment != null)
                    {
                        SBMediaFile md = new SBMediaFile(data, length);
                        md._SegmentName = firstSegment;
                        
                        _DataSourceListener.newM3u8(md);
                        
                        _newTsAvailable = true;
                    }
                    ret = true;
                }
            }
        }
        catch (Exception e)
        {
            LPT6.gl7sbxP2iFWq8pSU5l(e);
            // Any exception here, including a parse failure, is reported as a connection timeout
            // and returns false, which ends the refresh chain.
            _PlayerListener.onHLSError(SBHLSPlayerListener.eHLSErrorType.eDataSourceConnectionTimeout);
        }
        return ret;
        
    }

    private boolean downloadTsFile(String aSegmentStr)
    {
        boolean ret = false;
        try
        {
            // Only the request itself is timed, so delivery to the listener is not counted in the
            // bandwidth sample.
            long start = System.currentTimeMillis();
            int length = _TsConnection.NewRequest(aSegmentStr, false);
            long end = System.currentTimeMillis();

            byte[] data = _TsConnection.getFilledBuffer();

            if (0 != length && data != null && SBHLSPlayer.isPlaying())
            {
                SBHLSBandwidthCalculator hlsBandwidthCalc = SBHLSBandwidthCalculator.getSBHLSBandwidthCalculator();
                // The sample is in bits, for example 250000 bytes in 500 ms gives 2000000 bits,
                // which reads as 4000 kbit/s. The calculator ignores it when calculation is off.
                hlsBandwidthCalc.setHLSBandwidthStats(length * 8, start, end);
                
                SBMediaFile md = new SBMediaFile(data, length);
                // Only the last path part is passed on as the name, for example "hi/s105.ts"
                // becomes "s105.ts".
                md._SegmentName = aSegmentStr.substring(aSegmentStr.lastIndexOf("/") + 1); // File Name

                //Deliver the data to Player
                _DataSourceListener.newTs(md);
                ret = true;
            }
        }
        catch (Exception e)
        {
            // Any exception is reported as a connection timeout and returns false, which stops the
            // downloader loop.
            _PlayerListener.onHLSError(SBHLSPlayerListener.eHLSErrorType.eDataSourceConnectionTimeout);
        }
        return ret;
    }

    /**
     * @brief Listener for DataSource
     */
    public interface SBHLSDataSourceListener
    {
        /**
         * @brief new m3u8 file downloaded
         * 
         * @param aM3u8 - m3u8 medial file
         */
        public void newM3u8(SBMediaFile aM3u8);

        /**
         * @brief new Ts media segment downloaded. 
         * 
         * @param aTs - Ts data being downloaded
         */
        public void newTs(SBMediaFile aTs);
    }
}
