// Stands in for the native SDK and the box: the natives of PlayerEngine, answered from the state
// of Box. Natives not listed here keep Robolectric's default (0, false, null), which is all
// their callers need.
package spsdk;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;
import com.renvito.slingPlayer.Widgets.Remote.SBAssetInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(PlayerEngine.class)
public class ShadowPlayerEngine {

	@Resetter
	public static void reset() {
		Box.reset();
	}

	private static Box box() {
		return Box.get();
	}

	@Implementation
	protected static int JNIInitialize(String deviceID, String productCode, String productVersion) {
		box().Initialize();
		return 0;
	}

	/** The data file's "config" map, keyed "set/name"; null when the value is absent. */
	@Implementation
	protected static String JNIGetConfigParam(String szSetName, String szResName, String szResGetType) {
		JSONObject c = box().data().optJSONObject("config");
		return c == null ? null : c.optString(szSetName + "/" + szResName, null);
	}

	@Implementation
	protected static boolean JNIIsInitialized() {
		return box().m_Initialized;
	}

	@Implementation
	protected static void JNIUninitialize() {
		box().Uninitialize();
	}

	@Implementation
	protected static int JNISacLogin(String context, String policyCode, String userName, String password) {
		box().Login(userName, password);
		return 0;
	}

	@Implementation
	protected static void JNISacLogout() {
		box().Logout();
	}

	@Implementation
	protected static int JNIGetNumBoxes() {
		return box().m_Directory.size();
	}

	@Implementation
	protected static int JNIGetBoxDirectory(byte[] boxInfo) {
		return box().Directory(boxInfo);
	}

	@Implementation
	protected static int JNIStart(int flags, int resType, String remoteDataBasePath, short[] ucaID, String boxName,
			String passwd, String ipAddr, short port, short p2press, boolean bLookupByID, boolean bisAdmin,
			int pr_id, int memSBID) {
		box().Start(flags, ucaID, passwd, ipAddr, port);
		return 0;
	}

	@Implementation
	protected static int JNIStop(boolean force) {
		box().Stop();
		return 0;
	}

	@Implementation
	protected static int JNIStopStream(boolean force) {
		box().StopStream();
		return 0;
	}

	@Implementation
	protected static boolean JNIIsStreaming() {
		return box().m_Streaming;
	}

	@Implementation
	protected static int JNIGetConnectionType() {
		return box().m_ConnType;
	}

	@Implementation
	protected static boolean JNIIsStreamingOnLocal() {
		return box().IsStreamingOnLocal();
	}

	@Implementation
	protected static int JNIGetConnectedBoxProductID() {
		return box().m_ConnType == 0 ? 0 : box().Box(box().m_Box).optInt("productId");
	}

	@Implementation
	protected static int JNIStartBitRateMonitoring(int minBitrate, int interval) {
		box().StartMonitor(minBitrate, interval);
		return 0;
	}

	@Implementation
	protected static int JNIStopBitRateMonitoring() {
		box().StopMonitor();
		return 0;
	}

	@Implementation
	protected static int JNIGetPerformanceStats(int[] bitRate, int[] videoFPS, int[] bufferLevel) {
		box().Stats(bitRate, videoFPS);
		return 0;
	}

	@Implementation
	protected static void JNISetStreamMode(int streamMode) {
		box().m_RequestedMode = streamMode;
	}

	@Implementation
	protected static int JNIGetStreamMode() {
		return box().m_Mode;
	}

	@Implementation
	protected static int JNISetEncodeParams(int videoResolution, int wanVideoResolution, int IFrameInterval,
			int audioBitRate, int videoBitRate, int encodeType, int audioCodec, int videoCodec, int videoFPS,
			int audioChannelType, boolean audioOnly, int flags) {
		if ((flags & PlayerEngine.EncodeVideoResMask) != 0)
			box().m_LanRes = videoResolution;
		if ((flags & PlayerEngine.EncodeVideoResWAN) != 0)
			box().m_WanRes = wanVideoResolution;
		return 0;
	}

	/************************ Video inputs ************************/

	private static int InputType(int aIndex) {
		return box().Inputs().optJSONObject(aIndex).optInt("type");
	}

	@Implementation
	protected static int JNIGetTotalVideoInputs() {
		return box().Inputs().length();
	}

	/** Fills the tuner flag, the connector and the device type (0x14..0x19 are TV tuner modes). */
	@Implementation
	protected static String JNIGetVideoInputNameAtIndex(int index, boolean[] bTuner, int[] ipType, int[] deviceType) {
		JSONObject lInput = box().Inputs().optJSONObject(index);
		if (lInput == null)
			return null;
		deviceType[0] = lInput.optInt("type");
		bTuner[0] = deviceType[0] >= PlayerEngine.SE_SBIL_INPUT_DEV_BASIC_CABLE
				&& deviceType[0] <= PlayerEngine.SE_SBIL_INPUT_DEV_ANALOG_DIGITAL_CABLE;
		ipType[0] = bTuner[0] ? PlayerEngine.SE_SBIL_INPUT_COAXIAL : PlayerEngine.SE_SBIL_INPUT_COMPOSITE;
		return lInput.optString("name");
	}

	@Implementation
	protected static int JNIGetCurrentVideoInputIndex() {
		return box().m_ConnType == 0 ? -1 : box().currentInput();
	}

	@Implementation
	protected static int JNIGetCurrentVideoInputType() {
		return box().m_ConnType == 0 ? 0 : InputType(box().currentInput());
	}

	@Implementation
	protected static boolean JNIIsVideoInputConfigured(int aIndex) {
		return aIndex >= 0 && aIndex < box().Inputs().length()
				&& InputType(aIndex) != PlayerEngine.SE_SBIL_INPUT_DEV_UNCONFIGURED;
	}

	/** The current input can carry the box's digital tuner (DOT), which keeps the stream on TCP. */
	@Implementation
	protected static boolean JNIIsDotSupported() {
		int t = JNIGetCurrentVideoInputType();
		return t >= PlayerEngine.SE_SBIL_INPUT_DEV_DIGITAL_ANT && t <= PlayerEngine.SE_SBIL_INPUT_DEV_ANALOG_DIGITAL_CABLE;
	}

	@Implementation
	protected static int JNIChangeVideoInput(int index) {
		return box().ChangeInput(index);
	}

	/************************ Remote commands and channels ************************/

	@Implementation
	protected static int JNIGetRemoteCommandCount() {
		return box().Commands().length();
	}

	@Implementation
	protected static int JNIGetRemoteCommands(int numCommands, int startIndex, tsRemoteCmd[] cmds) {
		JSONArray a = box().Commands();
		int n = 0;
		for (; n < numCommands && startIndex + n < a.length(); n++) {
			if (cmds[n] == null)
				cmds[n] = new tsRemoteCmd();
			Box.Fill(cmds[n], a.optJSONObject(startIndex + n));
		}
		return n;
	}

	@Implementation
	protected static int JNIGetRemoteCommandByFuncName(String functionName, tsRemoteCmd cmd) {
		JSONObject c = box().Command(functionName);
		if (c == null)
			return -1;
		Box.Fill(cmd, c);
		return 0;
	}

	@Implementation
	protected static int JNISendRemoteCommandByCode(byte cmdCode) {
		return box().Send(cmdCode);
	}

	@Implementation
	protected static int JNIChangeChannel(int aCommand, String szChannel) {
		return box().ChangeChannel(aCommand, szChannel);
	}

	/************************ HTTP live stream ************************/

	@Implementation
	protected static int JNIGetHttpStreamStatus() {
		return box().HttpReady() ? 1 : 0;
	}

	@Implementation
	protected static String JNIGetHttpStreamURL() {
		return box().HttpURL();
	}

	/** 4: a 4:3 picture, 2: 16:9. */
	@Implementation
	protected static int JNIGetHttpStreamDetails() {
		return box().HttpReady() ? (box().Wide() ? 2 : 4) : 0;
	}

	@Implementation
	protected static int JNIGetHLSPerformanceStats(int[] bitRate, int[] videoFPS, int[] selectedResolution) {
		if (!box().HttpReady())
			return -1;
		bitRate[0] = box().HttpKbps();
		selectedResolution[0] = box().IsStreamingOnLocal() ? box().m_LanRes : box().m_WanRes;
		return 0;
	}

	/************************ Guide and skin (BoxGuide, BoxSkin) ************************/

	@Implementation
	protected static int JNIGetEPGParams(int a_dwMemSBID, boolean[] a_IsEPGEnabled, boolean[] a_IsFavSupport,
			StringBuffer a_LineupId, boolean[] a_IsEPGCountry) {
		return BoxGuide.JNIGetEPGParams(a_dwMemSBID, a_IsEPGEnabled, a_IsFavSupport, a_LineupId, a_IsEPGCountry);
	}

	@Implementation
	protected static boolean JNIGetChannelList(int channelType, String finderID, String lineUpID, int aInputType) {
		return BoxGuide.JNIGetChannelList(channelType, finderID, lineUpID, aInputType);
	}

	@Implementation
	protected static int JNIUpdateFavorites(String[] addList, int addSize, String[] removeList, int removeSize) {
		return BoxGuide.JNIUpdateFavorites(addList, addSize, removeList, removeSize);
	}

	@Implementation
	protected static int JNIGetRemoteLayoutCount() {
		return BoxSkin.JNIGetRemoteLayoutCount();
	}

	@Implementation
	protected static int JNIGetLayoutSkinControlCount(int iLayoutIndex) {
		return BoxSkin.JNIGetLayoutSkinControlCount(iLayoutIndex);
	}

	@Implementation
	protected static SBAssetInfo JNIGetLayoutSkinBackGround(int iLayoutIndex) {
		return BoxSkin.JNIGetLayoutSkinBackGround(iLayoutIndex);
	}
}
