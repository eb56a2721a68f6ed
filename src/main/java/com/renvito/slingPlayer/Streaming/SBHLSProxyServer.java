/*
 * Runs a local HTTP server on its own thread that serves the player's playlist and segment
 * requests through the connection handler. The constructor sets up response interceptors,
 * parameters and a registry that routes *.m3u8 and *.ts paths to that handler. run binds the port,
 * then accepts one connection at a time, serves a single request on it and shuts it down,
 * reporting each step to the listener. startStreaming launches the thread; stopStreaming
 * interrupts it and closes the socket so a blocked accept returns and the loop ends.
 */
package com.renvito.slingPlayer.Streaming;

import com.renvito.slingPlayer.Streaming.SBHLSPlayerListener.eHLSErrorType;
import com.renvito.slingPlayer.Streaming.SBHLSPlayerListener.eHLSEventType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class SBHLSProxyServer extends Thread {
    // Server Name string for this http server
    private static final String                  SERVER_NAME = "SB_WebServer";

    // URL pattern
    private static final String M3U8_PATTERN = "*.m3u8";

    private static final String TS_PATTERN = "*.ts";

    private BasicHttpProcessor                   _HttpProc = null;
    private BasicHttpContext                     _HttpContext = null;
    private HttpService                          _HttpService = null;
    private HttpRequestHandlerRegistry           _HttpRegistry = null;

    SBHLSProxyConnectionHandler _StreamRequestHandler = null;

    BasicHttpParams                              _HttpParams = null;

    ServerSocket                                 _ServerSocket = null;

    private SBHLSPlayerListener                        _Listener = null;

    public SBHLSProxyServer(final SBHLSPlayerListener aListener, SBHLSDataSourceHandler aDataSourceHandler) {
        super(SERVER_NAME);
        _Listener = aListener;

        _HttpProc = new BasicHttpProcessor();

        // ResponseContent is what turns the handler's content length or chunked flag into response
        // headers.
        _HttpProc.addInterceptor(new ResponseDate());
        _HttpProc.addInterceptor(new ResponseServer());
        _HttpProc.addInterceptor(new ResponseContent());
        _HttpProc.addInterceptor(new ResponseConnControl());

        _HttpParams = new BasicHttpParams();
        _HttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        // Disables Nagle's algorithm so small replies such as playlists are sent without waiting
        // to be coalesced.
        _HttpParams.setParameter(CoreConnectionPNames.TCP_NODELAY, true);

        // Set the maximum number of connections in the pool
        _HttpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 100);
        // Set the maximum number of connections per host
        _HttpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, 5);

        // Setup the HTTP context
        _HttpContext = new BasicHttpContext();

        // Setup request handlers.
        _StreamRequestHandler = new SBHLSProxyConnectionHandler(aDataSourceHandler);

        _HttpRegistry = new HttpRequestHandlerRegistry();

        // Both patterns map to the same handler, which sorts requests by suffix itself.
        _HttpRegistry.register(M3U8_PATTERN, _StreamRequestHandler);
        _HttpRegistry.register(TS_PATTERN, _StreamRequestHandler);

        // Setup the request handler service
        _HttpService = new HttpService(_HttpProc,
                                       new DefaultConnectionReuseStrategy(),
                                       new DefaultHttpResponseFactory());
        _HttpService.setHandlerResolver(_HttpRegistry);
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the constructor.
        super.run();

        try {
            _ServerSocket = new ServerSocket();
            // Must be set before bind to take effect; it lets a restarted server rebind the port
            // while old connections linger.
            _ServerSocket.setReuseAddress(true);
            _ServerSocket.bind(new InetSocketAddress(SBHLSPlayer.SERVER_PORT));
            _Listener.onHLSEvent(eHLSEventType.eProxyServerStartComplete);
            // Thread.interrupted also clears the flag. When the player stops playing, the loop
            // only ends after the next accept returns.
            while(_ServerSocket != null && !_ServerSocket.isClosed() && SBHLSPlayer.isPlaying()
                    && !Thread.interrupted()) {
                try {
                    Socket socket = _ServerSocket.accept();

                    _Listener.onHLSEvent(eHLSEventType.eProxyServerNewClient);

                    DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                    serverConnection.bind(socket, _HttpParams);

                    try {
                        // Only one request is served per connection, since the finally block shuts
                        // the connection down right after.
                        _HttpService.handleRequest(serverConnection, _HttpContext);
                    } catch (HttpException e) {
                        _Listener.onHLSError(eHLSErrorType.eProxyServerHandleRequestError);
                    } finally {
                        serverConnection.shutdown();
                    }

                } catch (IOException e) {
                    // Closing the socket from stopStreaming makes accept throw, which is reported
                    // here as a request error before the loop test sees the closed socket and
                    // exits.
                    _Listener.onHLSError(eHLSErrorType.eProxyServerHandleRequestError);
                }
            }
            _ServerSocket.close();
            _Listener.onHLSEvent(eHLSEventType.eProxyServerStopComplete);
        } catch (IOException e) {
            // Also reached when bind fails, in which case no start event was sent.
            _Listener.onHLSError(eHLSErrorType.eProxyServerStopError);
        }
    }

    /**
     * Synchronized so two callers cannot both pass the isAlive check and start the thread twice.
     */
    synchronized public void startStreaming() {

        if(!super.isAlive()) {
            super.start();
        }
    }

    synchronized public void stopStreaming() {

        if(super.isAlive()) {
            super.interrupt();
        }

        // the socket is only created once the thread runs
        if(_ServerSocket != null && !_ServerSocket.isClosed()) {
            try {
                // Closing unblocks a pending accept, which the interrupt alone does not do.
                _ServerSocket.close();
            } catch (IOException e) {
            }
        }
    }
}
