package com.renvito.slingPlayer.Streaming;

import fZv8zRr8Sk.LPT6;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.http.util.EntityUtils;

/**
 *
 * HTTP connection implementation. This class should
 * allow different HTTP connections supported for live
 * streaming. Currently in scope for HTTP/1.1 over TCP.
 *
 * This property and functionality of the connection is
 * highly coupled to a single thread to avoid synchronization
 * issues over the big time.
 *
 * @note Should not be utilized for multiple threads.
 */
public class SBHTTPConnection {
   
    public static final int                   DEFAULT_HTTP_PORT = 80;
    public static final String                HTTP_CHARSET      = "UTF-8";
    public static final int                   BYTES_TO_KILOBYTES = 1024;

    public static final int                   RETRY_COUNT        = 5;
    public static final int                   CONNECTION_TIMEOUT = 4;
    public static final int                   SOCKET_TIMEOUT = 2;
    public static final int                   SECONDS_TO_MILLISEC = 1000;
    
    // Debug
    static public final String                _TAG = "SBHTTPConnection";

    String                                   _BaseUrl = null;
    
    byte []                                  _BufferData = null;
    int                                      _BufferSize = 0;
    int                                      _DataRead = 0;
    int                                      _RetryCount = 0;

    boolean                                  _Consume = false;
    boolean                                  _SetTimeout = false;

    DefaultHttpClientConnection              _HttpConn = null;
    HttpRequestExecutor                      _Httpexecutor = null;
    BasicHttpProcessor                       _Httpproc = null;
    BasicHttpParams                          _HttpParams = null;
    URL                                      _TargetURL = null;
    HttpHost                                 _TargetHost = null;
    HttpContext                              _Context = null;
    DefaultConnectionReuseStrategy           _ConnStrategy = null;
    HttpResponse                             _Response = null;
    
    /**
     * Constructor for the Httpconnection. 
     * @param aBaseUrl - base url for this HTTP connection. 
     * 
     * @return N/A
     */
    public SBHTTPConnection(String aBaseUrl, int aBufferSize, boolean aSetTimeout) {
      
        _BaseUrl = aBaseUrl;
        initHTTP(aBufferSize, aSetTimeout);
       
    }

    private void initHTTP(int aBufferSize, boolean aSetTimeout) {
        _BufferSize = aBufferSize;
        _SetTimeout = aSetTimeout;
        
        _Httpexecutor = new HttpRequestExecutor();
        _Httpproc = new BasicHttpProcessor();

        // Setup Standard Request interceptors
        _Httpproc.addInterceptor(new RequestContent());
        _Httpproc.addInterceptor(new RequestTargetHost());
        _Httpproc.addInterceptor(new RequestConnControl());
        _Httpproc.addInterceptor(new RequestUserAgent());
        _Httpproc.addInterceptor(new RequestExpectContinue());
        
        // Setup Http Parameters
        _HttpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(_HttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(_HttpParams, HTTP_CHARSET);
        HttpProtocolParams.setUseExpectContinue(_HttpParams, false);
        // Suppress connection staleness check
        HttpConnectionParams.setStaleCheckingEnabled(_HttpParams, false);
        // Set the size of the buffer
        HttpConnectionParams.setSocketBufferSize(_HttpParams, _BufferSize*BYTES_TO_KILOBYTES);
        
        if(_SetTimeout) {
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = CONNECTION_TIMEOUT*SECONDS_TO_MILLISEC;
            HttpConnectionParams.setConnectionTimeout(_HttpParams, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = SOCKET_TIMEOUT*SECONDS_TO_MILLISEC;
            HttpConnectionParams.setSoTimeout(_HttpParams, timeoutSocket);
        }
        
        // Setup connection objects.
        _HttpConn = new DefaultHttpClientConnection();
        _ConnStrategy = new DefaultConnectionReuseStrategy();
    }


    /**
     * This function initializes a new HTTP connection
     * for baseUrl. Once the new connection is established
     * new requests can be called on the NewRequest API.
     * @param baseUrl - Destination URL.
     */
    private void newURL(String baseUrl) throws SocketTimeoutException {
        if ((_HttpConn == null) || (baseUrl == null)) {
            SocketTimeoutException e = new SocketTimeoutException();
            LPT6.VwE2swZj7KdwS5Yyv(e);
            throw e;
        }

        try {
            _BaseUrl = baseUrl;
            _TargetURL = new URL(_BaseUrl);
            if (_TargetURL != null) {
                _TargetHost = new HttpHost(_TargetURL.getHost(), _TargetURL.getPort() > 0 ? _TargetURL.getPort() : DEFAULT_HTTP_PORT);
                _Context = new BasicHttpContext();
                if ((_TargetHost != null) && (_Context != null)) {
                    _Context.setAttribute(ExecutionContext.HTTP_CONNECTION, _HttpConn);
                    _Context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, _TargetHost);
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(_TargetHost.getHostName(), _TargetHost.getPort() > 0 ? _TargetHost.getPort() : DEFAULT_HTTP_PORT),
                            HttpConnectionParams.getConnectionTimeout(_HttpParams));
                    _HttpConn.bind(socket, _HttpParams);
                }
            }
        } catch (IOException e) {
            SocketTimeoutException e1 = new SocketTimeoutException();
            LPT6.VwE2swZj7KdwS5Yyv(e1);
            throw e1;
        }
    }

    /**
     * This function does a new HTTP request for aFile name set.
     * @param aFile - File to establish the HTTP request.
     * @param aConsume - Fast consume the response, by not copying in to our local buffer.
     * @return DataRead
     */
    public int NewRequest(String aFile, boolean aConsume) throws SocketTimeoutException {
        synchronized(this) {
            if (_HttpConn == null) {
                SocketTimeoutException e = new SocketTimeoutException();
                LPT6.VwE2swZj7KdwS5Yyv(e);
                throw e;
            }
            
            // check if the current server socket is active. 
            // in case not try to reestablish the connection.
            if(!_HttpConn.isOpen()) {
                newURL(_BaseUrl);
            }
    
            try {
                _HttpConn.flush();
                _Response = null;
                _Consume = aConsume;
                _DataRead = 0;
                doNewRequest(aFile);
            } catch (Exception e) {
                // bail out if null, there has been a recent close.
                // simulate the retry.   
                if (_HttpConn == null) {
                    SocketTimeoutException e1 = new SocketTimeoutException();
                    LPT6.VwE2swZj7KdwS5Yyv(e1);
                    throw e1;
                }

                 // Retry mechanism to get around the interop issues
                 // with keep alive and NonPersistence connection.
                if(RETRY_COUNT <= _RetryCount) {
                    _RetryCount = 0;
                    SocketTimeoutException e1 = new SocketTimeoutException();
                    LPT6.VwE2swZj7KdwS5Yyv(e1);
                    throw e1;
                }
    
                // Retry the request on a new connection.
                _RetryCount++;
                try {
                    _HttpConn.shutdown();
                } catch (IOException e1) {
                }
                NewRequest(aFile, aConsume);
                _RetryCount = 0;
            }
         }        
        return _DataRead;
    }

    /**
     * This function executes the request.
     * @param aFile - File to establish the HTTP request.
     */
    private void doNewRequest(String aFile) throws Exception {
        if (_HttpConn == null) {
            SocketTimeoutException e = new SocketTimeoutException();
            LPT6.VwE2swZj7KdwS5Yyv(e);
            throw e;
        }

        doExecute(aFile);
        doFetchData();

        if (!_ConnStrategy.keepAlive(_Response, _Context)) {
            _HttpConn.close();
        } else {
            _HttpConn.flush();
        }
    }

    private void doExecute(String aFile) throws Exception {
        HttpGet httpget = new HttpGet(_TargetURL.getFile() + aFile);
        if ((_HttpConn == null) || !_HttpConn.isOpen()) {
            SocketTimeoutException e = new SocketTimeoutException();
            LPT6.VwE2swZj7KdwS5Yyv(e);
            throw e;
        }

        _Httpexecutor.preProcess(httpget, _Httpproc, _Context);

        if ((_HttpConn == null) || !_HttpConn.isOpen()) {
            SocketTimeoutException e = new SocketTimeoutException();
            LPT6.VwE2swZj7KdwS5Yyv(e);
            throw e;
        }

        _Response = _Httpexecutor.execute(httpget, _HttpConn, _Context);

        if ((_HttpConn == null) || !_HttpConn.isOpen()) {
            SocketTimeoutException e = new SocketTimeoutException();
            LPT6.VwE2swZj7KdwS5Yyv(e);
            throw e;
        }

        _Httpexecutor.postProcess(_Response, _Httpproc, _Context);
    }

    private void doFetchData() throws Exception {
        if (_HttpConn == null) {
            SocketTimeoutException e = new SocketTimeoutException();
            LPT6.VwE2swZj7KdwS5Yyv(e);
            throw e;
        }

        if (_Response != null) {
            HttpEntity entity = _Response.getEntity();

            StatusLine statusLine = _Response.getStatusLine();
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                SocketTimeoutException e = new SocketTimeoutException();
                LPT6.VwE2swZj7KdwS5Yyv(e);
                throw e;
            }
            
            if (!_Consume) {
                long iDataLen = entity.getContentLength();
                if (iDataLen > Integer.MAX_VALUE - 128) {
                    SocketTimeoutException e = new SocketTimeoutException();
                    LPT6.VwE2swZj7KdwS5Yyv(e);
                    throw e;
                }

                if (iDataLen < 0) {
                    // No length given (chunked): the body is read to its end.
                    _BufferData = EntityUtils.toByteArray(entity);
                    _DataRead = _BufferData.length;
                    return;
                }

                InputStream in = new BufferedInputStream(entity.getContent());

                // Create the buffer only once and reuse if the buffer
                // size is sufficient to hold this response.
                int prevDataRead;
                long prevDataLen;
                if ((_BufferData == null) || (_BufferData.length < iDataLen)) {
                    int iBuffSize = (int)iDataLen + 128;
                    _BufferData = new byte[iBuffSize];
                }

                _DataRead = 0;

                while (iDataLen > _DataRead) {
                    prevDataRead = _DataRead;
                    prevDataLen = iDataLen;
                    try {
                        if (_HttpConn != null) {
                            int read = in.read(_BufferData, _DataRead, (int) (iDataLen - _DataRead));
                            if (read < 0) {
                                throw new ConnectionClosedException("closed before the whole body came");
                            }
                            _DataRead += read;
                            continue;
                        } else {
                            // the connection is invalid, drop the response.
                            entity.consumeContent();
                            _DataRead = 0;
                            break;
                        }
                    } catch (Exception e) {
                        // check if the connection has been close.
                        if (!_HttpConn.isOpen() || e instanceof ConnectionClosedException) {
                            SocketTimeoutException e1 = new SocketTimeoutException();
                            LPT6.VwE2swZj7KdwS5Yyv(e1);
                            throw e1;
                        }
                        _DataRead = prevDataRead;
                        iDataLen = prevDataLen;
                    }
                }
            } else {
                // consume the data.
                entity.consumeContent();
                _DataRead = 0;
            }
        }
    }

    /**
     * This function to close the active connection.
     */
    public void CloseConnection() {
        try {
            _HttpConn.shutdown();
            _HttpConn = null;
        } catch (IOException e) {
        }

        synchronized(this) {
            _Httpproc.clearInterceptors();
            _Httpproc = null;
            _HttpParams.clear();
            _HttpParams = null;
            _TargetHost = null;
            _Context = null;
            _ConnStrategy = null;
            _Response = null;
            _Httpexecutor = null;
        }
    }

    /**
     * This function to get access to our internal buffer.
     * @param N/A.
     * @return Buffer data for this response
     */
    public byte[] getFilledBuffer() {
        return (_DataRead == 0) ?  null :  _BufferData;
    }
}
