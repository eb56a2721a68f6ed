/*
 * Pairs a byte buffer with the count of its valid bytes, plus a segment name and playlist flags.
 */
package com.renvito.slingPlayer.Streaming;

public class SBMediaFile {

    public byte[] _DataBuffer;
    public int    _DataLength;
    public String _SegmentName = null;
    public boolean _Discontinuity = false;
    public boolean _MainPlaylist = false;

    public SBMediaFile(byte[] buf, int len) {
        _DataBuffer = buf;
        _DataLength = len;
    }
}
