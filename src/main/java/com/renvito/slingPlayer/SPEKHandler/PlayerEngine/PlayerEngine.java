/*
 * Wraps a native streaming engine in one shared Java object. Most public methods pass their
 * arguments to a static native method and return its result, converting between Java enums and the
 * plain integers the native side uses. GetPlayerEngineInstance creates the instance, runs
 * EngineInitialize to build the fixed remote-command name tables and start native code, and then
 * binds the shared AudioPlayer used for flushing, muting and volume. GetRemoteCommandsList fetches
 * every remote command into the static allCommands array and sorts them by function name into
 * caller-supplied vectors; fireGuide_DpadCommand later searches that same array. Encryption and
 * LAN/WAN resolution start from the stored device height and quality mode, then per-device-model
 * entries read through GetConfigParam override them.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.renvito.CommonUtils;
import com.renvito.slingPlayer.Analytics.SlingAnalytics;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.Widgets.Remote.SBAssetInfo;

import java.util.ArrayList;
import java.util.Vector;

// Implements JNI interface to communicate with SPEK for initialization and assocaited operations.
public class PlayerEngine {
	/**
	 * Connection kinds returned by GetConnectionType. Native codes 1 to 4 map to TCP through
	 * RELAY, and any other code gives UNKNOWNCONNECTION.
	 */
	public enum teConnType {
		UNKNOWNCONNECTION, TCP, SUDP, SNATT, RELAY
	};

	/**
	 * Result of CheckForUpdates. Native codes 0, 1 and 2 map to force update, prompt user and not
	 * required, in that order.
	 */
	enum teUpdateStatus {
		eIRDBForceUpdate, eIRDBPromptUser, eIRDBNotRequired
	};

	/**
	 * Kind of change passed to UpdateBox. The native call receives m_value, so EDelete goes out as
	 * 2 and EUpdateFavList as 7; changing these numbers changes what native code is asked to do.
	 */
	public enum ESACUpdateType {
		EAdd(0), EEdit(1), EDelete(2), EReorder(3), EAddList(4), EEditList(5), EDeleteList(6), EUpdateFavList(7);
		int m_value = 0;

		ESACUpdateType(int mValue) {
			m_value = mValue;
		}

		int GetValue() {
			return m_value;
		}
	};

	public enum ESACChannelListType {
		EFavoriteList, EMasterList

	};

	/**
	 * Profile chosen through SetHLSLeboProfile, which sends m_value rather than the ordinal, so
	 * eHLSProfile2_X goes out as 2 and eHLSProfile3_0 as 3.
	 */
	public enum teHLSLebowskiProfile {
		eHLSProfileNone(0), eHLSProfile2_X(2), eHLSProfile3_0(3);
		int m_value = 0;

		teHLSLebowskiProfile(int mValue) {
			m_value = mValue;
		}

		int GetValue() {
			return m_value;
		}
	};

	/**
	 * SetStreamMode and GetStreamMode exchange these by ordinal, so TCP is 0 and Apple HTTP is 1.
	 * Reordering the constants changes the numbers sent to native code.
	 */
	public enum teStreamMode {
		eStreamModeTCP, eStreamModeAppleHTTP
	};

	/**
	 * Every remote command from the last GetRemoteCommandsList call, in native order. It stays
	 * null until that call runs, and fireGuide_DpadCommand depends on it having run.
	 */
	public static tsRemoteCmd[] allCommands;

	/**
	 * GetCmd values index MenuCommandNames and MenuCommandsList, so MENU_Record (2) selects
	 * F_RECORD.
	 */
	public enum eMenuCmdIndex {
		MENU_LiveTV(0), MENU_Info(1), MENU_Record(2);
		int m_iCmd = 0;

		eMenuCmdIndex(int aCmd) {
			m_iCmd = aCmd;
		}

		public int GetCmd() {
			return m_iCmd;
		}
	}

	/**
	 * GetCmd gives the slot in DVRCommandNames and DVRCommandsList. DVR_Dvr is 6, the F_DVR entry
	 * that GetRemoteCommandsList copies to the front of the misc list.
	 */
	public enum eDVRCmdIndex {
		DVR_Rewind(0), DVR_SkipBack(1), DVR_Pause(2), DVR_Play(3), DVR_SkipFwd(4), DVR_FastFwd(5), DVR_Dvr(6), DVR_Qck_SKip(
				7), DVR_InstReplay(8);
		int m_iCmd = 0;

		eDVRCmdIndex(int aCmd) {
			m_iCmd = aCmd;
		}

		public int GetCmd() {
			return m_iCmd;
		}
	}

	/**
	 * GetCmd gives the slot in DPADCommandNames. DPAD_Exit (0) and DPAD_Exit1 (8) both name
	 * F_EXIT, and DPAD_ProgramGuide (16) names F_PROGUIDE.
	 */
	public enum eDPADCmdIndex {
		DPAD_Exit(0), DPAD_CursorLeft(1), DPAD_CursorRight(2), DPAD_Select(3), DPAD_PageUp(4), DPAD_CursorUp(5), DPAD_CursorDown(
				6), DPAD_PageDown(7), DPAD_Exit1(8), DPAD_LiveTV(9), DPAD_Record(10), DPAD_Info(11), DPAD_Red(12), DPAD_Green(
				13), DPAD_Yellow(14), DPAD_Blue(15), DPAD_ProgramGuide(16);
		int m_iCmd = 0;

		eDPADCmdIndex(int aCmd) {
			m_iCmd = aCmd;
		}

		public int GetCmd() {
			return m_iCmd;
		}
	}

	/**
	 * Slots in KeypadCommandNames: digits 1 to 9 sit at 0 to 8 and digit 0 at 9. Slot 10 holds
	 * F_DOT and has no constant here, which is why Keypad_Enter is 11.
	 */
	public enum eKeypadCmdIndex {
		Keypad_Digit1(0), Keypad_Digit2(1), Keypad_Digit3(2), Keypad_Digit4(3), Keypad_Digit5(4), Keypad_Digit6(5), Keypad_Digit7(
				6), Keypad_Digit8(7), Keypad_Digit9(8), Keypad_Digit0(9), Keypad_Enter(11);
		int m_iCmd = 0;

		eKeypadCmdIndex(int aCmd) {
			m_iCmd = aCmd;
		}

		public int GetCmd() {
			return m_iCmd;
		}
	}

	/**
	 * Fixed slots of the misc list, matching MiscCommandNames. MaxFixedCommands (11) equals the
	 * number of fixed names and bounds the null-slot cleanup in GetRemoteCommandsList.
	 */
	public enum eMiscCmdIndex {
		Menu(0), LastChannel(1), Power(2), Digital(3), BS(4), CS(5), InputToggle(6), Stop(7), digit10(8), digit11(9), digit12(
				10), MaxFixedCommands(11);
		int m_iCmd = 0;

		eMiscCmdIndex(int aCmd) {
			m_iCmd = aCmd;
		}

		public int GetCmd() {
			return m_iCmd;
		}
	}

	// ******Enum definition for Channel change commands****//

	public enum teChannelChangeCmds {
		E_SE_Channel_Up, E_SE_Channel_Down, E_SE_Channel_Last, E_SE_Explicit
	};

	/**
	 * SetPlayerMode sends eNormal as 1 and eAudio as 0. GetPlayerMode maps those codes back and
	 * treats any unknown code as eNormal.
	 */
	enum tePlayerMode {
		eAudio, eNormal
	};

	/**
	 * SetDisplayMode sends eAutoMode as 0, eLetterBox as 2, and both eStandard and ePillarBox as
	 * 1.
	 */
	public enum teDisplayMode {
		eStandard, ePillarBox, eLetterBox, eAutoMode
	};

	/**
	 * Name tables built by EngineInitialize from the matching name arrays. Each entry pairs a slot
	 * index with a function name, and the Is*Command lookups scan them in index order.
	 */
	static RemoteCmdName[] MenuCommandsList;
	static RemoteCmdName[] DVRCommandsList;
	static RemoteCmdName[] DPADCommandsList;
	static RemoteCmdName[] KeypadCommandsList;
	static RemoteCmdName[] MiscCommandsList;

	/**
	 * Menu and last-channel commands taken from the fixed misc slots by GetRemoteCommandsList.
	 * EngineInitialize resets both to null, so the getters return null until a list has been
	 * fetched.
	 */
	tsRemoteCmd m_MenuCommand;
	tsRemoteCmd m_LastChannel;

	/**
	 * Each Noof* count must not exceed the length of its name array, because EngineInitialize
	 * reads the array up to the count. GetRemoteCommandsList also sizes the output vectors with
	 * these counts.
	 */
	static int NoofMenuCommands = 3;
	static String[] MenuCommandNames = { "F_LIVETV", "F_INFO", "F_RECORD" };

	static int NoofDVRCommands = 9;
	static String[] DVRCommandNames = { "F_REWIND", "F_SKIPBACK", "F_PAUSE", "F_PLAY", "F_SKIPFWD", "F_FFWD", "F_DVR",
			"F_QUICKSKIP", "F_INSTREPLAY" };

	static int NoofDPADCommands = 17;
	/**
	 * F_EXIT appears at slots 0 and 8. F_LIVETV, F_RECORD and F_INFO also occur among the menu
	 * names, so a command with one of those names can fill both a menu slot and a DPAD slot.
	 */
	static String[] DPADCommandNames = { "F_EXIT", "F_CURSOR_LEFT", "F_CURSOR_RIGHT", "F_SELECT", "F_PGUP",
			"F_CURSOR_UP", "F_CURSOR_DOWN", "F_PGDOWN", "F_EXIT", "F_LIVETV", "F_RECORD", "F_INFO", "F_RED",
			"F_GREEN", "F_YELLOW", "F_BLUE", "F_PROGUIDE" };

	static int NoofKeypadCommands = 12;
	static String[] KeypadCommandNames = { "F_DIGIT_1", "F_DIGIT_2", "F_DIGIT_3", "F_DIGIT_4", "F_DIGIT_5",
			"F_DIGIT_6", "F_DIGIT_7", "F_DIGIT_8", "F_DIGIT_9", "F_DIGIT_0", "F_DOT", "F_ENTER" };

	static int NoofMiscCommands = 11;
	static String[] MiscCommandNames = { "F_MENU", "F_LASTCH", "F_POWER", "F_DIGITAL", "F_BS", "F_CS", "F_INPUT_TOGGLE",
			"F_STOP", "F_DIG_10", "F_DIG_11", "F_DIG_12" };

	/**
	 * Shared instance, created lazily by GetPlayerEngineInstance and cleared by
	 * EngineUninitialize.
	 */
	private static PlayerEngine m_Instance = null;
	/**
	 * Bound after the first EngineInitialize. ChangeChannel, MuteDevice, GetMuteState,
	 * GetVolumeLevel and StopAudioPlayerThread all dereference it, so they need an instance
	 * obtained through GetPlayerEngineInstance.
	 */
	private static AudioPlayer m_AudioPlayer = null;
	public static final int ASPECT_16 = 16;
	public static final int ASPECT_9 = 9;
	public static final int ASPECT_3 = 3;
	public static final int ASPECT_4 = 4;

	/**
	 * Widths in pixels. The heights below use a 3:4 ratio: VGA 480, QVGA 240, TVGA 192, and HVGA
	 * 240 because it is computed from QVGA_WIDTH.
	 */
	public static final int HVGA_WIDTH = 640;
	public static final int VGA_WIDTH = 640;
	public static final int QVGA_WIDTH = 320;
	public static final int TVGA_WIDTH = 256;

	public static final int HVGA_HEIGHT = QVGA_WIDTH * 3 / ASPECT_4;
	public static final int VGA_HEIGHT = VGA_WIDTH * 3 / ASPECT_4;
	public static final int QVGA_HEIGHT = QVGA_WIDTH * 3 / ASPECT_4;
	public static final int TVGA_HEIGHT = TVGA_WIDTH * 3 / ASPECT_4;
	
	/**
	 * Screen height used for quality and encryption decisions, each compared against 480. This
	 * default applies until SetDeviceHeight is called.
	 */
	private int m_DeviceHeight = 480;
	
	public static final String KSE_CONFIG_SET_RES_CONTENT = "content";

	/******* Encoder types *****************/

	static public final int SE_SBIL_ENCODE_TYPE_AUTO = 0;
	static public final int SE_SBIL_ENCODE_TYPE_MANUAL = 1;
	static public final int SE_SBIL_ENCODE_TYPE_SEMI = 2;

	/******* Video Streaming Properties *******/
	static public final int SE_SBIL_STREAM_VIDEO_WMV = 0x0;
	static public final int SE_SBIL_STREAM_VIDEO_H264 = 0x1;
	static public final int SE_SBIL_STREAM_VIDEO_AUTO = 0x2;
	/******* Audio Streaming Properties *******/
	static public final int SE_SBIL_STREAM_AUDIO_WMA = 0x0;
	static public final int SE_SBIL_STREAM_AUDIO_AAC = 0x1;
	static public final int SE_SBIL_STREAM_AUDIO_AUTO = 0x2;

	/**
	 * Resolution codes, not pixel counts. ComputeVideoResolution stores them in m_iLANResolution
	 * and m_iWANResolution.
	 */
	static public final int SE_SBIL_VIDEO_320x240 = 1;
	static public final int SE_SBIL_VIDEO_640x480 = 5;
	static public final int SE_SBIL_VIDEO_640x240 = 6;
	static public final int SE_SBIL_VIDEO_256x192 = 11;

	static public final int SE_SBIL_AUDIO_TYPE_STEREO = 0;
	static public final int SE_SBIL_AUDIO_TYPE_LEFT = 1;
	static public final int SE_SBIL_AUDIO_TYPE_RIGHT = 2;
	static public final int SE_SBIL_AUDIO_TYPE_MONO = 3;
	static public final int SE_SBIL_AUDIO_TYPE_MONO_LEFT = 4;
	static public final int SE_SBIL_AUDIO_TYPE_MONO_RIGHT = 5;

	/**** Classic Slingboxes ******/
	static public final int SE_SBIL_PRODUCT_ID_INVALID = -1; // 0xffffffff;
	/**
	 * Product IDs as returned by GetConnectedBoxProductID. IsInbandUI treats ROSE (14) and 922 (9)
	 * specially.
	 */
	static public final int SE_SBIL_PRODUCT_ID_CLASSIC = 0;
	static public final int SE_SBIL_PRODUCT_ID_PRO = 1;
	static public final int SE_SBIL_PRODUCT_ID_1_5 = 2;
	static public final int SE_SBIL_PRODUCT_ID_AV = 3;
	static public final int SE_SBIL_PRODUCT_ID_TUNER = 4;
	static public final int SE_SBIL_PRODUCT_ID_1_6 = 5;
	static public final int SE_SBIL_PRODUCT_ID_SMODEM = 6;
	public static final int SE_SBIL_PRODUCT_ID_SOLO = 7;
	static public final int SE_SBIL_PRODUCT_ID_PROHD = 8;
	static public final int SE_SBIL_PRODUCT_ID_922 = 9;
	public static final int SE_SBIL_PRODUCT_ID_SOLOHD = 10;
	public static final int SBIL_PRODUCT_ID_MORPHEUS = 11;
	public static final int SBIL_PRODUCT_ID_ESLING = 12;
	public static final int SBIL_PRODUCT_ID_IRIS = 13;

	static public final int SE_SBIL_PRODUCT_ID_ROSE = 14;

	/**** Inputs Supported *****/
	public static final int SE_SBIL_INPUT_NA = 0x0;
	public static final int SE_SBIL_INPUT_COAXIAL = 0x1;
	public static final int SE_SBIL_INPUT_COMPOSITE = 0x2;
	public static final int SE_SBIL_INPUT_SVIDEO = 0x3;
	public static final int SE_SBIL_INPUT_COMPONENT = 0x4;
	public static final int SE_SBIL_INPUT_TV1 = 0x5;
	public static final int SE_SBIL_INPUT_TV2 = 0x6;
	public static final int SE_SBIL_INPUT_TV3 = 0x7;

	/**** Device Types supported ****/
	public static final int SE_SBIL_INPUT_DEV_UNCONFIGURED = 0;
	public static final int SE_SBIL_INPUT_DEV_OTHER = 1;
	public static final int SE_SBIL_INPUT_DEV_SATELLITE = 2;
	public static final int SE_SBIL_INPUT_DEV_VCR = 3;
	public static final int SE_SBIL_INPUT_DEV_PVR = 4;
	public static final int SE_SBIL_INPUT_DEV_DVDP = 5;
	public static final int SE_SBIL_INPUT_DEV_DVDR = 6;
	public static final int SE_SBIL_INPUT_DEV_CD = 7;
	public static final int SE_SBIL_INPUT_DEV_CABLE_BOX = 8;

	/**** Complex Channels selection mode for TV input ******/
	public static final int SE_SBIL_INPUT_DEV_ANALOG_ANT = 0x15;
	/**
	 * Tuner device types read by IsDotSupported. The digital and analog-plus-digital codes 0x16 to
	 * 0x19 count as supporting DOT; analog antenna 0x15 and basic cable 0x14 do not.
	 */
	public static final int SE_SBIL_INPUT_DEV_DIGITAL_ANT = 0x16;
	public static final int SE_SBIL_INPUT_DEV_DIGITAL_CABLE = 0x17;
	public static final int SE_SBIL_INPUT_DEV_BASIC_CABLE = 0x14;
	public static final int SE_SBIL_INPUT_DEV_ANALOG_DIGITAL_ANT = 0x18;
	public static final int SE_SBIL_INPUT_DEV_ANALOG_DIGITAL_CABLE = 0x19;

	/**************** LAN Streaming Settings ******************/
	private int m_iLANResolution = 0;
	/**
	 * Resolution codes chosen by the last ComputeVideoResolution or ComputeVideoResolutionForDRA
	 * call. Both stay 0 until one of those runs.
	 */
	private int m_iWANResolution = 0;

	// Streaming Video Bit Rate values
	private int m_VideoBitRate;
	/**
	 * These values are cached by SetClientCaps only when bSetValue is true, and the no-argument
	 * SetClientCaps resends them. All are 0 until first cached.
	 */
	private int m_AudioBitRate;
	private int m_VideoFPS;
	private int m_WANVideoFPS;

	/**
	 * Quality level set by the compute methods: 0 only for mode 0 on a screen at least 480 tall, 2
	 * for mode 2, otherwise 1.
	 */
	private int mVideoQuality = 1;

	/**
	 * Last value passed to SetVideoOffset, returned by GetVideoOffset.
	 */
	private int mVideoOffset = 0;

	// Encoder Properties
	public static int EncodeModeMask = 0x00000001;
	/**
	 * Bits for the aFlags argument of SetEncodeParams, combined with OR. For example,
	 * EncodeVideoResMask | EncodeVideoBitRateMask is 0x12, and EncodeAllMask sets every bit.
	 */
	public static int EncodeVideoResMask = 0x00000002;
	public static int EncodeVideoResWAN = 0x00000004;
	public static int EncodeAudioBitRateMask = 0x00000008;
	public static int EncodeVideoBitRateMask = 0x00000010;
	public static int EncodeIFrameIntMask = 0x00000020;
	public static int EncodeFrameRateMask = 0x00000080;
	public static int EncodeAudioTypeMask = 0x00000100;
	public static int EncodeVideoCodecMask = 0x00000200;
	public static int EncodeAudioCodecMask = 0x00000400;
	public static int EncodeAudioOnlyMask = 0x00000800;
	public static int EncodeAllMask = ~0;

	/**
	 * Decided by SetEncryption and sent to native code there; it stays true until that method
	 * runs.
	 */
	private boolean mbEncryption = true;

	// Country codes for SB

	public static final int k_CiUnKnown = 0;
	/**
	 * Country codes run consecutively from 0 to 45, and k_CiMax is one past the last.
	 */
	public static final int k_CiUSA = 1;
	public static final int k_CiJapan = 2;
	public static final int k_CiMexico = 3;
	public static final int k_CiGreece = 4;
	public static final int k_CiFrance = 5;
	public static final int k_CiSpain = 6;
	public static final int k_CiCzechRepublic = 7;
	public static final int k_CiSlovakRepublic = 8;
	public static final int k_CiHungary = 9;
	public static final int k_CiRomania = 10;
	public static final int k_CiUnitedKingdom = 11;
	public static final int k_CiSweden = 12;
	public static final int k_CiPoland = 13;
	public static final int k_CiGermany = 14;
	public static final int k_CiRussia = 15;
	public static final int k_CiKoreaSouth = 16;
	public static final int k_CiChina = 17;
	public static final int k_CiIndia = 18;
	public static final int k_CiAustralia = 19;
	public static final int k_CiNetherlandsAntilles = 20;
	public static final int k_CiDenmark = 21;
	public static final int k_CiSingapore = 22;
	public static final int k_CiHongKongSAR = 23;
	public static final int k_CiBelgium = 24;
	public static final int k_CiSwitzerland = 25;
	public static final int k_CiItaly = 26;
	public static final int k_CiNetherlands = 27;
	public static final int k_CiCanada = 28;
	public static final int k_CiPuertoRico = 29;
	public static final int k_CiPhilippines = 30;
	public static final int k_CiTaiwan = 31;
	public static final int k_CiIsrael = 32;
	public static final int k_CiFinland = 33;
	public static final int k_CiAustria = 34;
	public static final int k_CiIreland = 35;
	public static final int k_CiNorway = 36;
	public static final int k_CiPortugal = 37;
	public static final int k_CiSlovenia = 38;
	public static final int k_CiArgentina = 39;
	public static final int k_CiBrazil = 40;
	public static final int k_CiLuxembourg = 41;
	public static final int k_CiUAE = 42;
	public static final int k_CiSouthAfrica = 43;
	public static final int k_CiIceland = 44;
	public static final int k_CiSaudiArabia = 45;
	public static final int k_CiMax = 46;
	
	/**
	 * Gate for SetLebowski3: while this is false, the native Lebowski3 switch is always turned
	 * off.
	 */
	private boolean m_bLeb3ConfigFlag = true;

	/**
	 * Builds the shared instance on first use and initializes it before binding the AudioPlayer,
	 * so EngineInitialize must not use m_AudioPlayer on that first pass. Later calls return the
	 * same object until EngineUninitialize clears it.
	 */
	public static PlayerEngine GetPlayerEngineInstance() {
		if (null == m_Instance) {
			m_Instance = new PlayerEngine();
			m_Instance.EngineInitialize();
			m_AudioPlayer = AudioPlayer.GetAudioPlayerInstance();
		}
		return m_Instance;
	}

	public void StopAudioPlayerThread() {
		m_AudioPlayer.StopAudioThread();
	}

	/**
	 * Does its work only while the native engine reports it is not initialized, so a second call
	 * does nothing; both paths return 0. Steps, in order: build the five name tables, clear the
	 * cached menu and last-channel commands, read the telephony device ID, set up PlayerEvents,
	 * start native code, then seed default preferences.
	 */
	public int EngineInitialize() {
		if (!IsEngineInitialized()) {

			// Initialise the remote command name lists.
			int i = 0;
			MenuCommandsList = new RemoteCmdName[NoofMenuCommands];
			DVRCommandsList = new RemoteCmdName[NoofDVRCommands];
			DPADCommandsList = new RemoteCmdName[NoofDPADCommands];
			KeypadCommandsList = new RemoteCmdName[NoofKeypadCommands];
			MiscCommandsList = new RemoteCmdName[NoofMiscCommands];
			// Each entry stores its own position as cmdIndex, so a table slot and its cmdIndex
			// always agree.
			for (i = 0; i < NoofMenuCommands; i++) {
				RemoteCmdName cmdName = new RemoteCmdName();
				cmdName.cmdIndex = i;
				cmdName.remoteCmdName = MenuCommandNames[i];
				MenuCommandsList[i] = cmdName;
			}
			for (i = 0; i < NoofDVRCommands; i++) {
				RemoteCmdName cmdName = new RemoteCmdName();
				cmdName.cmdIndex = i;
				cmdName.remoteCmdName = DVRCommandNames[i];
				DVRCommandsList[i] = cmdName;
			}
			for (i = 0; i < NoofDPADCommands; i++) {
				RemoteCmdName cmdName = new RemoteCmdName();
				cmdName.cmdIndex = i;
				cmdName.remoteCmdName = DPADCommandNames[i];
				DPADCommandsList[i] = cmdName;
			}
			for (i = 0; i < NoofKeypadCommands; i++) {
				RemoteCmdName cmdName = new RemoteCmdName();
				cmdName.cmdIndex = i;
				cmdName.remoteCmdName = KeypadCommandNames[i];
				KeypadCommandsList[i] = cmdName;
			}
			for (i = 0; i < NoofMiscCommands; i++) {
				RemoteCmdName cmdName = new RemoteCmdName();
				cmdName.cmdIndex = i;
				cmdName.remoteCmdName = MiscCommandNames[i];
				MiscCommandsList[i] = cmdName;
			}
			// Members to hold Menu and last channel object.
			m_MenuCommand = null;
			m_LastChannel = null;

			// The telephony device ID goes to JNIInitialize together with the product code and
			// version from the application config.
			TelephonyManager teleManager = (TelephonyManager) PlayerApp.GetInstance().getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String szDeviceID = teleManager.getDeviceId();
			PlayerEvents.Initialize();
			JNIInitialize(szDeviceID, PlayerApp.GetInstance().getConfigProductCode(), PlayerApp.GetInstance()
					.getConfigProductVersion());

			// Initialize the default settings.
			InitializeDefaultSettings();

			return 0;
		}
		return 0;
	}

	/**
	 * Seeds default preferences. Each key is read with a fallback and written only when the read
	 * yields -1, so values already stored survive; saveAll at the end persists the writes.
	 */
	private void InitializeDefaultSettings() {
		Log.e("PlayerEngine", "test InitializeDefaultSettings()");
		int val = 0;
		SBPreferenceStore mPreferenceStore = PlayerApp.GetInstance().GetPreferenceStore();
		int retval = mPreferenceStore.getIntegerValue("Launch Preference", val);
		Log.e("PlayerEngine", "test SBPreferenceStore.LAUNCH_PREFERENCE: " + retval);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("Launch Preference", 0);
		}

		val = 1;
		retval = mPreferenceStore.getIntegerValue("Show control bar on connection", val);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("Show control bar on connection", 1);
		}

		val = 1;
		retval = mPreferenceStore.getIntegerValue("Enable bitrate monitoring", val);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("Enable bitrate monitoring", 1);
		}

		val = 1;
		retval = mPreferenceStore.getIntegerValue("Channel up/down gesture setting", val);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("Channel up/down gesture setting", 1);
		}

		val = 1;
		retval = mPreferenceStore.getIntegerValue("RecentsGesture", val);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("RecentsGesture", 1);
		}

		val = 0;
		retval = mPreferenceStore.getIntegerValue("Auto send select", val);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("Auto send select", 0);
		}

		val = 1;
		retval = mPreferenceStore.getIntegerValue("Privacy Policy", val);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("Privacy Policy", 1);
		}

		// Reads the home channel and discards the result; no default is written for this key.
		mPreferenceStore.getStringValue("Home channel", null);

		val = 0;
		retval = mPreferenceStore.getIntegerValue("VideoQuality", val);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("VideoQuality", 0);
		}

		// LicenseCheck is seeded with -2, which differs from the -1 that triggers the write.
		// SetLicenseCheckFromConfig can later overwrite it from config.
		val = -2;
		retval = mPreferenceStore.getIntegerValue("LicenseCheck", val);
		if (-1 == retval)
		{
			mPreferenceStore.setIntegerValue("LicenseCheck", -2);
		}
		mPreferenceStore.saveAll();

	}

	/**
	 * Acts only while the native engine is initialized. It marks app initialization incomplete,
	 * shuts down native code, and drops the shared instance so that GetPlayerEngineInstance
	 * rebuilds and reinitializes it.
	 */
	public void EngineUninitialize() {
		if (IsEngineInitialized()) {
			
			PlayerApp.SetInitializedCompleted(false);
			JNIUninitialize();
			m_Instance = null;
		}
	}

	/**
	 * The answer comes from native state, not from any Java field, so it also gates
	 * EngineInitialize and EngineUninitialize.
	 */
	public boolean IsEngineInitialized() {
		return JNIIsInitialized();
	}

	public void ReinitializeConfig() {
		JNIReinitConfig();
	}

	public int GetAudioVideoControls() {
		return JNIGetAudioVideoControls();
	}

	public void SetDeviceHeight(int aHeight) {
		m_DeviceHeight = aHeight;
	}
	
	/**
	 * Encryption starts on and turns off for screens under 480 pixels tall; a per-model config
	 * entry then overrides both cases. The key is encryption- plus the lowercased model with
	 * spaces removed, so a model named Ab Cd gives encryption-abcd. Zero disables, any other
	 * integer enables, and a non-numeric value makes parseInt throw NumberFormatException.
	 */
	public void SetEncryption() {
		String szDeviceName = android.os.Build.MODEL;
		szDeviceName = szDeviceName.toLowerCase().replace(" ", "");
		String szEncryptionStr = STREAMING_ENCRYPTION_ON + szDeviceName;
		
		mbEncryption = true;
		// Relies on SetDeviceHeight having run first; with the default height of 480, encryption
		// stays on at this step.
		if(m_DeviceHeight < 480)
			mbEncryption = false;
		
		String szEncryption = GetConfigParam(ANDROID_STREAMING_SET_NAME, szEncryptionStr,
				KSE_CONFIG_SET_RES_CONTENT);
		
		if (null != szEncryption) {
			int nEncryptionVal = Integer.parseInt(szEncryption);
			mbEncryption = (0 == nEncryptionVal) ? false : true;
		}
		
		JNISetEncryption(mbEncryption);
	}

	public int SacLogin(String szContext, String szPolicyCode, String szUserName, String szPassword) {
		return JNISacLogin(szContext, szPolicyCode, szUserName, szPassword);
	}

	public void SacLogout() {
		JNISacLogout();
	}

	public int GetNumBoxes() {
		return JNIGetNumBoxes();
	}

	public int GetBoxAt(int nBoxIndex, SBoxInfo aBoxInfo) {
		return aBoxInfo.GetBoxAt(nBoxIndex);
	}

	public int DiscoverSlingBoxes() {
		return JNIDiscoverSlingBoxes();
	}

	/**
	 * Appends one SBoxInfo per native box without clearing the list first, so calling it twice on
	 * the same list duplicates entries. Returns 0 whatever the box count, including zero boxes.
	 */
	public int GetBoxDirectory(ArrayList<SBoxInfo> aBoxDirectory) {

		int numBoxes = JNIGetNumBoxes();
		for (int i = 0; i < numBoxes; i++) {
			SBoxInfo lInfo = new SBoxInfo();
			lInfo.GetBoxAt(i);
			aBoxDirectory.add(lInfo);
		}
		return 0;
	}

	/**
	 * Unpacks the box fields into separate native arguments and sends the update type as its
	 * number, so EEdit goes out as 1.
	 */
	public int UpdateBox(int boxIndex, SBoxInfo aBoxInfo, ESACUpdateType aUpdateType) {
		return JNIUpdateBox(boxIndex, aUpdateType.GetValue(), aBoxInfo.ucaID, aBoxInfo.szBoxName, aBoxInfo.ucaPasswd,
				aBoxInfo.szIPAddr, aBoxInfo.wPort, aBoxInfo.wSUDPPort, aBoxInfo.bLookUpByID, aBoxInfo.bIsAdmin,
				aBoxInfo.dwProductID, aBoxInfo.dwMemSBID);
	}

	/**
	 * aFlags tells native code which SEncoderInfo fields to apply; build it from the Encode*Mask
	 * bits.
	 */
	public int SetEncodeParams(SEncoderInfo aEncoderInfo, int aFlags) {
		return JNISetEncodeParams(aEncoderInfo.videoRsolution, aEncoderInfo.wanVideoResolution,
				aEncoderInfo.IFrameInterval, aEncoderInfo.audioBitRate, aEncoderInfo.videoBitRate,
				aEncoderInfo.encoderMode, aEncoderInfo.audioCodec, aEncoderInfo.videoCodec, aEncoderInfo.videoFPS,
				aEncoderInfo.audioChannelType, aEncoderInfo.audioOnly, aFlags);
	}
	
	/**
	 * Works like the two-argument form, except that the inband property is sent to native code
	 * first.
	 */
	public int SetEncodeParams(SEncoderInfo aEncoderInfo, int aFlags, boolean aUseInband) {
		JNISetInbandProperty(aUseInband);
		return JNISetEncodeParams(aEncoderInfo.videoRsolution, aEncoderInfo.wanVideoResolution,
				aEncoderInfo.IFrameInterval, aEncoderInfo.audioBitRate, aEncoderInfo.videoBitRate,
				aEncoderInfo.encoderMode, aEncoderInfo.audioCodec, aEncoderInfo.videoCodec, aEncoderInfo.videoFPS,
				aEncoderInfo.audioChannelType, aEncoderInfo.audioOnly, aFlags);
	}

	public int GetEncodeParams(SEncoderInfo sEncoderInfo) {

		return JNIGetEncodeParams(sEncoderInfo);
	}

	public void EnableStatsreporting(boolean bEnableStats) {
		JNIEnableStatsReporting(bEnableStats);
	}

	/**
	 * aStartFlags takes the SE_FLAG_START_* bits. The box fields are passed to native code as
	 * separate arguments, as in UpdateBox.
	 */
	public int Start(int aStartFlags, int aIndex, String szRemoteDBPath, SBoxInfo aBoxInfo) {
		return JNIStart(aStartFlags, aIndex, szRemoteDBPath, aBoxInfo.ucaID, aBoxInfo.szBoxName, aBoxInfo.ucaPasswd,
				aBoxInfo.szIPAddr, aBoxInfo.wPort, aBoxInfo.wSUDPPort, aBoxInfo.bLookUpByID, aBoxInfo.bIsAdmin,
				aBoxInfo.dwProductID, aBoxInfo.dwMemSBID);
	}

	public int Stop(boolean aForce) {
		return JNIStop(aForce);
	}

	public int StopStream(boolean aForce) {
		return JNIStopStream(aForce);
	}

	/**
	 * Translates native codes: 1 TCP, 2 SUDP, 3 SNATT, 4 RELAY, anything else UNKNOWNCONNECTION.
	 * The case for 4 runs on into default, which only breaks, so the result stays RELAY.
	 */
	public teConnType GetConnectionType() {
		teConnType connType = teConnType.UNKNOWNCONNECTION;

		int conType = JNIGetConnectionType();
		switch (conType) {
		case 1:
			connType = teConnType.TCP;
			break;
		case 2:
			connType = teConnType.SUDP;
			break;
		case 3:
			connType = teConnType.SNATT;
			break;
		case 4:
			connType = teConnType.RELAY;
		default:
			break;
		}
		return connType;
	}

	/**
	 * Asks for the input's details through one-element out arrays and checks only deviceType[0];
	 * the tuner flag and input type are fetched but not consulted. Example: a digital cable input
	 * (0x17) gives true, basic cable (0x14) gives false.
	 */
	public boolean IsDotSupported(int aIndex) {
		// If the current DOT is mapped to one of tuner then DOT is supported,
		// else its not supported
		boolean dotSupported = false;
		boolean[] isTuner = new boolean[1];
		int[] inputType = new int[1];
		int[] deviceType = new int[1];
		GetVideoInputNameAtIndex(aIndex, isTuner, inputType, deviceType);
		switch (deviceType[0]) {
		case SE_SBIL_INPUT_DEV_DIGITAL_ANT:
		case SE_SBIL_INPUT_DEV_DIGITAL_CABLE:
		case SE_SBIL_INPUT_DEV_ANALOG_DIGITAL_ANT:
		case SE_SBIL_INPUT_DEV_ANALOG_DIGITAL_CABLE:
			dotSupported = true;
			break;
		default:
			dotSupported = false;

		}
		return dotSupported;
	}

	public int GetHLSLeboProfile() {
		return JNIGetHLSLeboProfile();
	}

	public int StartBitRateMonitoring(int a_mMinBitrate, int a_mInterval) {
		return JNIStartBitRateMonitoring(a_mMinBitrate, a_mInterval);
	}

	public int StopBitRateMonitoring() {
		return JNIStopBitRateMonitoring();
	}

	public boolean IsVideoInputConfigured(int aIndex) {
		return JNIIsVideoInputConfigured(aIndex);
	}

	public boolean IsTuner() {
		return JNIIsTuner();
	}

	/**
	 * Unlike the indexed overload, this asks native code directly and takes no input index.
	 */
	public boolean IsDotSupported() {
		return JNIIsDotSupported();
	}

	public boolean IsStreaming() {
		return JNIIsStreaming();
	}

	public boolean IsLoggedIn() {
		return JNIIsLoggedIn();
	}

	public boolean IsDiscoveryComplete() {
		return JNIIsDiscoveryComplete();
	}

	public boolean IsVideoModesSupported() {
		return JNIIsVideoModesSupported();
	}

	public boolean IsAutoModeSupported() {
		return JNIIsAutoModeSupported();
	}

	/**
	 * Bit-valued channel kinds. GetTunerChannelType matches exact values only.
	 */
	enum SB_TunerChannelType {
		E_SE_Tuner_Channel_Unknown(0x0000),

		/**
		 * A generic analog channel
		 */
		E_SE_Tuner_Channel_Analog_Generic(0x0001),

		/**
		 * A digtial channel with ATSC modulation
		 */
		E_SE_Tuner_Channel_Digital_ATSC(0x0002),

		/**
		 * A digtial channel with QAM modulation
		 */
		E_SE_Tuner_Channel_Digital_QAM(0x0004),

		/**
		 * A digtial channel with DVB-T modulation
		 */
		E_SE_Tuner_Channel_Digital_DVB_T(0x0008);

		private final int channeltype;

		SB_TunerChannelType(int val) {
			this.channeltype = val;
		}

		public int GetChannelType() {
			return channeltype;
		}
	};

	/**
	 * Maps the native code by exact match: 0, 1, 2, 4 and 8 select the listed kinds. Anything else
	 * becomes Unknown, including a combined 3 (analog plus ATSC bits).
	 */
	public SB_TunerChannelType GetTunerChannelType() {
		SB_TunerChannelType tunerChannelType = SB_TunerChannelType.E_SE_Tuner_Channel_Unknown;
		int channelType = JNIGetTunerChannelType();

		switch (channelType) {
		case 0:
			tunerChannelType = SB_TunerChannelType.E_SE_Tuner_Channel_Unknown;
			break;
		case 1:
			tunerChannelType = SB_TunerChannelType.E_SE_Tuner_Channel_Analog_Generic;
			break;
		case 2:
			tunerChannelType = SB_TunerChannelType.E_SE_Tuner_Channel_Digital_ATSC;
			break;
		case 4:
			tunerChannelType = SB_TunerChannelType.E_SE_Tuner_Channel_Digital_QAM;
			break;
		case 8:
			tunerChannelType = SB_TunerChannelType.E_SE_Tuner_Channel_Digital_DVB_T;
			break;
		default:
			tunerChannelType = SB_TunerChannelType.E_SE_Tuner_Channel_Unknown;
		}

		return tunerChannelType;
	}

	public int SetOutCome(int nOutCome) {
		return JNISetOutCome(nOutCome);
	}

	public int GetSDKError(int nError) {
		return JNIGetSDKError(nError);
	}

	public int GetChannelNumber(String szChannelNumber) {
		return JNIGetChannelNumber(szChannelNumber);
	}

	/**
	 * The three arrays are out-parameters. IsDotSupported passes one-element arrays and reads
	 * index 0 after the call.
	 */
	public String GetVideoInputNameAtIndex(int aIndex, boolean[] a_bTuner, int[] a_IpType, int[] a_DwType) {
		return JNIGetVideoInputNameAtIndex(aIndex, a_bTuner, a_IpType, a_DwType);
	}

	public int GetTotalVideoInputs() {
		return JNIGetTotalVideoInputs();
	}

	public int ChangeVideoInput(int a_Index) {
		return JNIChangeVideoInput(a_Index);
	}

	public int GetCurrentVideoInput() {
		return JNIGetCurrentVideoInputIndex();
	}
	
	public void SetStartupIRs (String a_szHomeChannel, boolean a_bSelect)
	{
		JNISetStartupIRs(a_szHomeChannel,a_bSelect);
	}

	public void SendGuideIRCommand(boolean a_bSelect, String a_ChannelNumber) {
		JNISendGuideIRCommand(a_bSelect, a_ChannelNumber);
	}

	public void SendDVRIRCommand(boolean a_bSelect) {
		JNISendDVRIRCommand(a_bSelect);
	}

	/**
	 * Only eNormal maps to 1; every other mode, eAudio included, is sent as 0.
	 */
	public int SetPlayerMode(tePlayerMode a_PlayerMode, boolean a_bMediaFlush) {
		int playerMode = 0;
		if (tePlayerMode.eNormal == a_PlayerMode)
			playerMode = 1;
		return JNISetPlayerMode(playerMode, a_bMediaFlush);
	}

	/**
	 * Unknown native codes leave the eNormal default in place.
	 */
	public tePlayerMode GetPlayerMode() {
		int playerModeInt = JNIGetPlayerMode();
		tePlayerMode playerMode = tePlayerMode.eNormal;

		switch (playerModeInt) {
		case 0:
			playerMode = tePlayerMode.eAudio;
			break;
		case 1:
			playerMode = tePlayerMode.eNormal;
			break;
		default:
			break;
		}

		return playerMode;
	}

	/**
	 * Standard and pillar box share code 1, letter box is 2 and auto is 0. a_bApply is passed
	 * through unchanged.
	 */
	public int SetDisplayMode(teDisplayMode aDisplayMode, boolean a_bApply) {
		int displayMode = 0;

		switch (aDisplayMode) {
		case eStandard:
			displayMode = 1;
			break;
		case ePillarBox:
			displayMode = 1;
			break;
		case eLetterBox:
			displayMode = 2;
			break;
		case eAutoMode:
			displayMode = 0;
			break;
		default:
			break;

		}

		return JNISetDisplayMode(displayMode, a_bApply);
	}

	/**
	 * Up, down and last map to 0, 1 and 2. Any other command, E_SE_Explicit included, is sent as
	 * -1 together with a_szChannelNumber.
	 */
	public int ChangeChannel(teChannelChangeCmds a_ChannelCommand, String a_szChannelNumber) {
		int channelCommand = 0;
		switch (a_ChannelCommand) {
		case E_SE_Channel_Up:
			channelCommand = 0;
			break;
		case E_SE_Channel_Down:
			channelCommand = 1;
			break;
		case E_SE_Channel_Last:
			channelCommand = 2;
			break;
		default:
			channelCommand = -1;
			break;

		}

		// The audio flush that follows runs whatever the native call returns. It needs
		// m_AudioPlayer, which is bound by GetPlayerEngineInstance.
		int retval = JNIChangeChannel(channelCommand, a_szChannelNumber);

		// Flush the audio buffered before the channel change.
		m_AudioPlayer.Flush();

		return retval;

	}

	public int GetRemoteCommandbyFuncName(String a_funcName, tsRemoteCmd a_remoteCmd) {
		return JNIGetRemoteCommandByFuncName(a_funcName, a_remoteCmd);
	}

	public int GetRemoteCommandbyShortCut(String a_szShortCut, int shortCutLen, tsRemoteCmd a_remoteCmd) {
		return JNIGetRemoteCommandByShortcut(a_szShortCut, shortCutLen, a_remoteCmd);
	}

	public int GetRemoteCommandsCount() {
		return JNIGetRemoteCommandCount();
	}
	
	public int GetRemoteLayoutCount() {
		return JNIGetRemoteLayoutCount();
	}
	
	public int GetLayoutSkinControlCount(int iLayoutIndex) {
		return JNIGetLayoutSkinControlCount(iLayoutIndex);
	}
	
	public SBAssetInfo GetLayoutSkinBackGround(int iLayoutIndex) {
		return JNIGetLayoutSkinBackGround(iLayoutIndex);
	}

	public int GetRemoteCommands(int a_NumCommands, int a_StartIndex, tsRemoteCmd[] a_remoteCmds) {
		return JNIGetRemoteCommands(a_NumCommands, a_StartIndex, a_remoteCmds);
	}

	public tsRemoteCmd GetRemoteMenuCommand() {
		return m_MenuCommand;
	}

	public tsRemoteCmd GetRemoteLastChannel() {
		return m_LastChannel;
	}

	/**
	 * Sends by function name. For a command with several semicolon-separated names, the whole
	 * string is passed as-is.
	 */
	public int SendRemoteCommand(tsRemoteCmd a_RemoteCommand) {
		return JNISendRemoteCommandByFunction(a_RemoteCommand.szFunctionName);
	}

	/**
	 * Sends a raw IR code byte, which is how fireGuide_DpadCommand uses getIRCode.
	 */
	public int SendRemoteCommand(byte a_Code) {
		return JNISendRemoteCommandByCode(a_Code);
	}

	/**
	 * Finds the guide and cursor-right commands in allCommands, then sends guide once and
	 * cursor-right rightCursorCount times; a count of zero or less sends only guide. If guide is
	 * not found nothing is sent. allCommands must already have been filled by
	 * GetRemoteCommandsList.
	 */
	public void fireGuide_DpadCommand(int rightCursorCount) {
		tsRemoteCmd guideCommand = null;
		tsRemoteCmd cursorRightCommand = null;
		// The scan stops early once both commands are found.
		for (int i = 0; i < allCommands.length && (guideCommand == null || cursorRightCommand == null); i++) {
			if (guideCommand == null) {
				int pgmGuide = eDPADCmdIndex.DPAD_ProgramGuide.GetCmd();
				if (CompareAllFunctionNames(allCommands[i].szFunctionName, DPADCommandsList[pgmGuide].remoteCmdName)) {
					guideCommand = allCommands[i];
					continue;// guide command found, look for cursor right in the next commands
				}
			}
			if (cursorRightCommand == null) {
				int pgmCursorRight = eDPADCmdIndex.DPAD_CursorRight.GetCmd();
				if (CompareAllFunctionNames(allCommands[i].szFunctionName,
						DPADCommandsList[pgmCursorRight].remoteCmdName)) {
					cursorRightCommand = allCommands[i];
				}
			}

		}
		if (guideCommand == null)
			SBLogger.LOGString("PlayerEngine", "guideCommand is null");
		else {
			SendRemoteCommand(guideCommand.getIRCode());

			if (cursorRightCommand == null)
				SBLogger.LOGString("PlayerEngine", "cursorRightCommand is null");
			else {
				for (int i = 0; i < rightCursorCount; i++)
					SendRemoteCommand(cursorRightCommand.getIRCode());
			}
		}

	}

	public short[] GetConnectedBoxFinderId() {
		return JNIGetConnectedBoxFinderId();
	}

	public int GetEPGParams(int a_dwMemSBID, boolean[] a_IsEPGEnabled, boolean[] a_IsFavSupport, StringBuffer a_LineupId, boolean[] a_IsEPGCountry) {
		return JNIGetEPGParams(a_dwMemSBID, a_IsEPGEnabled, a_IsFavSupport, a_LineupId, a_IsEPGCountry);
	}

	public boolean GetChannelList(int aChannelType, String finderID, String lineUpId, int videoInputType) {
		return JNIGetChannelList(aChannelType, finderID, lineUpId, videoInputType);
	}

	public int UpdateFavorites(String[] aAddListArray, int aAddListSize, String[] aRemoveListArray, int aRemoveListSize) {
		return JNIUpdateFavorites(aAddListArray, aAddListSize, aRemoveListArray, aRemoveListSize);
	}

	/**
	 * Splits szFunctionNameslist on semicolons and compares each part case-insensitively, so
	 * "F_EXIT;f_select" matches "F_SELECT". Either argument being null gives false.
	 */
	boolean CompareAllFunctionNames(String szFunctionNameslist, String szCompareWith) {
		if (null == szFunctionNameslist || null == szCompareWith)
			return false;
		String[] szFuncsArray = szFunctionNameslist.split(";");
		if (null != szFuncsArray) {
			for (int ii = 0; ii < szFuncsArray.length; ii++) {
				if (szCompareWith.equalsIgnoreCase(szFuncsArray[ii]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first menu slot whose name appears among the command's function names, or -1
	 * when none does.
	 */
	private int IsMenuCommand(tsRemoteCmd a_RemoteCommand) {
		int commandIndex = -1;
		for (int command = 0; command < NoofMenuCommands; command++) {
			if (CompareAllFunctionNames(a_RemoteCommand.szFunctionName, MenuCommandsList[command].remoteCmdName)) {
				commandIndex = command;
				break;
			}
		}
		return commandIndex;
	}

	/**
	 * Same scan over the DVR names; a command named F_DVR returns 6.
	 */
	private int IsDVRCommand(tsRemoteCmd a_RemoteCommand) {
		int commandIndex = -1;
		for (int command = 0; command < NoofDVRCommands; command++) {
			if (CompareAllFunctionNames(a_RemoteCommand.szFunctionName, DVRCommandsList[command].remoteCmdName)) {
				commandIndex = command;
				break;
			}
		}
		return commandIndex;
	}

	/**
	 * Same scan over the keypad names; for example, F_ENTER returns 11.
	 */
	private int IsKeypadCommand(tsRemoteCmd a_RemoteCommand) {
		int commandIndex = -1;
		for (int command = 0; command < NoofKeypadCommands; command++) {
			if (CompareAllFunctionNames(a_RemoteCommand.szFunctionName, KeypadCommandsList[command].remoteCmdName)) {
				commandIndex = command;
				break;
			}
		}
		return commandIndex;
	}

	/**
	 * Stops at the first hit, so a command named F_EXIT always gets slot 0 and never slot 8
	 * (DPAD_Exit1). GetRemoteCommandsList copies slot 0 into slot 8 afterwards.
	 */
	private int IsDPADCommand(tsRemoteCmd a_RemoteCommand) {
		int commandIndex = -1;
		for (int command = 0; command < NoofDPADCommands; command++) {
			if (CompareAllFunctionNames(a_RemoteCommand.szFunctionName, DPADCommandsList[command].remoteCmdName)) {
				commandIndex = command;
				break;
			}
		}
		return commandIndex;
	}

	/**
	 * Same scan over the misc names; -1 tells GetRemoteCommandsList that the command has no fixed
	 * misc slot.
	 */
	private int IsMiscCommand(tsRemoteCmd a_RemoteCommand) {
		int commandIndex = -1;
		for (int command = 0; command < NoofMiscCommands; command++) {
			if (CompareAllFunctionNames(a_RemoteCommand.szFunctionName, MiscCommandsList[command].remoteCmdName)) {
				commandIndex = command;
				break;
			}
		}
		return commandIndex;
	}

	/**
	 * True when any of the command's names is F_PROGUIDE, slot 16 of the DPAD table.
	 */
	public boolean IsCommandGuide(tsRemoteCmd a_RemoteCommand) {
		boolean ret = false;
		int pgmGuide = eDPADCmdIndex.DPAD_ProgramGuide.GetCmd();
		if (CompareAllFunctionNames(a_RemoteCommand.szFunctionName, DPADCommandsList[pgmGuide].remoteCmdName)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * True when any of the command's names is F_DVR, slot 6 of the DVR table.
	 */
	public boolean IsCommandDVR(tsRemoteCmd a_RemoteCommand) {
		boolean ret = false;
		int dvr = eDVRCmdIndex.DVR_Dvr.GetCmd();
		if (CompareAllFunctionNames(a_RemoteCommand.szFunctionName, DVRCommandsList[dvr].remoteCmdName)) {
			ret = true;
		}
		return ret;
	}

	/*
	 * Sorts the remote commands into the DVR, Keypad, Dpad and Misc lists.
	 */
	public int GetRemoteCommandsList(Vector<tsRemoteCmd> a_DVRList, Vector<tsRemoteCmd> a_KeypadList,
			Vector<tsRemoteCmd> a_DPadList, Vector<tsRemoteCmd> a_MiscList) {
		// Always returns 0; the results go into the four vectors and into allCommands.
		int retCode = 0;

		int index = 0;
		int totalCommands = GetRemoteCommandsCount();
		// Replaces allCommands with new empty objects that the native call then fills.
		// fireGuide_DpadCommand reads this array later.
		allCommands = new tsRemoteCmd[totalCommands];
		int commandNo = 0;
		int dvrCount = 0, dpadCount = 0, keypadCount = 0;

		for (int i = 0; i < totalCommands; i++) {
			allCommands[i] = new tsRemoteCmd();
		}

		// Call JNI to return the allcommands list.

		GetRemoteCommands(totalCommands, 0, allCommands);

		// Seperate out the members as per lists.
		a_DVRList.setSize(NoofDVRCommands);
		// setSize truncates or pads each vector with nulls to its fixed slot count, so set() can
		// place commands by slot index. The misc list starts with 11 slots and grows past them as
		// commands are appended.
		a_KeypadList.setSize(NoofKeypadCommands);
		a_DPadList.setSize(NoofDPADCommands);
		a_MiscList.setSize(NoofMiscCommands);

		// Every command is checked against all tables, so one command can fill slots in several
		// lists. fnCount counts how many of the DVR, keypad and DPAD tables matched.
		for (commandNo = 0; commandNo < totalCommands; commandNo++) {
			tsRemoteCmd curCommand = allCommands[commandNo];
			int fnCount = 0;

			index = IsDVRCommand(allCommands[commandNo]);
			if (index >= 0) {
				a_DVRList.set(index, curCommand);
				dvrCount++;
				fnCount++;
			}
			index = IsKeypadCommand(allCommands[commandNo]);
			if (index >= 0) {
				a_KeypadList.set(index, curCommand);
				keypadCount++;
				fnCount++;
			}
			index = IsDPADCommand(allCommands[commandNo]);
			if (index >= 0) {
				a_DPadList.set(index, curCommand);
				dpadCount++;
				fnCount++;
			}
			index = IsMiscCommand(allCommands[commandNo]);
			if (index >= 0) {
				a_MiscList.set(index, curCommand);// Can not add to misc list
													// as the indices are in
													// adding order
			} else {
				// Append commands that have function names not covered by
				// the lists above, except Guide and DVR.
				String fnStr[] = allCommands[commandNo].szFunctionName.split(";");
				// Example: "F_PLAY;F_CUSTOM" matches only the DVR table, so fnCount 1 is below its
				// 2 names and it is appended to misc, unless it is the guide or DVR command.
				// "F_PLAY" alone is not appended.
				if (fnCount < fnStr.length) {
					if (IsCommandGuide(allCommands[commandNo]) || IsCommandDVR(allCommands[commandNo])) {
						continue;
					} else {
						a_MiscList.add(curCommand);
					}
				}
			}
		}

		// Get the menu and last channel commands before the DVR and guide commands shift them.
		m_MenuCommand = a_MiscList.elementAt(eMiscCmdIndex.Menu.GetCmd());

		m_LastChannel = a_MiscList.elementAt(eMiscCmdIndex.LastChannel.GetCmd());

		// The DVR command goes to the start of the misc list.
		if (dvrCount == 0) {
			// With no DVR command found, the list is emptied rather than left as nine nulls. The
			// keypad and DPAD lists follow the same rule below.
			a_DVRList.removeAllElements();
		} else {
			int dvrCommand = eDVRCmdIndex.DVR_Dvr.GetCmd();
			// The DVR command is inserted at index 0. The guide command inserted below then goes
			// in front of it, giving guide, DVR, then the fixed misc slots.
			if (a_DVRList.elementAt(dvrCommand) != null)
				a_MiscList.insertElementAt(a_DVRList.elementAt(dvrCommand), 0);
		}

		if (keypadCount == 0) {
			a_KeypadList.removeAllElements();
		}

		// Exit is mirrored to Exit1; the guide command goes to the start of the misc list.
		if (dpadCount == 0) {
			a_DPadList.removeAllElements();
		} else {
			// IsDPADCommand never fills slot 8, because F_EXIT always matches slot 0 first, so the
			// exit command is copied there.
			a_DPadList.set(eDPADCmdIndex.DPAD_Exit1.GetCmd(), a_DPadList.elementAt(eDPADCmdIndex.DPAD_Exit.GetCmd()));

			int guideCommand = eDPADCmdIndex.DPAD_ProgramGuide.GetCmd();
			if (a_DPadList.elementAt(guideCommand) != null)
				a_MiscList.insertElementAt(a_DPadList.elementAt(guideCommand), 0);
		}

		// Remove the empty slots among the fixed misc entries.
		int miscSize = a_MiscList.size();
		// Covers the 11 fixed slots plus up to two entries inserted at the front, but never past
		// the end of the list. Each removed null shifts later entries left, so the index steps
		// back and the bound shrinks. Example: guide, DVR and 11 fixed slots with only Power null
		// gives a bound of 13; index 4 is removed and the bound becomes 12.
		int maxFixedCommand = eMiscCmdIndex.MaxFixedCommands.GetCmd() + 2;
		if (maxFixedCommand > miscSize)
			maxFixedCommand = miscSize;

		int ii = 0;
		for (ii = 0; ii < maxFixedCommand; ii++) {
			if (a_MiscList.elementAt(ii) == null) {
				a_MiscList.remove(ii);
				ii--;
				maxFixedCommand--;
			}
		}
		return retCode;
	}

	/*
	 * Sorts the remote commands into the Menu, DVR, Keypad, Dpad and Misc lists.
	 */
	public int GetRemoteCommandsList(Vector<tsRemoteCmd> a_MenuList, Vector<tsRemoteCmd> a_DVRList,
			Vector<tsRemoteCmd> a_KeypadList, Vector<tsRemoteCmd> a_DPadList, Vector<tsRemoteCmd> a_MiscList) {
		// Always returns 0. Menu matches are recorded independently. Each command then goes to at
		// most one of the DVR, keypad, DPAD or misc lists, checked in that order, and a command
		// matching none of them is appended to misc.
		int retCode = 0;

		int index = 0;
		int totalCommands = GetRemoteCommandsCount();
		allCommands = new tsRemoteCmd[totalCommands];
		int commandNo = 0;
		int menuCount = 0, dvrCount = 0, dpadCount = 0, keypadCount = 0;

		for (int i = 0; i < totalCommands; i++) {
			allCommands[i] = new tsRemoteCmd();
		}

		// Call JNI to return the allcommands list.

		GetRemoteCommands(totalCommands, 0, allCommands);

		// Seperate out the members as per lists.
		a_MenuList.setSize(NoofMenuCommands);
		a_DVRList.setSize(NoofDVRCommands);
		a_KeypadList.setSize(NoofKeypadCommands);
		a_DPadList.setSize(NoofDPADCommands);
		a_MiscList.setSize(NoofMiscCommands);

		// Example: a command named F_RECORD fills menu slot 2 and then DPAD slot 10, since the DVR
		// and keypad tables do not match it. A command named F_STOP goes to misc slot 7.
		for (commandNo = 0; commandNo < totalCommands; commandNo++) {
			tsRemoteCmd curCommand = allCommands[commandNo];

			index = IsMenuCommand(allCommands[commandNo]);
			if (index >= 0) {
				a_MenuList.set(index, curCommand);
				menuCount++;
			}
			index = IsDVRCommand(allCommands[commandNo]);
			if (index >= 0) {
				a_DVRList.set(index, curCommand);
				dvrCount++;
			} else {
				index = IsKeypadCommand(allCommands[commandNo]);
				if (index >= 0) {
					a_KeypadList.set(index, curCommand);
					keypadCount++;
				} else {
					index = IsDPADCommand(allCommands[commandNo]);
					if (index >= 0) {
						a_DPadList.set(index, curCommand);
						dpadCount++;
					} else {
						index = IsMiscCommand(allCommands[commandNo]);
						if (index >= 0) {
							a_MiscList.set(index, curCommand);// Can not add to
																// misc list as
																// the indices
																// are in adding
																// order
						} else {
							// Unmatched commands follow the fixed slots, in native order.
							a_MiscList.add(curCommand);
						}
					}
				}
			}

		}

		// Get the menu and last channel commands before the DVR and guide commands shift them.
		m_MenuCommand = a_MiscList.elementAt(eMiscCmdIndex.Menu.GetCmd());

		m_LastChannel = a_MiscList.elementAt(eMiscCmdIndex.LastChannel.GetCmd());

		// The DVR command goes to the start of the misc list.
		if (dvrCount == 0) {
			a_DVRList.removeAllElements();
		} else {
			int dvrCommand = eDVRCmdIndex.DVR_Dvr.GetCmd();
			if (a_DVRList.elementAt(dvrCommand) != null)
				a_MiscList.insertElementAt(a_DVRList.elementAt(dvrCommand), 0);
		}

		if (keypadCount == 0) {
			a_KeypadList.removeAllElements();
		}

		// Exit is mirrored to Exit1; the guide command goes to the start of the misc list.
		if (dpadCount == 0) {
			a_DPadList.removeAllElements();
		} else {
			// Slot 8 is copied from slot 0 for the same reason as in the four-list form.
			a_DPadList.set(eDPADCmdIndex.DPAD_Exit1.GetCmd(), a_DPadList.elementAt(eDPADCmdIndex.DPAD_Exit.GetCmd()));

			int guideCommand = eDPADCmdIndex.DPAD_ProgramGuide.GetCmd();
			if (a_DPadList.elementAt(guideCommand) != null)
				a_MiscList.insertElementAt(a_DPadList.elementAt(guideCommand), 0);
		}

		// Remove the empty slots among the fixed misc entries.
		int miscSize = a_MiscList.size();
		// Same cleanup as the four-list form: at most 13 leading positions are checked, stepping
		// back after each removal.
		int maxFixedCommand = eMiscCmdIndex.MaxFixedCommands.GetCmd() + 2;
		if (maxFixedCommand > miscSize)
			maxFixedCommand = miscSize;

		int ii = 0;
		for (ii = 0; ii < maxFixedCommand; ii++) {
			if (a_MiscList.elementAt(ii) == null) {
				a_MiscList.remove(ii);
				ii--;
				maxFixedCommand--;
			}
		}
		return retCode;
	}

	public boolean setActiveNetworkConnectionType(String aConnectionType) {
		return JNIsetClientConnectionType(aConnectionType);
	}

	public int LogStats(String a_Key, String a_Value, int a_iAnalyticsTableType, boolean a_bIsDynamic) {
		return JNILogStats(a_Key, a_Value, a_iAnalyticsTableType, a_bIsDynamic);
	}

	public void setUUID(String a_Value) {
		JNISetUUID(a_Value);
	}

	public void LogConstantStats(boolean a_bIsSPASBuild, String Osversion, String ClientVersion, String OsDetails,
			String Client) {
		JNILogConstantStats(a_bIsSPASBuild, Osversion, ClientVersion, OsDetails, Client);
	}

	public void LogCombinedAppConstantStats(boolean a_bIsSPASBuild, String Osversion, String ClientVersion,
			String OsDetails, String Client) {
		JNILogCombinedAppConstantStats(a_bIsSPASBuild, Osversion, ClientVersion, OsDetails, Client);
	}

	public int SendStats(boolean bSend) {
		// The default flags ask for the on-start, on-stop and business tables, with user state 0.
		return JNISendStats(bSend, SlingAnalytics.SE_ANALYTICS_FLAG_ONSTART_LOG
				| SlingAnalytics.SE_ANALYTICS_FLAG_ONSTOP_LOG | SlingAnalytics.SE_ANALYTICS_FLAG_BUSINESS_LOG, 0);
	}

	public int SendStats(boolean bSend, int a_iTableTypeFlag, int a_iUserStateFlag) {
		return JNISendStats(bSend, a_iTableTypeFlag, a_iUserStateFlag);
	}

	public void flushAnalytics(int a_iTableTypeFlag) {
		JNIFlushAnalytics(a_iTableTypeFlag);
	}

	public void startStopBitRateMonitoring(boolean a_bStart) {
		JNIStartStopBitRateMonitoring(a_bStart);
	}

	/************************* JNI Methods **************************/
	public static native int JNIInitialize(String deviceID, String productCode, String productVersion);

	// Encode related methods

	public native static int JNISetEncodeParams(int videoResolution, int wanVideoResolution, int IFrameInterval,
			int audioBitRate, int videoBitRate, int encodeType, int audioCodec, int videoCodec, int videoFPS,
			int audioChannelType, boolean audioOnly, int flags);

	public native static int JNIGetEncodeParams(SEncoderInfo sEncoderInfo);

	/**************************************************************************************/
	public native static int JNIStart(int flags, int resType, String remoteDataBasePath, short[] ucaID,
			String boxName, String passwd, String ipAddr, short port, short p2press, boolean bLookupByID,
			boolean bisAdmin, int pr_id, int memSBID);

	public native static int JNIStop(boolean force);

	public native static void JNIEnableStatsReporting(boolean aEnable);

	public native static void JNIUninitialize();

	public native static boolean JNIIsInitialized();

	public native static int JNIStopStream(boolean force);

	public native static boolean JNIIsDotSupported();

	public native static boolean JNIIsLoggedIn();
	
	/**************************************************************************************/

	public native static int JNISacLogin(String context, String policyCode, String userName, String password);

	public native static void JNISacLogout();

	public native static int JNIGetNumBoxes();

	public native static int JNIGetBoxDirectory(byte[] lBoxInfo);

	public native static int JNIDiscoverSlingBoxes();

	public native static int JNIUpdateBox(int boxIndex, int ftype, short[] ucaID, String boxName, String passwd,
			String ipAddr, short port, short p2port, boolean bLookupByID, boolean bisAdmin, int pr_id, int memSBID);

	public native static int JNIGetConnectionType();

	public native static boolean JNIIsStreaming();

	public native static boolean JNIIsDiscoveryComplete();

	public native static boolean JNIIsVideoModesSupported();

	public native static boolean JNIIsAutoModeSupported();

	public native static int JNIGetTunerChannelType();

	public native static boolean JNIIsTuner();

	public native static boolean JNIIsVideoInputConfigured(int aIndex);

	public native static int JNIGetTotalVideoInputs();

	public native static String JNIGetVideoInputNameAtIndex(int index, boolean[] bTuner, int[] ipType, int[] dwVIDSGID);

	public native static int JNIGetCurrentVideoInputIndex();

	public native static int JNIChangeVideoInput(int index);

	public native static int JNIInitializeVideoInput();

	public native static void JNISetStartupIRs(String szHomeChannel, boolean Select);
	
	public native static void JNISendGuideIRCommand(boolean Select, String szChannelNum);

	public native static void JNISendDVRIRCommand(boolean Select);

	public native static int JNISetPlayerMode(int playerMode, boolean bMediaFlush);

	public native static int JNIGetPlayerMode();

	public native static int JNISetDisplayMode(int displayMode, boolean bApply);

	public native static int JNIChangeChannel(int aCommand, String szChannel);

	// Get Commands related JNI Methods.
	public native static int JNIGetRemoteCommandCount();
	
	public native static int JNIGetRemoteLayoutCount();
	public native static int JNIGetLayoutSkinControlCount(int iLayoutIndex);
	public native static SBAssetInfo JNIGetLayoutSkinBackGround(int iLayoutIndex);

	public native static int JNIGetRemoteCommands(int numCommands, int startIndex, tsRemoteCmd[] cmds);

	public native static int JNIGetRemoteCommandByShortcut(String shortCut, int shortcutLen, tsRemoteCmd cmd);

	public native static int JNIGetRemoteCommandByFuncName(String functionName, tsRemoteCmd cmd);

	public native static int JNISendRemoteCommandByCode(byte cmdCode);

	public native static int JNISendRemoteCommandByFunction(String sCommand);

	public native static boolean JNIGetChannelList(int channelType, String finderID, String lineUpID, int aInputType);

	public native static int JNIUpdateFavorites(String[] addList, int addSize, String[] removeList, int removeSize);

	public native static int JNIGetConnectedSBCountry();

	public int GetConnectedSBCountry() {
		return JNIGetConnectedSBCountry();
	}

	// ******* JNI Methods for stats Reporting ********/
	public native static int JNILogStats(String key, String value, int aliticsDataTableType, boolean extraLog);

	public native static void JNISetUUID(String key);

	public native static int JNILogConstantStats(boolean isSPSDKBuild, String osVersion, String clientVersion,
			String osDetails, String client);

	public native static int JNILogCombinedAppConstantStats(boolean isSPSDKBuild, String osVersion,
			String clientVersion, String osDetails, String client);

	public native static int JNISendStats(boolean send, int tableTypeFlag, int userStateFlag);
	
	public native static void JNIAnalyticsSPSDKEnableBusinessData(boolean enable);

	/*********************** Leboswki ***************************/
	public native static int JNISetHLSLeboProfile(int aProfile);

	public native static int JNIGetHLSLeboProfile();

	public native static int JNISetHLSAudioOptimization(boolean aEnable);

	public native static int JNISetOutCome(int outCome);

	public native static int JNIGetSDKError(int outCome);

	public native static int JNIGetChannelNumber(String szChannelNnumber);

	public native static int JNISetRemoteDBPath(String sDBPath);

	public native static boolean JNIsetClientConnectionType(String aConnectionType);

	public native static int JNIGetAudioBufferingLevel();

	public native static int JNISetPrivacyPolicy(boolean bOptIn);

	public native static String JNIGetSPASURL();

	public native static boolean JNIGetPrivacyPolicy();

	public native static int JNICheckForUpdates(String szCurrIRDBVer, String szNewVersion);

	public native static int JNIDownloadUpdates();

	/********** Bitrate Reporting ********/
	public native static int JNIGetPerformanceStats(int[] mBitRate, int[] mVideoFPS, int[] bufferLevel);

	public native static int JNIGetHLSPerformanceStats(int[] mBitRate, int[] mVideoFPS, int[] mSelectedResolution);

	public native static int JNISetClientCaps(int videoBitRate, int videoFPS, int audioBitRate, int wanVideoFPS);

	public native static void JNIStartRendering(boolean aStartRendering);

	public native static String JNIGetConfigParam(String szSetName, String szResName, String szResGetType);

	public native static void JNIReinitConfig();

	public native static boolean JNIMuteDevice(boolean aMute);

	public native static int JNIStartBitRateMonitoring(int a_mMinBitrate, int a_mInterval);

	public native static int JNIStopBitRateMonitoring();

	public native static void JNIFlushAnalytics(int aliticsDataTableType);

	public native static short[] JNIGetConnectedBoxFinderId();
	public native static int JNIGetEPGParams(int a_dwMemSBID, boolean[] a_IsEPGEnabled, boolean[] a_IsFavSupport, StringBuffer a_LineupId, boolean[] a_IsEPGCountry);

	// Lebowski3 calls.
	public native static int JNISetLebowski3(boolean aLeb3);

	// HLS Performance Monitoring
	public native static void JNIStartStopBitRateMonitoring(boolean aStart);

	public native static void JNISetEncryption(boolean encryption);

	// Get Extended Error code
	public native static int JNIGetExtendedErrorCode();

	// Inband connection
	public native static void JNISetInbandProperty(boolean useInband);

	// Get Connected Box ProductID
	public native static int JNIGetConnectedBoxProductID();

	// set/get stream mode for iris streaming operations
	public native static void JNISetStreamMode(int streamMode);

	public native static int JNIGetStreamMode();

	public native static int JNIGetHttpStreamDetails();

	public native static String JNIGetHttpStreamURL();
	
	public native static int JNIGetHttpStreamStatus();
	
	public native static int JNIGetAudioVideoControls();
	
	public native void JNISetVideoOffset(int videoOffset);

	public native static void JNIDoBusyOperation(boolean start, int timeOut);

	/**
	 * Sends the enum's ordinal, so eStreamModeAppleHTTP goes out as 1.
	 */
	public void SetStreamMode(teStreamMode aMode)
	{
		JNISetStreamMode(aMode.ordinal());
	}

    /**
     * Only a native value equal to the Apple HTTP ordinal (1) selects that mode; every other value
     * reads as TCP.
     */
    public teStreamMode GetStreamMode()
    {
    	teStreamMode mode = teStreamMode.eStreamModeTCP;
    	int strmMode = JNIGetStreamMode();
    	if (strmMode == teStreamMode.eStreamModeAppleHTTP.ordinal())
    		mode = teStreamMode.eStreamModeAppleHTTP;
    	return mode;
    }
    /**************************************************************/

	public int SetPrivacyPolicy(boolean bOptIn) {
		return JNISetPrivacyPolicy(bOptIn);
	}

	public boolean GetPrivacyPolicy() {
		return JNIGetPrivacyPolicy();
	}

	public int GetPerformanceStats(int[] bitRate, int[] VideoFPS, int[] bufferLevel) {
		return JNIGetPerformanceStats(bitRate, VideoFPS, bufferLevel);
	}

	public int GetHLSPerformanceStats(int[] bitRate, int[] VideoFPS, int[] resolution) {
		return JNIGetHLSPerformanceStats(bitRate, VideoFPS, resolution);
	}

	/**
	 * The Java parameter order is video bitrate, audio bitrate, FPS, WAN FPS, but the native call
	 * takes video bitrate, FPS, audio bitrate, WAN FPS, so the arguments are reordered here. With
	 * bSetValue false, the values are sent without being cached.
	 */
	public int SetClientCaps(int videoBitRate, int audioBitRate, int videoFPS, int wanVideoFPS, boolean bSetValue) {
		// Also Save the value
		if (bSetValue) {
			m_VideoBitRate = videoBitRate;
			m_AudioBitRate = audioBitRate;
			m_VideoFPS = videoFPS;
			m_WANVideoFPS = wanVideoFPS;
		}

		return JNISetClientCaps(videoBitRate, videoFPS, audioBitRate, wanVideoFPS);
	}

	/**
	 * Resends the cached values; they are all 0 if no earlier call cached them.
	 */
	public int SetClientCaps() {
		return JNISetClientCaps(m_VideoBitRate, m_VideoFPS, m_AudioBitRate, m_WANVideoFPS);
	}

	// Remote DB path
	public void SetRemoteDBPath(String szRemoteDBPath) {
		JNISetRemoteDBPath(szRemoteDBPath);
	}

	public void InitializeVideoInput() {
		JNIInitializeVideoInput();
	}
	
	/**
	 * Inband is the default. ROSE (14) boxes never use it, and 922 (9) boxes use it only when the
	 * 922-use-inband-ui preference is nonzero. A stored -1 or a missing preference store counts as
	 * 0, which turns inband off for those boxes.
	 */
	public boolean IsInbandUI() {
		boolean bUseInbandConnection = true;
		
		int boxID = JNIGetConnectedBoxProductID();
		if (SE_SBIL_PRODUCT_ID_ROSE == boxID) {
			bUseInbandConnection = false;
		} else if (SE_SBIL_PRODUCT_ID_922 == boxID) {
			SBPreferenceStore sbprefsStore = SBPreferenceStore.getSBPreferenceStore();
			int useInband = 0;
			if (sbprefsStore != null) {
				useInband = sbprefsStore
						.getIntegerValue("922-use-inband-ui", -1);
				if (-1 == useInband)
				{
					useInband = 0;
				}
			}
			
			bUseInbandConnection = (0 != useInband)?true:false;
		}
		
		return bUseInbandConnection;
	}

	public int GetExtendedErrorCode() {
		return JNIGetExtendedErrorCode();
	}

	public int GetConnectedBoxProductID() {
		return JNIGetConnectedBoxProductID();
	}

	public int GetCurrentVideoInputType() {
		return JNIGetCurrentVideoInputType();
	}

	public native static int JNIGetCurrentVideoInputType();

	public native static boolean JNIIsStreamingOnLocal();

	// Connected SlingBox firmware version
	public native static String JNIGetConnBoxFirmwareVer();

	public boolean isStreamingOnLocal() {
		return JNIIsStreamingOnLocal();
	}

	public String GetConnBoxFirmwareVer() {
		return JNIGetConnBoxFirmwareVer();
	}

	public void DoBusyOperation(boolean a_bStart, int a_TimeOut) {
		JNIDoBusyOperation(a_bStart, a_TimeOut);
	}

	/**
	 * Maps native codes 0, 1 and 2 to force update, prompt user and not required. Any other code
	 * also gives not required.
	 */
	public teUpdateStatus CheckForUpdates(String szIRdbVersionOnDevice, String szNewIRDBVersion) {
		int lCheckForUpdate = JNICheckForUpdates(szIRdbVersionOnDevice, szNewIRDBVersion);
		teUpdateStatus updateStatus = teUpdateStatus.eIRDBNotRequired;
		switch (lCheckForUpdate) {

		case 0:
			updateStatus = teUpdateStatus.eIRDBForceUpdate;
			break;
		case 1:
			updateStatus = teUpdateStatus.eIRDBPromptUser;
			break;
		case 2:
			updateStatus = teUpdateStatus.eIRDBNotRequired;
			break;
		default:
			break;
		}
		return updateStatus;
	}

	public String GetSPASUrl() {
		return JNIGetSPASURL();
	}

	public int DownLoadUpdates() {
		return JNIDownloadUpdates();
	}

	public void StartRendering(boolean aStartRendering) {
		JNIStartRendering(aStartRendering);
	}
	
	public String GetConfigParam(String szSetName, String szResName, String szResGetType) {
		return JNIGetConfigParam(szSetName, szResName, szResGetType);
	}

	/**
	 * Mutes through the Java AudioPlayer rather than JNIMuteDevice, and always reports true.
	 */
	public boolean MuteDevice(boolean aMute) {
		m_AudioPlayer.Mute(aMute);
		return true;
	}

	/**
	 * Mute state and volume come from the Java AudioPlayer, not from native code.
	 */
	public boolean GetMuteState() {
		return m_AudioPlayer.GetMuteState();
	}

	public int GetVolumeLevel() {
		return m_AudioPlayer.GetVolumeLevel();
	}

	// UI Quality settings

	public int GetVideoQuality() {
		return mVideoQuality;
	}
	
	/**
	 * Derives the level from the current source width. Wider than 320 gives 2; exactly 320 on a
	 * screen under 480 tall also gives 2; anything else gives 1. Examples: 640 wide gives 2, 320
	 * on a 480-tall screen gives 1, 256 wide gives 1.
	 */
	public int GetActualVideoQuality() {
		int nSrcWidth = SBCustomBitmapView.GetSrcWidth();
		return ((nSrcWidth > QVGA_WIDTH) ? 2 : ((m_DeviceHeight < 480 && nSrcWidth == QVGA_WIDTH)?2:1));
	}
	
	public void SetLebowski3ConfigFlag(boolean configFlag) {
		m_bLeb3ConfigFlag = configFlag;
	}

	/**
	 * Lebowski3 is turned on only for quality mode 0 while the config flag is set; every other
	 * case sends false.
	 */
	public void SetLebowski3(int videoQualityMode)
	{
		if(m_bLeb3ConfigFlag && (0 == videoQualityMode))
		{
			JNISetLebowski3(true);
		}
		else
		{
			JNISetLebowski3(false);
		}
	}

	/**
	 * Sets m_iLANResolution, m_iWANResolution and mVideoQuality, and always returns 1. The
	 * defaults are 320x240 with quality 1. Mode 0 gives 640x240 and quality 0 on screens at least
	 * 480 tall, otherwise 256x192. Mode 1 drops to 256x192 below 480. Mode 2 gives 640x240 at 480
	 * or more, and quality 2 on any screen.
	 */
	public int ComputeVideoResolution(int videoQualityMode,Context ctx) {
		int lanResolution = SE_SBIL_VIDEO_320x240;
		int wanResolution = SE_SBIL_VIDEO_320x240;
		mVideoQuality = 1;
		switch (videoQualityMode) {
		case 0:
			if(m_DeviceHeight >= 480) {
				lanResolution = SE_SBIL_VIDEO_640x240;
				wanResolution = SE_SBIL_VIDEO_640x240;
				mVideoQuality = 0;
			} else {
				lanResolution = SE_SBIL_VIDEO_256x192;
				wanResolution = SE_SBIL_VIDEO_256x192;
			}
			break;
		case 1:
			if(m_DeviceHeight < 480) {
				lanResolution = SE_SBIL_VIDEO_256x192;
				wanResolution = SE_SBIL_VIDEO_256x192;
			}
			break;
		case 2:
			if(m_DeviceHeight >= 480) {
				lanResolution = SE_SBIL_VIDEO_640x240;
				wanResolution = SE_SBIL_VIDEO_640x240;
			}
			mVideoQuality = 2;
			break;
		default:
			break;
		}

		// The key is video-res- plus the lowercased model without spaces. The LAN and WAN resource
		// types select the two values, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		String szDeviceName = android.os.Build.MODEL;
		szDeviceName = szDeviceName.toLowerCase().replace(" ", "");
		String szVideoRes = STREAMING_VIDEO_RES + szDeviceName;
		
		String szLANRes = GetConfigParam(ANDROID_STREAMING_SET_NAME, szVideoRes, STREAMING_VIDEO_LAN);
		
		if (null != szLANRes) {
			lanResolution = Integer.parseInt(szLANRes);
		}
		
		String szWANRes = GetConfigParam(ANDROID_STREAMING_SET_NAME, szVideoRes, STREAMING_VIDEO_WAN);
		
		if (null != szWANRes) {
			wanResolution = Integer.parseInt(szWANRes);
		}
		
		// The config override never touches mVideoQuality, so it keeps the level chosen from the
		// mode even when config replaces the resolutions.
		m_iLANResolution = lanResolution;
		m_iWANResolution = wanResolution;
		
		return 1;
	}
	
	/**
	 * Matches ComputeVideoResolution except for mode 0 on a screen at least 480 tall. There,
	 * 640x240 with quality 0 also needs the active connection to be WiMAX, Wi-Fi or LTE; any other
	 * connection gets 320x240 with quality 1.
	 */
	public int ComputeVideoResolutionForDRA(int videoQualityMode,Context ctx) {
		int lanResolution = SE_SBIL_VIDEO_320x240;
		int wanResolution = SE_SBIL_VIDEO_320x240;
		mVideoQuality = 1;
		switch (videoQualityMode) {
		case 0:
			if(m_DeviceHeight >= 480) {
				
				int connType = CommonUtils.getActiveNetworkConnectionType(ctx);
				// High resolution only on the fast connection types WiMAX, Wi-Fi and 4G.
				if(CommonUtils.CONN_TYPE_WIMAX == connType || CommonUtils.CONN_TYPE_WIFI == connType || CommonUtils.CONN_TYPE_LTE_4G == connType) {  
					lanResolution = SE_SBIL_VIDEO_640x240;
					wanResolution = SE_SBIL_VIDEO_640x240;
					mVideoQuality = 0;
				} else {
					lanResolution = SE_SBIL_VIDEO_320x240;
					wanResolution = SE_SBIL_VIDEO_320x240;
				}
			} else {
				lanResolution = SE_SBIL_VIDEO_256x192;
				wanResolution = SE_SBIL_VIDEO_256x192;
			}
			break;
		case 1:
			if(m_DeviceHeight < 480) {
				lanResolution = SE_SBIL_VIDEO_256x192;
				wanResolution = SE_SBIL_VIDEO_256x192;
			}
			break;
		case 2:
			if(m_DeviceHeight >= 480) {
				lanResolution = SE_SBIL_VIDEO_640x240;
				wanResolution = SE_SBIL_VIDEO_640x240;
			}
			mVideoQuality = 2;
			break;
		default:
			break;
		}

		String szDeviceName = android.os.Build.MODEL;
		szDeviceName = szDeviceName.toLowerCase().replace(" ", "");
		String szVideoRes = STREAMING_VIDEO_RES + szDeviceName;
		
		String szLANRes = GetConfigParam(ANDROID_STREAMING_SET_NAME, szVideoRes, STREAMING_VIDEO_LAN);
		
		if (null != szLANRes) {
			lanResolution = Integer.parseInt(szLANRes);
		}
		
		String szWANRes = GetConfigParam(ANDROID_STREAMING_SET_NAME, szVideoRes, STREAMING_VIDEO_WAN);
		
		if (null != szWANRes) {
			wanResolution = Integer.parseInt(szWANRes);
		}
		
		m_iLANResolution = lanResolution;
		m_iWANResolution = wanResolution;
		
		return 1;
	}

	public int GetLANResolution() {
		return m_iLANResolution;
	}

	public int GetWANResolution() {
		return m_iWANResolution;
	}

	public int GetAudioBufferingLevel() {
		return JNIGetAudioBufferingLevel();
	}
	
	/**
	 * Caches the offset for GetVideoOffset and sends it through JNISetVideoOffset, which is an
	 * instance native method rather than a static one.
	 */
	public void SetVideoOffset(int nVideoOffset) {
		mVideoOffset = nVideoOffset;
		JNISetVideoOffset(nVideoOffset);
	}
	
	
	public int GetVideoOffset() {
		return mVideoOffset;
	}
	

	/**
	 * Config set and resource names for GetConfigParam; LICENSE_CHECK is read from the utility
	 * set.
	 */
	public static final String ANDROID_UTILITY_SET_NAME = "utility";
	public static final String LOGGING_ENABLE = "logging-enable";
	public static final String LICENSE_CHECK = "check-license";
	/**
	 * Reads logging-enable from the streaming set, not the utility set. A value of 1 enables all
	 * logging, any other integer disables it, and a missing entry leaves logging fully on.
	 */
	public void SetLogFromConfig() {
		String szLogEnable = GetConfigParam(ANDROID_STREAMING_SET_NAME, LOGGING_ENABLE,
				KSE_CONFIG_SET_RES_CONTENT);

		if (null != szLogEnable) {
			int nLogEnable = Integer.parseInt(szLogEnable);
			if (1 == nLogEnable) {
				SBLogger.LOG_INIT(SBLogger.SPM_LOG_LEVEL_ONLY_ALL);
			} else {
				SBLogger.LOG_INIT(SBLogger.SPM_DISABLE_LOG);
			}
		} else {
			SBLogger.LOG_INIT(SBLogger.SPM_LOG_LEVEL_ONLY_ALL);
		}

	}

	public int SetHLSAudioOptimization(boolean aEnable) {
		return JNISetHLSAudioOptimization(aEnable);
	}

	public int SetHLSLeboProfile(teHLSLebowskiProfile aLeboWskiProfile) {
		return JNISetHLSLeboProfile(aLeboWskiProfile.GetValue());
	}

	public int GetHttpStreamDetails() {
		return JNIGetHttpStreamDetails();
	}

	public String GetHttpStreamURL() {
		return JNIGetHttpStreamURL();
	}
	
	public int GetHttpStreamStatus() {
		return JNIGetHttpStreamStatus();
	}
	
	/**
	 * Copies the config's check-license value into the LicenseCheck preference when the entry
	 * exists; a missing entry leaves the preference unchanged.
	 */
	public void SetLicenseCheckFromConfig() {
		
		String szLicenseEnable = GetConfigParam(ANDROID_UTILITY_SET_NAME, LICENSE_CHECK,
				KSE_CONFIG_SET_RES_CONTENT);

		if (null != szLicenseEnable) {
			int nLicenseEnable = Integer.parseInt(szLicenseEnable);
			SBLogger.LOGString("PlayerEngine", "SetLicenseCheckFromConfig = " + nLicenseEnable);
			PlayerApp.GetInstance().GetPreferenceStore()
			.setIntegerValue("LicenseCheck", nLicenseEnable);
		}
	}
	
	public void analyticsSPSDKEnableBusinessData(boolean a_bEnable) {
		JNIAnalyticsSPSDKEnableBusinessData(a_bEnable);
	}
	
	/**
	 * Rounds the current local time down to the half hour, converts it to GMT, and purges cached
	 * EPG data using that time. Example: 14:47 local becomes 14:30 and 14:12 becomes 14:00, before
	 * the GMT conversion.
	 */
	public void clearEPGCache()
	{
		Time startTime = new Time();
		startTime.setToNow();
		int minutes = startTime.minute;
		if (minutes < 30) {
			startTime.minute = 0;
		} else {
			startTime.minute = 30;
		}
		// normalize(true) recomputes the other fields after the minute change and ignores the
		// daylight-saving flag.
		startTime.normalize(true);
		startTime.switchTimezone("GMT");
		SBEPGQuery.purgeCache(startTime);
	}

	/**
	 * These prefixes are joined with the lowercased, space-free device model to form per-model
	 * resource names; for example, video-res- is used by ComputeVideoResolution. LAN and WAN are
	 * the resource types for its two values.
	 */
	public static final String ANDROID_STREAMING_SET_NAME = "android-streaming";
	public static final String STREAMING_ENCRYPTION_ON = "encryption-";
	public static final String STREAMING_VIDEO_RES = "video-res-";
	public static final String STREAMING_VIDEO_OFFSET = "video-offset-";
	public static final String STREAMING_MAX_FPS = "max-video-fps-";
	public static final String STREAMING_VIDEO_BITRATE = "video-bitrate-";
	public static final String STREAMING_VIDEO_LAN = "LAN";
	public static final String STREAMING_VIDEO_WAN = "WAN";
	
	/**
	 * Bits for the aStartFlags argument of Start. They can be combined with OR, and 0 means
	 * default behaviour.
	 */
	public static final int SE_FLAG_START_DEFAULT = 0x00000000;
	public static final int SE_FLAG_START_FORCE_TRANSFER = 0x00000001;
	public static final int SE_FLAG_START_LOAD_ONLY = 0x00000002;
	public static final int SE_FLAG_START_STREAM_DUMP = 0x00000004;
	public static final int SE_FLAG_START_CUSTOM = 0x00000008;
	public static final int SE_FLAG_AUTO_DISCOVER_FORBOX = 0x00000010;
	
	public static final int KSE_SDK_OPERATION_INPROGRESS= 6;
	
}
