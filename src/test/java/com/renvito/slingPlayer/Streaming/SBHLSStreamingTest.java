package com.renvito.slingPlayer.Streaming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBStreamingSession.teStreamMode;
import com.renvito.slingPlayer.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import spsdk.Box;

/** The HQ switch to the box's HTTP live stream, played through the local proxy. */
@RunWith(RobolectricTestRunner.class)
public class SBHLSStreamingTest
{
	private static final String PROXY = "http://localhost:5000/file.ts";
	private SBStreamingScreen m_Screen;
	private SBStreamingSession m_Session;

	@Before
	public void setUp()
	{
		TestHost.reset();
		SlingPlayerApplication.GetInstance().GetPreferenceStore().setIntegerValue("VideoQuality", 1);
	}

	@After
	public void tearDown()
	{
		if (m_Session != null)
			m_Session.stopStreamingSession();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static InputStream open(String aUrl) throws Exception
	{
		URLConnection c = new URL(aUrl).openConnection();
		// The proxy serves one request per connection: no connection is kept for the next test
		c.setRequestProperty("Connection", "close");
		c.setReadTimeout(5000);
		return c.getInputStream();
	}

	/** Watches the first box in SQ (TCP) and presses the quality button. */
	private void switchToHQ() throws Exception
	{
		m_Screen = TestHost.openStreamingScreen();
		m_Session = SBStreamingSession.GetStreamingSessionInstance();
		assertEquals(teStreamMode.eStreamModeTCP, m_Session.getStreamMode());
		assertFalse(m_Session.isHQStream());
		m_Screen.findViewById(R.id.Options_btn_Quality).performClick();
		assertTrue(m_Session.isSwitchingStreamMode());
		TestHost.idleUntil(() -> !m_Session.isSwitchingStreamMode());
	}

	private void playHLS() throws Exception
	{
		switchToHQ();
		TestHost.idleUntil(() -> SBHLSPlayer.getHLSPlayerState() == SBHLSPlayer.eHLSPlayerState.eHLSPlaying);
		assertEquals(teStreamMode.eStreamModeAppleHTTP, m_Session.getStreamMode());
		assertTrue(m_Session.isHQStream());
	}

	@Test
	public void hqSwitchPlaysTheBoxSegmentsThroughTheProxy() throws Exception
	{
		playHLS();
		// the stream's details lay the picture out in the box's 4:3 shape
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, SBCustomBitmapView.getAspectWidth());
		// The system makes the surface of the video view again: the media player gets the proxy
		final ShadowMediaPlayer[] lPlayer = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PROXY), new ShadowMediaPlayer.MediaInfo(0, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> lPlayer[0] = s);
		SBCustomBitmapView lView = m_Screen.findViewById(R.id.RenderCanvas);
		lView.surfaceCreated(lView.getHolder());
		assertEquals(DataSource.toDataSource(PROXY), lPlayer[0].getDataSource());

		String lBox = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance().GetHttpStreamURL()
				.replace("httplive", "http") + "hls/";
		String[] lPlaylist = new String(open(lBox + "index.m3u8").readAllBytes()).split("\n");
		byte[] lSegment = open(lBox + lPlaylist[lPlaylist.length - 1]).readAllBytes();
		byte[] lServed = open(PROXY).readNBytes(lSegment.length);
		assertArrayEquals(lSegment, lServed);
	}

	@Test
	public void bandwidthStateReachesTheNotice() throws Exception
	{
		// The box asks for more than any link gives, checked every second: bad, which on HQ shows
		// the notice. Monitoring, on in TCP, goes on with the HLS player after the switch.
		Box.get().data().put("config", new JSONObject().put("client-streaming/min-bitrate-required",
				"" + Integer.MAX_VALUE).put("client-streaming/min-bitrate-monitor-interval", "1"));
		playHLS();
		View lNotice = m_Screen.findViewById(R.id.streaming_full_screen_top_left_bar);
		assertNotEquals(View.VISIBLE, lNotice.getVisibility());
		InputStream lProxy = open(PROXY);
		// The app's clock is Robolectric's: it runs here while the segments play
		for (int i = 0; i < 500 && lNotice.getVisibility() != View.VISIBLE; i++)
		{
			lProxy.read(new byte[lProxy.available()]);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertEquals(View.VISIBLE, lNotice.getVisibility());
	}

	@Test
	public void firstStartInHQOnBoxWithoutHLSStaysTCP() throws Exception
	{
		Box.get().data().getJSONArray("boxes").getJSONObject(0).put("hls", false);
		SlingPlayerApplication.GetInstance().GetPreferenceStore().setIntegerValue("VideoQuality", 2);
		m_Screen = TestHost.openStreamingScreen();
		m_Session = SBStreamingSession.GetStreamingSessionInstance();
		assertEquals(teStreamMode.eStreamModeTCP, m_Session.getStreamMode());
		assertTrue(m_Session.isHQStream());
		// another input (not the digital tuner) switches no mode on a box without HLS
		m_Screen.findViewById(R.id.Options_btn_Devices).performClick();
		((ViewGroup) m_Screen.findViewById(R.id.videoInputList)).getChildAt(1).performClick();
		assertFalse(m_Session.isSwitchingStreamMode());
		TestHost.idleUntil(() -> Box.get().currentInput() == 1);
		assertEquals(teStreamMode.eStreamModeTCP, m_Session.getStreamMode());
	}

	@Test
	public void downloadsWithinAMillisecondReadAsAFastLink()
	{
		SBHLSBandwidthCalculator lCalculator = SBHLSBandwidthCalculator.getSBHLSBandwidthCalculator();
		lCalculator.StartBandwidthCalculation();
		lCalculator.setHLSBandwidthStats(8000, 1000, 1000);
		assertEquals(8000, lCalculator.getHLSBandwidth());
		lCalculator.StopBandwidthCalculation();
	}

	@Test
	public void stoppingEndsTheProxyAndTheDownloads() throws Exception
	{
		playHLS();
		InputStream lProxy = open(PROXY);
		assertEquals(0x47, lProxy.read());
		m_Screen.findViewById(R.id.Options_btn_Disconnect).performClick();
		lProxy.readAllBytes();
		TestHost.idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().matches(".*SBHLS(DataSource|ProxyServer).*")));
		assertThrows(ConnectException.class, () -> new Socket("localhost", SBHLSPlayer.SERVER_PORT));
	}

	@Test
	public void proxyAnswersAFileItDoesNotHaveAsNotFoundAndClosesTheConnection() throws Exception
	{
		playHLS();
		// The TS player's proxy keeps no main playlist; the request keeps the connection alive
		try (Socket lClient = new Socket("localhost", SBHLSPlayer.SERVER_PORT))
		{
			lClient.setSoTimeout(5000);
			lClient.getOutputStream().write("GET /file.m3u8 HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes());
			String lAnswer = new String(lClient.getInputStream().readAllBytes());
			assertTrue(lAnswer, lAnswer.startsWith("HTTP/1.1 404"));
		}
	}

	/**
	 * A loopback web server that answers each request with the next answer, on one connection
	 * until the client closes it, or closing it after each answer.
	 */
	private static String serve(boolean aCloseAfterEach, String... aAnswers) throws IOException
	{
		ServerSocket lServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread lThread = new Thread(() -> {
			int lNext = 0;
			try (ServerSocket s = lServer)
			{
				while (lNext < aAnswers.length)
				{
					try (Socket lSocket = s.accept())
					{
						BufferedReader lIn = new BufferedReader(new InputStreamReader(lSocket.getInputStream()));
						OutputStream lOut = lSocket.getOutputStream();
						String lLine;
						while (lNext < aAnswers.length && (lLine = lIn.readLine()) != null)
						{
							while (lLine != null && !lLine.isEmpty())
								lLine = lIn.readLine();
							lOut.write(aAnswers[lNext++].getBytes());
							lOut.flush();
							if (aCloseAfterEach)
								break;
						}
					}
				}
			}
			catch (IOException e)
			{
			}
		});
		lThread.setDaemon(true);
		lThread.start();
		return "http://127.0.0.1:" + lServer.getLocalPort() + "/live/hls/";
	}

	/** The segment connection's request, given 10 s. */
	private static int request(SBHTTPConnection aConnection, String aFile) throws Exception
	{
		try
		{
			return CompletableFuture.supplyAsync(() -> {
				try
				{
					return aConnection.NewRequest(aFile, false);
				}
				catch (SocketTimeoutException e)
				{
					throw new RuntimeException(e);
				}
			}).get(10, TimeUnit.SECONDS);
		}
		catch (ExecutionException e)
		{
			throw (Exception) e.getCause().getCause();
		}
	}

	@Test
	public void segmentCutShortIsFetchedAgain() throws Exception
	{
		SBHTTPConnection lConnection = new SBHTTPConnection(serve(true,
				"HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc",
				"HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabcdefghij"), 200, true);
		assertEquals(10, request(lConnection, "seg1.ts"));
		assertEquals("abcdefghij", new String(lConnection.getFilledBuffer(), 0, 10));
	}

	@Test
	public void requestAfterOneThatFailedEveryTryIsTriedAgain() throws Exception
	{
		String lNotFound = "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n";
		SBHTTPConnection lConnection = new SBHTTPConnection(serve(false, lNotFound, lNotFound, lNotFound,
				lNotFound, lNotFound, lNotFound, lNotFound, "HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc"),
				200, true);
		// the first try and five more
		assertThrows(SocketTimeoutException.class, () -> request(lConnection, "seg1.ts"));
		assertEquals(3, request(lConnection, "seg2.ts"));
		assertEquals("abc", new String(lConnection.getFilledBuffer(), 0, 3));
	}

	@Test
	public void chunkedAnswerIsReadWhole() throws Exception
	{
		SBHTTPConnection lConnection = new SBHTTPConnection(serve(false,
				"HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n4\r\ndefg\r\n0\r\n\r\n"), 1,
				false);
		assertEquals(7, request(lConnection, "index.m3u8"));
		assertEquals("abcdefg", new String(lConnection.getFilledBuffer(), 0, 7));
	}

	/** Sets the box's config "set/name" values, for the HLS player made at the HQ switch. */
	private static void config(String... aPairs) throws Exception
	{
		JSONObject lConfig = new JSONObject();
		for (int i = 0; i < aPairs.length; i += 2)
			lConfig.put(aPairs[i], aPairs[i + 1]);
		Box.get().data().put("config", lConfig);
	}

	/** The proxy's playlist of merged segments, and its first segment, as a player fetches them. */
	private static void assertProxyPlaylistServesABoxSegment() throws Exception
	{
		String lPlaylist = new String(open("http://localhost:5000/hls/index.m3u8").readAllBytes());
		assertTrue(lPlaylist, lPlaylist.contains("\nSegment0.ts\n"));
		byte[] lSegment = open("http://localhost:5000/hls/Segment0.ts").readAllBytes();
		assertEquals(16 * 188, lSegment.length);
		assertEquals(0x47, lSegment[0]);
	}

	@Test
	public void segmentDurationLeftToThePlaylistPlays() throws Exception
	{
		// -1 takes the duration from the box's playlist
		config("applehttp/segment-duration", "-1");
		playHLS();
		InputStream lProxy = open(PROXY);
		assertEquals(0x47, lProxy.read());
	}

	@Test
	public void oneSourceSegmentPerMergedSegmentIsServed() throws Exception
	{
		// 4 / 3: each box segment becomes one segment of the proxy's playlist
		config("applehttp/segment-duration", "3");
		playHLS();
		assertProxyPlaylistServesABoxSegment();
	}

	@Test
	public void sourceSegmentsLongerThanTheMergedOnesAreServed() throws Exception
	{
		// 2 / 3: a box segment already lasts longer than a merged one
		config("android-streaming/min-segment-duration", "2", "applehttp/segment-duration", "3");
		playHLS();
		assertProxyPlaylistServesABoxSegment();
	}

	@Test
	public void stoppingWithTheSegmentQueueFullEndsThePlaylistRefresh() throws Exception
	{
		playHLS();
		// No player reads: the handler's queue, then the data source's queue fill up, and the
		// playlist refresh waits to queue the next segment
		for (int i = 0; i < 3000 && !refreshWaitsToQueue(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(refreshWaitsToQueue());
		m_Screen.findViewById(R.id.Options_btn_Disconnect).performClick();
		TestHost.idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().matches(".*SBHLSDataSource.*")));
	}

	private static boolean refreshWaitsToQueue()
	{
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() == Thread.State.WAITING
				&& Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("tryAddToTsDownloadQueue")));
	}
}
