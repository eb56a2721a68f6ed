/*
 * Answers each proxied HTTP request by choosing what to send from the end of its URI: a live
 * transport stream, the main playlist, a media playlist or a named segment from the data-source
 * handler. handle only builds the response. The bytes are produced later, when the server writes
 * the entity and the content producer's writeTo runs. Stored files go out with a known length, and
 * the live stream is sent chunked.
 */
package com.renvito.slingPlayer.Streaming;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class SBHLSProxyConnectionHandler implements HttpRequestHandler {

    private static final String _TAG = "SBHLSProxyConnectionHandler";
    private SBHLSDataSourceHandler _DataSourceHandler = null;
    private static final String HTTP_CONTENT_TYPE = "text/plain";

    public SBHLSProxyConnectionHandler(SBHLSDataSourceHandler aDataSourceHandler) {
        this._DataSourceHandler = aDataSourceHandler;
    }

    public class ExtendedEntityTemplate extends EntityTemplate {
        /**
         * Stays 0 until set, so an entity whose length is never set reports zero bytes; the live
         * stream sets the chunked flag instead.
         */
        long mLen = 0;

        public ExtendedEntityTemplate(ContentProducer contentproducer) {
            super(contentproducer);
        }

        @Override
        public long getContentLength() {
            return mLen;
        }

        public void setContentLength(long aLen) {
            mLen = aLen;
        }
    }

    public class ExtendedContentProducer implements ContentProducer {
        boolean mIsTsFileType = false;
        SBMediaFile mMediaFile = null;

        ExtendedContentProducer(boolean aIsTsFileType, SBMediaFile aMediaFile) {
            mIsTsFileType = aIsTsFileType;
            mMediaFile = aMediaFile;
        }

        /**
         * For the live stream the output stream is handed to the data-source handler and nothing
         * is written here; otherwise the stored buffer, up to _DataLength, is written and flushed
         * in one go.
         */
        public void writeTo(final OutputStream outstream) throws IOException {
            if(mIsTsFileType) {
                Log.i(_TAG, "setOutPutStream++");
                _DataSourceHandler.setOutPutStream(outstream);
            }
            else {
                if(mMediaFile != null) {
                    outstream.write(mMediaFile._DataBuffer, 0, mMediaFile._DataLength);
                    outstream.flush();
                    Log.i(_TAG, "outstream.write++");
                }
                else {
                    Log.i(_TAG, "md is null!!!");
                }
            }
        }
    }

    public void handle(HttpRequest request, HttpResponse response,
            HttpContext context) throws HttpException, IOException {

        response.setStatusCode(HttpStatus.SC_OK);

        String uriString = request.getRequestLine().getUri();
        Log.i(_TAG, "uriString = " + uriString);
        SBMediaFile mediaFile = null;
        boolean tsPlay = false;
        // The exact names "file.ts" and "file.m3u8" must be tested before the general ".ts" and
        // ".m3u8" suffixes, which would also match them.
        if (uriString.endsWith("file.ts")) {
            tsPlay = true;
        } else if (uriString.endsWith("file.m3u8")) {
            mediaFile = _DataSourceHandler.getm3u8MainPlaylist();
        } else if (uriString.endsWith(".m3u8")) {
            mediaFile = _DataSourceHandler.getm3u8();
        } else if (uriString.endsWith(".ts")) {
            // The segment name is everything after the last slash, so "/live/seg7.ts" asks for
            // "seg7.ts".
            mediaFile = _DataSourceHandler.getsegment(uriString.substring(uriString.lastIndexOf("/")+1));
        }

        ExtendedEntityTemplate entity = new ExtendedEntityTemplate(new ExtendedContentProducer(tsPlay, mediaFile));

        if (tsPlay) {
            entity.setChunked(true);
        } else if (mediaFile != null) {
            entity.setContentLength(mediaFile._DataLength);
            entity.setContentType(HTTP_CONTENT_TYPE);
        } else {
            // The entity is still attached with length 0, and its producer only logs.
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        }
        response.setEntity(entity);
    }
}
