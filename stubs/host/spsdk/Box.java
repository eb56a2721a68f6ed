// Stands in for the native SDK (libspsdk) and the box: the streaming box, the account server
// and their state. The account, boxes, channels and remote commands come from the data file
// (system property spsdk.data, else /box.json on the class path), and so does its config
// (an optional "config" map of "set/name" to value). Asynchronous callbacks
// come from the stand-in's event thread, video frames, audio and bit-rate checks from its media
// thread, and a box with "hls" serves its live stream over HTTP on 127.0.0.1. Tests and tries
// can pull the box's cable or have another viewer take it over.
package spsdk;

import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.AudioPlayer;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBoxInfo;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Box {
	private static Box m_Instance = null;

	private final JSONObject m_Data;
	final JSONArray m_Boxes;
	final JSONArray m_Channels;
	private final ExecutorService m_Events = Executors.newSingleThreadExecutor(r -> Daemon(r, "spsdk-events"));
	private final ScheduledExecutorService m_Media = Executors.newSingleThreadScheduledExecutor(r -> Daemon(r,
			"spsdk-media"));

	volatile boolean m_Initialized;
	final ArrayList<SBoxInfo> m_Directory = new ArrayList<SBoxInfo>();
	// Per box of the data file: another user streams it, its input, channel and previous channel.
	private final boolean[] m_InUse;
	private final int[] m_Input;
	private final String[] m_Channel, m_LastChannel;
	// The box of the current or last session, -1 before the first.
	volatile int m_Box = -1;
	// 0 not connected, 1 TCP, 4 relay (a box with "relay").
	volatile int m_ConnType;
	// From a stream's start until Stop; StopStream leaves the session.
	volatile boolean m_Streaming;
	// 0 TCP, 1 HTTP live stream: the mode asked for and the mode of the stream.
	volatile int m_RequestedMode, m_Mode;
	volatile int m_LanRes = 1, m_WanRes = 1;
	private final List<String> m_Sent = Collections.synchronizedList(new ArrayList<String>());

	private ScheduledFuture<?> m_Task, m_Monitor;
	// Since the stream's start: 100 ms ticks, bytes and frames sent.
	private volatile long m_Ticks, m_Bytes, m_Frames;
	private boolean m_AudioOn, m_Wide;
	private int[] m_Frame;
	private HttpServer m_Http;
	private final TreeMap<Integer, byte[]> m_Segments = new TreeMap<Integer, byte[]>();
	private int m_NextSegment;

	private static final int SEGMENT_MS = 1000;
	private static final byte[] PCM = new byte[3200 * 4]; // 100 ms, 32 kHz stereo s16le

	static {
		for (int i = 0; i < 3200; i++) {
			short s = (short) (40 * Math.sin(2 * Math.PI * 440 * i / 32000));
			for (int c = 0; c < 2; c++) {
				PCM[i * 4 + c * 2] = (byte) s;
				PCM[i * 4 + c * 2 + 1] = (byte) (s >> 8);
			}
		}
	}

	private Box() {
		try {
			String lPath = System.getProperty("spsdk.data");
			InputStream lIn = lPath != null ? new FileInputStream(lPath) : Box.class
					.getResourceAsStream("/box.json");
			m_Data = new JSONObject(new String(lIn.readAllBytes(), StandardCharsets.UTF_8));
			lIn.close();
			m_Boxes = m_Data.optJSONArray("boxes");
			m_Channels = m_Data.optJSONArray("channels");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		int n = m_Boxes.length();
		m_InUse = new boolean[n];
		m_Input = new int[n];
		m_Channel = new String[n];
		m_LastChannel = new String[n];
		for (int i = 0; i < n; i++) {
			m_InUse[i] = Box(i).optBoolean("inUse");
			m_Channel[i] = m_Channels.optJSONObject(0).optString("number");
		}
	}

	private static Thread Daemon(Runnable r, String aName) {
		Thread t = new Thread(r, aName);
		t.setDaemon(true);
		return t;
	}

	public static synchronized Box get() {
		if (m_Instance == null)
			m_Instance = new Box();
		return m_Instance;
	}

	/** Stops the threads and the HTTP server and forgets all state. */
	public static synchronized void reset() {
		if (m_Instance != null) {
			m_Instance.m_Events.shutdownNow();
			m_Instance.m_Media.shutdownNow();
			if (m_Instance.m_Http != null)
				m_Instance.m_Http.stop(0);
		}
		m_Instance = null;
	}

	public JSONObject data() {
		return m_Data;
	}

	/** Runs a callback later on the event thread, in order. */
	public void post(Runnable r) {
		m_Events.execute(r);
	}

	public int currentBox() {
		return m_Box;
	}

	public int currentInput() {
		return m_Box < 0 ? -1 : m_Input[m_Box];
	}

	public String currentChannel() {
		return m_Box < 0 ? null : m_Channel[m_Box];
	}

	/** IR codes and channel changes sent to the box, e.g. "ir:11", "channel:+", "channel:7". */
	public List<String> sent() {
		return m_Sent;
	}

	JSONObject Box(int i) {
		return m_Boxes.optJSONObject(i);
	}

	private void Op(final long aOp, final long aErr) {
		post(() -> PlayerEvents.OnOperationComplete(aOp, aErr));
	}

	private void Status(final int aStatus) {
		post(() -> PlayerEvents.OnStatusChange(aStatus));
	}

	private void Async(final long aCode) {
		post(() -> PlayerEvents.OnAsyncEvent(aCode));
	}

	/************************ SDK and account ************************/

	synchronized void Initialize() {
		m_Initialized = true;
		Op(18, 0);
	}

	synchronized void Uninitialize() {
		if (m_ConnType != 0)
			Stop();
		m_Initialized = false;
		m_Directory.clear();
	}

	synchronized void Login(String aUser, String aPassword) {
		JSONObject lAccount = m_Data.optJSONObject("account");
		int err = !lAccount.optString("email").equalsIgnoreCase(aUser) ? 34 : !lAccount.optString("password")
				.equals(aPassword) ? 35 : 0;
		if (err == 0) {
			m_Directory.clear();
			for (int i = 0; i < m_Boxes.length(); i++)
				m_Directory.add(Entry(i));
		}
		Op(12, err);
	}

	synchronized void Logout() {
		m_Directory.clear();
		Op(13, 0);
	}

	private SBoxInfo Entry(int aBox) {
		JSONObject b = Box(aBox);
		SBoxInfo e = new SBoxInfo();
		e.ucaID = FinderId(b);
		e.szBoxName = b.optString("name");
		e.ucaPasswd = b.optString("password");
		e.szIPAddr = b.optString("ip");
		e.wPort = (short) b.optInt("port");
		e.bLookUpByID = true;
		e.bIsAdmin = true;
		e.dwProductID = b.optInt("productId");
		e.dwMemSBID = b.optInt("memSBID");
		return e;
	}

	private static short[] FinderId(JSONObject aBox) {
		JSONArray a = aBox.optJSONArray("finderId");
		short[] id = new short[a.length()];
		for (int i = 0; i < id.length; i++)
			id[i] = (short) a.optInt(i);
		return id;
	}

	private static boolean IsLocal(String aIP) {
		try {
			InetAddress a = InetAddress.getByName(aIP);
			return a.isLoopbackAddress() || a.isSiteLocalAddress();
		} catch (Exception e) {
			return false;
		}
	}

	/** The directory in the layout SBoxInfo.GetBoxAt reads. */
	synchronized int Directory(byte[] aBuffer) {
		ByteBuffer b = ByteBuffer.allocate(65536).order(ByteOrder.LITTLE_ENDIAN);
		for (SBoxInfo e : m_Directory) {
			b.putShort((short) e.ucaID.length);
			for (short s : e.ucaID)
				b.putShort(s);
			for (String s : new String[] { e.szBoxName, e.ucaPasswd, e.szIPAddr }) {
				byte[] lBytes = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
				b.putShort((short) lBytes.length).put(lBytes);
			}
			b.putShort(e.wPort).putShort(e.wSUDPPort).put((byte) (e.bLookUpByID ? 1 : 0)).put(
					(byte) (e.bIsAdmin ? 1 : 0)).putInt(e.dwProductID).putInt(e.dwMemSBID);
		}
		if (b.position() > aBuffer.length)
			return -b.position();
		System.arraycopy(b.array(), 0, aBuffer, 0, b.position());
		return b.position();
	}

	/************************ Session ************************/

	/**
	 * Finds the box by finder id, or by address for a manual connection, and answers as it
	 * would: 16 when none answers, 3 for a wrong password, 5 while another user streams it
	 * (unless flag 0x1 takes the stream over). Flag 0x2 only connects. A stream tells of the
	 * input's signal and of a box whose model or firmware the app does not support.
	 */
	synchronized void Start(int aFlags, short[] aID, String aPassword, String aIP, int aPort) {
		int lBox = -1;
		for (int i = 0; i < m_Boxes.length() && lBox < 0; i++)
			if (Arrays.equals(aID, FinderId(Box(i)))
					|| (Box(i).optString("ip").equals(aIP) && Box(i).optInt("port") == aPort))
				lBox = i;
		Status(2);
		int err = lBox < 0 ? 16 : !Box(lBox).optString("password").equals(aPassword) ? 3 : m_InUse[lBox]
				&& (aFlags & 1) == 0 ? 5 : 0;
		if (err != 0) {
			Op(1, err);
			return;
		}
		m_InUse[lBox] = false;
		m_Box = lBox;
		m_ConnType = Box(lBox).optBoolean("relay") ? 4 : 1;
		Status(3);
		Op(1, 0);
		if ((aFlags & 2) != 0)
			return;
		m_Streaming = true;
		m_Mode = m_RequestedMode == 1 && Box(lBox).optBoolean("hls") ? 1 : 0;
		Status(5);
		// An HTTP live stream's optimizing and streaming come from the app's HLS player.
		if (m_Mode == 0) {
			Status(6);
			Status(7);
		}
		Signal();
		if (Box(lBox).optBoolean("unsupportedModel"))
			Async(10);
		if (Box(lBox).optBoolean("oldFirmware"))
			Async(9);
		StartMedia();
	}

	/** Ends the session. */
	synchronized void Stop() {
		End();
		Status(10);
		Status(0);
		Op(2, 0);
	}

	private void End() {
		m_Streaming = false;
		m_ConnType = 0;
		StopMedia();
		StopMonitor();
	}

	/** Stops the stream only: the connection, its remote commands and input stay until Stop. */
	synchronized void StopStream() {
		StopMedia();
		Status(3);
		Op(2, 0);
	}

	/**
	 * The box's cable is pulled: a direct connection reports it gone (E_SE_Disconnected), a relay
	 * that the box is offline (E_SE_SlingBox_Is_Offline).
	 */
	public synchronized void pullCable() {
		Lose(m_ConnType == 4 ? 46 : 7);
	}

	/** Another viewer takes the box over (E_SE_TakeOver): it streams to them from then on. */
	public synchronized void takeOver() {
		m_InUse[m_Box] = true;
		Lose(6);
	}

	private void Lose(final long aError) {
		End();
		post(() -> PlayerEvents.OnError(aError));
	}

	boolean IsStreamingOnLocal() {
		return m_ConnType == 1 && IsLocal(Box(m_Box).optString("ip"));
	}

	/** Every aInterval s: the box's link ("linkKbps") against aMinKbps, reported good (1) or bad (2). */
	synchronized void StartMonitor(final int aMinKbps, int aInterval) {
		StopMonitor();
		m_Monitor = m_Media.scheduleAtFixedRate(() -> {
			final long lState = Box(m_Box).optInt("linkKbps", 20000) >= aMinKbps ? 1 : 2;
			post(() -> PlayerEvents.onBitRateVariation(lState));
		}, aInterval, aInterval, TimeUnit.SECONDS);
	}

	synchronized void StopMonitor() {
		if (m_Monitor != null)
			m_Monitor.cancel(false);
		m_Monitor = null;
	}

	/************************ Inputs, channels, remote ************************/

	JSONArray Inputs() {
		return m_ConnType == 0 ? new JSONArray() : Box(m_Box).optJSONArray("inputs");
	}

	synchronized int ChangeInput(int aIndex) {
		boolean ok = aIndex >= 0 && aIndex < Inputs().length();
		if (ok)
			m_Input[m_Box] = aIndex;
		Op(7, ok ? 0 : 1);
		if (ok && m_Task != null)
			Signal();
		return ok ? 0 : -1;
	}

	/** The current input of the box, connected or not. */
	private JSONObject Input() {
		return Box(m_Box).optJSONArray("inputs").optJSONObject(currentInput());
	}

	/** The input's "signal": "video" (the default), "none" (no picture) or "audio" (audio only). */
	private String SignalOf() {
		return Input().optString("signal", "video");
	}

	private void Signal() {
		String s = SignalOf();
		Async(s.equals("audio") ? 5 : 4);
		if (!s.equals("audio"))
			Async(s.equals("none") ? 2 : 1);
		if (s.equals("video"))
			Async(13);
	}

	/** The input's "aspect": "4:3" (the default) or "16:9". */
	boolean Wide() {
		return Input().optString("aspect").equals("16:9");
	}

	/** aCommand: 0 up, 1 down, 2 last, -1 explicit aChannel. */
	synchronized int ChangeChannel(int aCommand, String aChannel) {
		if (m_ConnType == 0)
			return -1;
		String lNow = m_Channel[m_Box];
		String lNext = aChannel;
		int n = m_Channels.length();
		if (aCommand == 2) {
			lNext = m_LastChannel[m_Box] != null ? m_LastChannel[m_Box] : lNow;
		} else if (aCommand == 0 || aCommand == 1) {
			int i = -1;
			for (int j = 0; j < n; j++)
				if (m_Channels.optJSONObject(j).optString("number").equals(lNow))
					i = j;
			i = aCommand == 0 ? i + 1 : (i < 0 ? n : i) - 1;
			lNext = m_Channels.optJSONObject((i + n) % n).optString("number");
		}
		m_LastChannel[m_Box] = lNow;
		m_Channel[m_Box] = lNext;
		m_Sent.add("channel:" + (aCommand == 0 ? "+" : aCommand == 1 ? "-" : aCommand == 2 ? "last" : aChannel));
		return 0;
	}

	/** The connected box's remote commands: its own list, else the data file's. */
	JSONArray Commands() {
		if (m_ConnType == 0)
			return new JSONArray();
		JSONArray a = Box(m_Box).optJSONArray("remoteCommands");
		return a != null ? a : m_Data.optJSONArray("remoteCommands");
	}

	JSONObject Command(String aName) {
		JSONArray a = Commands();
		for (int i = 0; i < a.length(); i++)
			for (String s : a.optJSONObject(i).optString("name").split(";"))
				if (s.equalsIgnoreCase(aName))
					return a.optJSONObject(i);
		return null;
	}

	static void Fill(tsRemoteCmd aCmd, JSONObject aCommand) {
		aCmd.szFunctionName = aCommand.optString("name");
		aCmd.SetIRCode((byte) aCommand.optInt("code"));
		aCmd.SetCommand(aCommand.optString("label"));
		aCmd.SetCmdType(tsRemoteCmd.eRemoteCmdType.teRemoteCmdType_BlastCode);
	}

	int Send(byte aCode) {
		if (m_ConnType == 0)
			return -1;
		m_Sent.add("ir:" + (aCode & 0xFF));
		return 0;
	}

	/************************ Media ************************/

	private void StartMedia() {
		StopMedia();
		m_Ticks = m_Bytes = m_Frames = 0;
		m_Frame = null;
		if (m_Mode == 1) {
			try {
				m_Http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				m_Http.createContext("/live/", this::Serve);
				m_Http.start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		m_Task = m_Media.scheduleAtFixedRate(this::Tick, 0, 100, TimeUnit.MILLISECONDS);
	}

	private void StopMedia() {
		if (m_Task != null)
			m_Task.cancel(false);
		m_Task = null;
		final HttpServer lHttp = m_Http;
		m_Http = null;
		m_Media.execute(() -> {
			if (m_AudioOn)
				StopAudio();
			m_AudioOn = false;
			if (lHttp != null)
				lHttp.stop(0);
			synchronized (m_Segments) {
				m_Segments.clear();
			}
		});
	}

	/**
	 * AudioPlayer.JNIStop waits for the audio thread, which an earlier test's onTerminate may
	 * have ended (the AudioPlayer outlives the Application under Robolectric): wait a second at
	 * most.
	 */
	private static void StopAudio() {
		Thread t = Daemon(AudioPlayer::JNIStop, "spsdk-audio-stop");
		t.start();
		try {
			t.join(1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Every 100 ms: audio, a frame every 300 ms when the input has a picture, or a new HLS segment
	 * every second.
	 */
	private void Tick() {
		try {
			if (m_Mode == 1) {
				if (m_Ticks++ % (SEGMENT_MS / 100) == 0)
					AddSegment();
				return;
			}
			if (!m_AudioOn)
				AudioPlayer.JNIInitAudioPlayer();
			m_AudioOn = true;
			AudioPlayer.JNIAudioCallBack(PCM, PCM.length);
			m_Bytes += PCM.length;
			if (m_Ticks++ % 3 == 0 && SignalOf().equals("video"))
				Frame();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private int Resolution() {
		return IsStreamingOnLocal() ? m_LanRes : m_WanRes;
	}

	/** RGB_565 colour of the picture, from the channel and input. */
	private int Colour() {
		int v = (currentChannel() + "/" + currentInput()).hashCode();
		return (v ^ (v >>> 16)) & 0xFFFF;
	}

	private void Frame() {
		int r = Resolution();
		int w = r == 11 ? 256 : (r == 5 || r == 6) ? 640 : 320;
		int h = r == 11 ? 192 : r == 5 ? 480 : 240;
		if (m_Frame == null || m_Frame.length != w * h / 2 || m_Wide != Wide()) {
			m_Frame = new int[w * h / 2];
			m_Wide = Wide();
			SBCustomBitmapView.UpdateFrameDetails(w, h, m_Wide ? 16 : 4, m_Wide ? 9 : 3, 1);
		}
		int c = Colour();
		Arrays.fill(m_Frame, c | (c << 16));
		SBCustomBitmapView.RenderFrame(m_Frame, m_Frame.length);
		m_Bytes += m_Frame.length * 4;
		m_Frames++;
	}

	/** Kbit/s and frames a second (in hundredths) that the media thread sent since the stream's start. */
	void Stats(int[] aKbps, int[] aFps) {
		long lMs = m_Ticks * 100;
		aKbps[0] = lMs == 0 ? 0 : (int) (m_Bytes * 8 / lMs);
		aFps[0] = lMs == 0 ? 0 : (int) (m_Frames * 100000 / lMs);
	}

	/** A segment of 16 transport packets filled with the picture's colour. */
	private void AddSegment() {
		byte[] ts = new byte[16 * 188];
		int c = Colour();
		for (int p = 0; p < 16; p++) {
			Arrays.fill(ts, p * 188, p * 188 + 188, (byte) c);
			ts[p * 188] = 0x47;
			ts[p * 188 + 1] = 0x01;
			ts[p * 188 + 2] = 0x00;
			ts[p * 188 + 3] = (byte) (0x10 | (p & 0xF));
		}
		boolean lFirst;
		synchronized (m_Segments) {
			lFirst = m_Segments.isEmpty();
			m_Segments.put(m_NextSegment++, ts);
			while (m_Segments.size() > 6)
				m_Segments.pollFirstEntry();
		}
		if (lFirst)
			Async(16);
	}

	boolean HttpReady() {
		synchronized (m_Segments) {
			return m_Streaming && m_Mode == 1 && !m_Segments.isEmpty();
		}
	}

	String HttpURL() {
		HttpServer s = m_Http;
		return s == null ? null : "httplive://127.0.0.1:" + s.getAddress().getPort() + "/live/";
	}

	int HttpKbps() {
		return 16 * 188 * 8 / SEGMENT_MS;
	}

	/** /live/0.m3u8, the variant /live/hls/index.m3u8 (last 3 segments) and /live/hls/segN.ts. */
	private void Serve(HttpExchange aExchange) {
		try {
			String lPath = aExchange.getRequestURI().getPath().substring("/live/".length());
			byte[] lBody = null;
			synchronized (m_Segments) {
				if (lPath.equals("0.m3u8")) {
					lBody = "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=400000\nhls/index.m3u8\n".getBytes();
				} else if (lPath.equals("hls/index.m3u8") && !m_Segments.isEmpty()) {
					StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + SEGMENT_MS / 1000
							+ "\n#EXT-X-VERSION:3\n");
					int lFirst = Math.max(m_Segments.firstKey(), m_Segments.lastKey() - 2);
					s.append("#EXT-X-MEDIA-SEQUENCE:").append(lFirst).append('\n');
					for (int i = lFirst; i <= m_Segments.lastKey(); i++)
						s.append("#EXTINF:").append(SEGMENT_MS / 1000).append(",\nseg").append(i).append(".ts\n");
					lBody = s.toString().getBytes();
				} else if (lPath.startsWith("hls/seg") && lPath.endsWith(".ts")) {
					lBody = m_Segments.get(Integer.valueOf(lPath.substring(7, lPath.length() - 3)));
				}
			}
			aExchange.getResponseHeaders().set("Content-Type", lPath.endsWith(".ts") ? "video/mp2t"
					: "application/vnd.apple.mpegurl");
			aExchange.sendResponseHeaders(lBody == null ? 404 : 200, lBody == null ? -1 : lBody.length);
			if (lBody != null) {
				OutputStream lOut = aExchange.getResponseBody();
				lOut.write(lBody);
				lOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			aExchange.close();
		}
	}
}
