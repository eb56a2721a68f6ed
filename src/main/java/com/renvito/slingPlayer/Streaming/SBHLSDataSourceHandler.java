/*
 * Buffers MPEG-TS segments from an HLS data source and serves them back either as a raw byte
 * stream or as a locally generated playlist with merged segments. Incoming segments are copied
 * into a four-slot blocking queue until setOutPutStream drains it into an output stream. After
 * that, newTs writes new segments straight to the stream once the queue is empty. In playlist
 * mode, getm3u8 pulls queued segments, concatenates them to reach the configured duration and puts
 * the result in a one-slot queue that getsegment takes from, so each getm3u8 call must be followed
 * by a getsegment call before the next one. Listener events mark when the queue starts and
 * finishes filling.
 */
package com.renvito.slingPlayer.Streaming;

import android.util.Log;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBHLSPlayer.eHLSPlayerState;
import com.renvito.slingPlayer.Streaming.SBHLSPlayerListener.eHLSErrorType;
import com.renvito.slingPlayer.Streaming.SBHLSPlayerListener.eHLSEventType;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.ArrayBlockingQueue;

//***************************************************/
// SBHLSDataSourceHandler
// 
// Description: this class implements optimization logic
// It receives media files by implementing SBHLSDataSourceListener 
//***************************************************/

public class SBHLSDataSourceHandler implements SBHLSDataSource.SBHLSDataSourceListener{
	
    public static final String _TAG = "HLSDataSourceHandler";
    
    private SBHLSPlayerListener _Listener;
    /**
     * Holds copies of incoming segments, including discontinuity markers, in arrival order; put
     * blocks once four are queued, and clear() sets it to null, after which new segments are
     * dropped.
     */
    private ArrayBlockingQueue<SBMediaFile> _TsArray = null;
    /**
     * Set only in eM3u8Type mode by newM3u8 and returned by getm3u8MainPlaylist; null until a main
     * playlist has arrived.
     */
    private SBMediaFile _MainPlaylist = null;
    private eFileType _FileType = eFileType.eTypeNone;
    
    /**
     * Non-null only while setOutPutStream is running and has written at least one segment; newTs
     * writes directly to it when set and queues otherwise.
     */
    private OutputStream _TsOutputStream = null;

    // Following variables are used by Custom M3u8
    private int _CustomM3u8SegmentNo = 0;
    /**
     * Target duration written into each generated playlist, starting at 4 and possibly raised by
     * configuration in the constructor.
     */
    private int _CustomM3u8SegmentDuration = ANDROID_M3U8_WORKING_MIN_SEGMENT_SIZE;
    /**
     * Entries per generated playlist and the step getm3u8 adds to the sequence number; nothing in
     * this class reassigns it, so it stays 1.
     */
    private int _CustomM3u8SegmentCount = 1;
    /**
     * Source segments concatenated into one generated segment; a value of 1 makes getCustomTs pass
     * queued segments through unmerged.
     */
    private int _CustomM3u8SegmentConverter = 1;
    /**
     * Duration of one source segment, multiplied by the merged count to give each EXTINF value.
     */
    private int _CustomM3u8SourceDuration = 1;
    /**
     * Capacity 1: holds the single merged segment listed by the last generated playlist until
     * getsegment takes it.
     */
    private ArrayBlockingQueue<SBMediaFile> _CustomTsArray = null;
    /**
     * Set by each getCustomTs call to the number of source segments joined before a discontinuity;
     * 0 means the result has no media to list.
     */
    private int _CustomTsCount = 0;
    
    private static final String STREAMING_ANDROID_HTTP = "android-streaming";
    private static final String STREAMING_ANDROID_HLS_DURATION = "min-segment-duration";
    private static final String STREAMING_APPLE_HTTP = "applehttp";
    private static final String STREAMING_APPLE_HLS_DURATION = "segment-duration";
    private static final String STREAMING_HLS_CONTENT = "content";
    
    /**
     * Reaching this count fires eDataSourceOptimizingEnd and makes getOptimizationLevel report
     * 100.
     */
    public static final int TS_QUEUE_BUFFER_SIZE = 4;
    public static final int CUSTOM_TS_QUEUE_BUFFER_SIZE = 1;

    // Following are Custom M3U8 tags
    public static final int ANDROID_M3U8_WORKING_MIN_SEGMENT_SIZE = 4;
    private static final String M3U8_CUSTOM_EXT = "#EXTM3U";
    private static final String M3U8_CUSTOM_EXT_DURATION = "#EXT-X-TARGETDURATION:";
    private static final String M3U8_CUSTOM_EXT_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE:";
    private static final String M3U8_CUSTOM_EXT_ALLOWCACHE = "#EXT-X-ALLOW-CACHE:NO";
    private static final String M3U8_CUSTOM_EXT_INF_1 = "#EXTINF:";
    private static final String M3U8_CUSTOM_EXT_INF_2 = ", no desc";
    private static final String M3U8_CUSTOM_EXT_SEGMENT_1 = "Segment";
    private static final String M3U8_CUSTOM_EXT_SEGMENT_2 = ".ts";
    private static final String M3U8_CUSTOM_EXT_DISCONTINUITY = "#EXT-X-DISCONTINUITY";
    
    enum eFileType {
        eTypeNone,
        eTsType,
        eM3u8Type,      
    };

    public SBHLSDataSourceHandler(SBHLSPlayerListener aListener, eFileType aFileType) {
        _Listener = aListener;
        _FileType = aFileType;      
        _TsArray = new ArrayBlockingQueue<SBMediaFile>(TS_QUEUE_BUFFER_SIZE);
       
        PlayerEngine Engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        String DurationConfig = Engine.GetConfigParam(STREAMING_ANDROID_HTTP, STREAMING_ANDROID_HLS_DURATION, STREAMING_HLS_CONTENT);
        if(DurationConfig != null) {
            _CustomM3u8SegmentDuration = Integer.parseInt(DurationConfig);
        }
        
        // The applehttp segment-duration value is the length of one source segment; when it is
        // absent it counts as 1, so with the default target the converter becomes 4 / 1 = 4.
        DurationConfig = Engine.GetConfigParam(STREAMING_APPLE_HTTP, STREAMING_APPLE_HLS_DURATION, STREAMING_HLS_CONTENT);
        int SegmentDuration = 1;
        if(DurationConfig != null) {
            SegmentDuration = Integer.parseInt(DurationConfig);
        }

        if(0 < SegmentDuration) {
            // A custom segment lasts at least one source segment, so 4 and 6 give 6.
            _CustomM3u8SegmentDuration = Math.max(_CustomM3u8SegmentDuration, SegmentDuration);
            // Integer division gives the number of source segments merged into one custom segment,
            // e.g. 4 / 2 = 2 and 4 / 3 = 1. When the parsed duration is 0 or -1, this stays 1.
            _CustomM3u8SegmentConverter = _CustomM3u8SegmentDuration / SegmentDuration;
            _CustomM3u8SourceDuration = SegmentDuration;
        }
                
        _CustomTsArray = new ArrayBlockingQueue<SBMediaFile>(CUSTOM_TS_QUEUE_BUFFER_SIZE);
    }

	/**
	 * Dropping the queue makes newTs ignore new files and addToTsArray discard them; the output
	 * stream is only dereferenced, not closed.
	 */
	public void clear() {		
	    _TsArray.clear();
        _TsArray = null;
        _TsOutputStream = null;
	}
	
    //////////////////////////////////////////////////////////   
    // SBHLSDataSourceListener Interface Implementation 
    
    @Override
    public void newTs(SBMediaFile aMediaFile) {
        // Segments that arrive while the player is not playing, or after clear(), are discarded.
        if (aMediaFile != null && _TsArray != null) {
            if (SBHLSPlayer.isPlaying()) {
                if (_TsOutputStream != null) {
                    try {
                        // Wait until the queued segments are drained to the output stream
                        while(_TsOutputStream != null && _TsArray.size() > 0) {
                            Thread.sleep(50);
                        }
                        if(_TsOutputStream != null) { //check again
                            // Discontinuity markers carry no data and are simply skipped on the
                            // direct path.
                            if(!aMediaFile._Discontinuity) {
                                Log.i(_TAG, "mOutputStream.write = "+aMediaFile._SegmentName);
                                // The reader may still be writing the file it took last
                                synchronized (this) {
    					            _TsOutputStream.write(aMediaFile._DataBuffer, 0, aMediaFile._DataLength);
                                    _TsOutputStream.flush();
                                }
                            }
                        }
                        else {
                            // setOutPutStream ended while this thread waited, so the segment is
                            // kept for the next reader.
                            addToTsArray(aMediaFile);
                        }
                    } 
                    catch (Exception e) {
                        // On a failed write or an interrupted sleep the segment is queued instead,
                        // so a later reader still receives it.
                        addToTsArray(aMediaFile);
                    }
                }
                else {
                    addToTsArray(aMediaFile);
                }
            }
            
        }
    }
    
    @Override
    public void newM3u8(SBMediaFile aMediaFile) {
        // Fires each time a main playlist arrives while the queue is empty, whether or not the
        // player is playing.
        if(_TsArray != null && _TsArray.size() == 0 && aMediaFile._MainPlaylist) {
            _Listener.onHLSEvent(eHLSEventType.eDataSourceOptimizingStart);
        }
        
        if (SBHLSPlayer.isPlaying()) {
            switch(_FileType) {
            case eM3u8Type:

                // Keep a copy of the main playlist
                if(aMediaFile._MainPlaylist) {
                    // The stored copy has its own byte array, separate from the incoming file's
                    // buffer.
                    _MainPlaylist = CreateCopy(aMediaFile);
                    
                }
    
                break;
            }
        }
    }

    //////////////////////////////////////////////////////////   
    // Optimization Logic
    
    public void setOutPutStream(OutputStream aOutputStream) {
        // Drains queued segments to the stream in order on the caller's thread, blocking in take()
        // while the queue is empty; the loop ends through an IOException or an interrupt, or when
        // clear() has nulled the queue before the next take, and in that last case the stream is
        // closed.
        if (_TsArray != null && aOutputStream != null) {
            try {
                while (_TsArray != null) {
                    SBMediaFile mediaFile = _TsArray.take();
                    if (mediaFile == null) {
                        break;
                    }
                        if(!mediaFile._Discontinuity) {
    						Log.i(_TAG, "mOutputStream.write = "+mediaFile._SegmentName);
    						synchronized (this) {
    						    aOutputStream.write(mediaFile._DataBuffer, 0, mediaFile._DataLength);
    						    aOutputStream.flush();
    						}
    						// Publishing the stream after a segment is written switches newTs to
    						// direct writes, which wait for the queue to empty first and so keep
    						// segments in order.
    						_TsOutputStream = aOutputStream;
                        }
                }
                if (_TsArray == null && aOutputStream != null) {
                    aOutputStream.close();
                }
            } catch (IOException e) {
                // Write errors are reported unless the player is paused
                if (SBHLSPlayer.getHLSPlayerState() != eHLSPlayerState.eHLSPaused) {
                	_Listener.onHLSError(eHLSErrorType.eDataSourceWriteError);
                }
            } catch (InterruptedException e) {
                // do nothing
            }
        } else {
        	// A null stream or a cleared handler is reported as a write error at once.
        	_Listener.onHLSError(eHLSErrorType.eDataSourceWriteError);
        }
        // Detaching the stream on every exit makes newTs queue segments again for the next reader.
        _TsOutputStream = null;
    }

    /**
     * Queues a private copy, blocking while four are already queued until a reader takes one; an
     * interrupt drops the segment.
     */
    void addToTsArray(SBMediaFile aMediaFile) {
        // clear() may null the queue on another thread meanwhile; a cleared handler drops the file
        ArrayBlockingQueue<SBMediaFile> tsArray = _TsArray;
        SBMediaFile tempMediaFile = CreateCopy(aMediaFile);
        if (tempMediaFile != null && tsArray != null) {
            try {
                tsArray.put(tempMediaFile);
            } 
            catch (InterruptedException e) {
                // do nothing
            }
        }
               
        // Notify the listener when the buffer is full
        if (tsArray != null && TS_QUEUE_BUFFER_SIZE == tsArray.size()) {
            // This can fire again each time the queue refills to four after a reader takes a
            // segment.
            _Listener.onHLSEvent(eHLSEventType.eDataSourceOptimizingEnd);
        }
    }
    
    /**
     * Also resets the media sequence of the next generated playlist to 0.
     */
    public SBMediaFile getm3u8MainPlaylist() {
        _CustomM3u8SegmentNo = 0; //Reset the sequence
        return _MainPlaylist;
    }
    
    /**
     * Blocks until enough segments are queued, then advances the sequence by the entries written,
     * e.g. 0, 1, 2 with one entry each; an interrupt returns null and leaves the sequence
     * unchanged.
     */
    public SBMediaFile getm3u8() {
        SBMediaFile mediaFile = null;
        try { 
            mediaFile = getCustomM3U8(_CustomM3u8SegmentNo);
            _CustomM3u8SegmentNo += _CustomM3u8SegmentCount;
        }catch (InterruptedException e) {
            // do nothing
        }
        return mediaFile;
    }

    // Note: aSegmentName is not used here
    public SBMediaFile getsegment(String aSegmentName) {
        SBMediaFile mediaFile = null;
              
        if (_CustomTsArray != null)  {
            try {
                mediaFile = _CustomTsArray.take();
            }
            catch(Exception e) {
                //do nothing
            }
        }
        return mediaFile;
    }

    /**
     * A discontinuity copy is an empty marker without name or data; other files get a new byte
     * array holding the whole source buffer, with length, playlist flag and name carried over.
     */
    public SBMediaFile CreateCopy(SBMediaFile aMediaFile) {
        SBMediaFile mediaFile;
        if (aMediaFile._Discontinuity) {
            mediaFile = new SBMediaFile(null, 0);
            mediaFile._Discontinuity = true;
        } else {
            // Quick hack for deep copy
            ByteArrayOutputStream copyStream = new ByteArrayOutputStream(aMediaFile._DataLength);
            try {
                copyStream.write(aMediaFile._DataBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
    
            mediaFile = new SBMediaFile(copyStream.toByteArray(), aMediaFile._DataLength);
            mediaFile._MainPlaylist = aMediaFile._MainPlaylist;
            mediaFile._SegmentName  = aMediaFile._SegmentName;
        }
        return mediaFile;
    }
    
    /**
     * Percentage of the queue in use by integer division, e.g. 3 queued gives 3 * 100 / 4 = 75; a
     * cleared handler reports 0.
     */
    public int getOptimizationLevel() {
        int cnt = 0;
        if (_TsArray != null) {
            cnt = _TsArray.size();
        }
        return (cnt * 100 / TS_QUEUE_BUFFER_SIZE);
    }
    
    //To get Custom M3U8 content
    private SBMediaFile getCustomM3U8(int aSequenceNo) throws InterruptedException {
        SBMediaFile mediaFile = null;
        BufferedWriter writer;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        
        try {
            writer = new BufferedWriter(new OutputStreamWriter(byteStream));
            writer.write(M3U8_CUSTOM_EXT);
            writer.newLine();
            writer.write(M3U8_CUSTOM_EXT_DURATION + _CustomM3u8SegmentDuration);
            writer.newLine();
            writer.write(M3U8_CUSTOM_EXT_SEQUENCE + aSequenceNo);
            writer.newLine();
            writer.write(M3U8_CUSTOM_EXT_ALLOWCACHE);
            writer.newLine();

            for(int i = 0; i < _CustomM3u8SegmentCount; ++i) {
                SBMediaFile tsMediaFile = getCustomTs(_CustomM3u8SegmentConverter);
                // A null result, a bare discontinuity marker or a count of 0 means no media was
                // gathered.
                if (tsMediaFile != null && !(tsMediaFile._DataBuffer == null && tsMediaFile._Discontinuity) && _CustomTsCount > 0) {
                    // Blocks while getsegment has not yet taken the previous merged segment.
                    _CustomTsArray.put(tsMediaFile);
                    // The EXTINF value is the merged source segments' duration, e.g. "#EXTINF:4, no
                    // desc" for two of two seconds.
                    writer.write(M3U8_CUSTOM_EXT_INF_1 + _CustomTsCount * _CustomM3u8SourceDuration + M3U8_CUSTOM_EXT_INF_2);
                    writer.newLine();
    				// Entry names follow the sequence, e.g. Segment7.ts for sequence 7; getsegment
    				// serves whatever is queued regardless of the name requested.
    				writer.write(M3U8_CUSTOM_EXT_SEGMENT_1 + (aSequenceNo+i) + M3U8_CUSTOM_EXT_SEGMENT_2);
                    writer.newLine();
                    // The merge stopped at a discontinuity, so the tag after this entry marks the
                    // break before the next one.
                    if(tsMediaFile._Discontinuity) {
                        writer.write(M3U8_CUSTOM_EXT_DISCONTINUITY);
                        writer.newLine();
                    }
                }
                else {
                    // Decrementing i retries the slot, so each empty pull adds one discontinuity
                    // tag and the playlist still gets its full entry count, blocking until media
                    // arrives.
                    writer.write(M3U8_CUSTOM_EXT_DISCONTINUITY);
                    writer.newLine();
                    --i;
                }
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (byteStream != null && byteStream.size() > 0) {
            mediaFile = new SBMediaFile(byteStream.toByteArray(), byteStream.size());
        }
        
        return mediaFile;
    }
 
    //Reduce No: of TS file and concatenate them
    private SBMediaFile getCustomTs(int aSegmentsToMerge) {
        SBMediaFile mediaFile = null;
        boolean discontinuityTag = false;
        
        _CustomTsCount = 0;
        
        if(1 != aSegmentsToMerge) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            
            try { 
                if(_TsArray != null) {
                    int i;
                    for(i = 0; i < aSegmentsToMerge; ++i) {
                        mediaFile = _TsArray.take();
                        if( mediaFile._Discontinuity) {
                            discontinuityTag = true;
                            break;
                        }
                        byteStream.write(mediaFile._DataBuffer, 0, mediaFile._DataLength);
                    }
                    // Number of segments concatenated before a discontinuity
                    _CustomTsCount = i;
                }
        
            } catch (Exception e) {
                // A failed take or write discards the partial merge; mediaFile then still holds
                // the last raw segment taken.
                byteStream = null;
            }
    
            if (byteStream != null && byteStream.size() > 0) {
                mediaFile = new SBMediaFile(byteStream.toByteArray(), byteStream.size());
                mediaFile._Discontinuity = discontinuityTag;
            }
        }
        else {
            // A converter of 1 passes one queued segment through as is; a discontinuity marker
            // leaves the count at 0 so the caller skips it.
            if(_TsArray != null) {
                try {
                    mediaFile = _TsArray.take();
                    _CustomTsCount = 1;
                    if(mediaFile._Discontinuity) {
                        _CustomTsCount = 0;
                    }
                }
                catch (InterruptedException e) {
                    //do nothing
                }
            }
        }
            return mediaFile;
    }
}
