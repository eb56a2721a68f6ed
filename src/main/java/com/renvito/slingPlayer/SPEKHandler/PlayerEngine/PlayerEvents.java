/*
 * Turns numeric callbacks from the player engine into OnPlayerEvent objects and hands each one to
 * a single application event handler. The enums hold the numeric codes that the engine reports:
 * status, operation, async, error, EPG and bitrate codes. Each On* method builds a fresh event,
 * tags it with an event type and finds the matching enum constant by comparing the raw number with
 * each constant's stored value, then pushes the event. The handler reference is the only shared
 * state. Initialize must run before any callback, because every method that pushes an event
 * dereferences that reference.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;

public class PlayerEvents
{
	/**
	 * Stays null until Initialize stores the handler instance, so any push before that would throw
	 * NullPointerException. Each pushing method reads this field at call time, so every event goes
	 * to whatever handler it holds at that moment.
	 */
	static SBSPEKEventHandler m_AppEventshandler = null;
	
    /**
     * Each On* method that builds its own event tags it with one of these types. OnHLSEvent
     * forwards an event that is already built and leaves its type as the caller set it.
     */
    public enum eSESlingPlayerEventType //enumeration of event types
    {
        E_SE_StatusChange,
        E_SE_Async,
        E_SE_OperationComplete,
        E_SE_Error,
        E_SE_VideoInput,
        E_SE_BitRateVariation,
        E_SE_EPGInfo,
        E_SE_GetChannels,
        E_SE_FavChannelsUpdate,
        E_SE_Unknown,
    }
    
    
    /**
     * Each value is a single bit, so a combined status word can be tested with a bitwise AND. For
     * example, 0x0000000A has the WanEnabled (0x2) and Busy (0x8) bits set and the UnConfigured
     * (0x1) bit clear.
     */
    public enum eSEBoxStatus
	{
    	E_SE_Flags_UnConfigured(0x00000001),
    	E_SE_Flags_WanEnabled(0x00000002),
    	E_SE_Flags_Busy(0x00000008);

		/**
		 * Holds the flag bit passed to the constructor, which GetStatus returns unchanged.
		 */
		int nBoxStatus;
		eSEBoxStatus (int lVal)
		{
			nBoxStatus = lVal;
			
		}
		
		public int GetStatus()
		{
			return nBoxStatus;
		}
		
	}
    /**
     * The numbers are the raw status values that OnStatusChange receives. OnStatusChange matches
     * on these stored values, not on enum ordinals, so a constant keeps its meaning even if the
     * list is reordered.
     */
    public enum eSESlingPlayerStatus //enumeration of player status codes
    {
        E_SE_NotConnected			(0),
        E_SE_Locating				(1),
        E_SE_Connecting				(2),
        E_SE_Connected				(3),
        E_SE_Starting				(4),
        E_SE_Buffering				(5),
        E_SE_Optimizing				(6),
        E_SE_Streaming				(7),
        E_SE_Paused					(8),
        E_SE_Controlling			(9),
        E_SE_Stopping				(10),
        E_SE_Connecting_TCP			(11),// connecting via TCP
		E_SE_Connecting_SUDP		(12),// connecting via SUDP
		E_SE_Connecting_RELAY        (13),// Searching for slingbox via relay
		E_SE_Connecting_SNATT        (14);// searching for slingbox via snatt.
 
        /**
         * Holds the raw engine status number that is compared against incoming values.
         */
        int iValue;
        eSESlingPlayerStatus (int iStatus)
        {
        	iValue = iStatus;
        }
        public int GetPlayerStatus()
        {
        	return iValue;
        }
    }

    /**
     * OnOperationComplete maps a raw long opcode back to one of these constants by comparing
     * against GetOpcode. A new constant therefore also needs a matching branch there, or its
     * completions are pushed with no operation code set.
     */
    public enum eSEOpCode //Enumeration of various players' functional codes
    {
        E_SE_Op_None(0L),
        E_SE_Op_Start(1L),
        E_SE_Op_Stop(2L),
        E_SE_Op_Pause(3L),
        E_SE_Op_Seek(4L),
        E_SE_Op_SendIRCmd(5L),
        E_SE_Op_ChannelChange(6L),
        E_SE_Op_InputChange(7L),
        E_SE_Op_ApplyEncodeParam(8L),
        E_SE_Op_Discovery(9L),
        E_SE_Op_ClientCaps(10L),
        E_SE_Op_LoadInputCfg(11L),
        E_SE_Op_Login(12L),
        E_SE_Op_Logout(13L),
        E_SE_Op_GetBoxList(14L),
        E_SE_Op_UpdateBoxAdd(15L),
        E_SE_Op_UpdateBoxEdit(16L),
        E_SE_Op_UpdateBoxDelete(17L),
        E_SE_Op_Player_Initialize(18L),
        E_SE_Op_ConfigReInitialize(19L),
        E_SE_Op_RemoteDataRefresh(20L);
    	/**
    	 * Holds the raw engine opcode number. It is a long so it compares directly with the long
    	 * argument of OnOperationComplete.
    	 */
    	long m_OpCode;
    	eSEOpCode(long Op)
    	{
    		m_OpCode = Op;
    	}
    	public  long GetOpcode()
    	{
    		return m_OpCode;
    	}
    }
    
    /**
     * The numbering jumps from 16 to 1000 for the HLS entries, so ordinals and codes differ. For
     * example, E_SE_Event_HLS_PlayerPreparing has ordinal 17 but code 1000. Lookups must therefore
     * go through GetOpcode, never ordinal().
     */
    public enum eSEAsyncEvents // enumeration of various player events
	{ 
		E_SE_Event_Audio_Track	(0L),
		E_SE_Event_Video_Lock_Present	(1L),// Indicates the video lock is present on the source.
		E_SE_Event_Video_Lock_Abscent	(2L),// Indicates the video lock is not present on the source.
		E_SE_Event_UnSupported_Signal	(3L),// Indicates the video on the source is not supported by the SlingBox.
		E_SE_Event_Audio_Video	(4L),// Indicates audio and video Tracks.
		E_SE_Event_Audio_Only	(5L),// Indicates only Audio Track.
		E_SE_Event_Video_Only	(6L),// Indicates only Video Track.
		E_SE_Event_Ctrl_Mode_Off		(7L),// Slingbox streaming channel is not in control mode.
		E_SE_Event_Ctrl_Mode_On			(8L),// Slingbox streaming channel is in control mode.
		E_SE_Event_Unsupported_FW    (9L),// Unsupportd firmware version detected.
		E_SE_Event_Unsupported_SB_Model	(10L),// Unsupportd SlingBox model detected.
		E_SE_Event_Unconfigured_Slingbox	(11L),// User needs to configure his slingbox
		E_SE_Event_MediaComponentError	(12L),
		E_SE_Event_FirstFrame_Rendering	(13L),// The first video frame has been rendered by the player.
		E_SE_Event_Control_Reconnect	(14L),
		E_SE_Event_Header_Changed		(15L),
		E_SE_Event_HTTP_StreamInfo   (16L),
		
		E_SE_Event_HLS_PlayerPreparing(1000L),

		E_SE_Event_HLS_PlayerPrepareComplete(1001L),

		E_SE_Event_HLS_NotSupported(1002L),
		
		E_SE_Event_HLS_Player_VideoLagging(1003L);
		
		/**
		 * Holds the raw async event number that OnAsyncEvent compares the incoming code against.
		 */
		long m_OpCode;
		eSEAsyncEvents(long Op)
		{
			m_OpCode = Op;
		}
		/**
		 * Has no access modifier, so only code in this package can read the raw number.
		 */
		long GetOpcode()
		{
			return m_OpCode;
		}
	
	}; 
	
	
	
	/**
	 * Negative values are failures, 0 through 3 are the non-error outcomes, and E_SE_MaxValue is
	 * the value OnEPGDataComplete falls back to when no other constant matches.
	 */
	public enum eSEEPGErrorCode
	{
		E_SE_StatusErrorServerError(-5),
		E_SE_StatusErrorConnFailed(-4),
		E_SE_StatusErrorServerNotAvailable(-3),
		E_SE_StatusErrorTimedout(-2),
		E_SE_StatusError(-1),
		E_SE_StatusNoError(0),
		E_SE_StatusNoErrorCached(1),
		E_SE_StatusNoErrorCancelled(2),
		E_SE_StatusNoErrorPaused(3),
		E_SE_MaxValue(4);
		
		/**
		 * The constructor takes an int, but OnEPGDataComplete compares this value against a long
		 * argument, which Java widens before comparing.
		 */
		int iValue;
		eSEEPGErrorCode(int iErr)
		{
			iValue = iErr;
		}
		public int GetEPGErrorCode()
		{
			return iValue;
		}
	
		
	}

	
	/**
	 * onBitRateVariation maps the raw long state to these constants. Any number other than 1 or 2
	 * ends up as EStateNone.
	 */
	public enum eSEBitRateVariationState// Bitrate variation states
	{ 
		EStateNone (0L), 
		EStateGood (1L), 
		EStateBad (2L);

		long m_OpCode;
		eSEBitRateVariationState(long Op)
		{
			m_OpCode = Op;
		}
		/**
		 * Package-private like the async getter. onBitRateVariation, in this same class, uses it
		 * to match the raw state.
		 */
		long GetOpcode()
		{
			return m_OpCode;
		}

	};

	/**
	 * The codes run from 0 to 53 and then jump to 200, 204, 218 and 219. GetErrorCode returns
	 * these raw numbers, and toString prints the constant name for each of them.
	 */
	public enum eSEErrorCode //enumeration of errors generated by player
    {
        	E_SE_Op_Success(0L),
    		E_SE_Op_Failed(1L),
    		E_SE_Op_NotSupported(2L),
    		E_SE_InvalidPassword(3L),
    		E_SE_Generic(4L),
    		E_SE_StreamConflict(5L),
    		E_SE_TakeOver(6L),
    		E_SE_Disconnected(7L),
    		E_SE_StreamDisabled(8L), //8
    		E_SE_LANStreamDisabled(9L), //9
    		E_SE_WANStreamDisabled(10L), //a
    		E_SE_Fw_Upgrade_InProgress(11L),
    		E_SE_Unconfigured_SlingBox(12L),
    		E_SE_Op_Timeout(13L),
    		E_SE_Conn_Invalid_IP_or_Port(14L),
    		E_SE_Conn_Invalid_Domain(15L),
    		E_SE_Conn_Failed(16L),
    		E_SE_Sparcs_Server_Busy(17L),
    		E_SE_Sparcs_Server_Not_Available(18L),
    		E_SE_Sparcs_FinderId_Invalid(19L),
    		E_SE_Sparcs_Internal_Error(20L),
    		E_SE_Sparcs_Req_Not_Allowed(21L),
    		E_SE_Sparcs_Invalid_Response(22L),
    		E_SE_Sparcs_Not_Registered(23L),
    		E_SE_Sparcs_ConnList_Empty(24L),
    		E_SE_Relay_Server_Busy(25L),
    		E_SE_Relay_Server_Not_Available(26L),
    		E_SE_Relay_FinderId_Invalid(27L),
    		E_SE_Relay_Internal_Error(28L),
    		E_SE_Relay_Req_Not_Allowed(29L),
    		E_SE_Relay_Invalid_Response(30L),
    		E_SE_Config_Invalid_Product_Id(31L),
    		E_SE_Config_Server_Busy(32L),
    		E_SE_Config_Server_Not_Available(33L),
    		E_SE_Sac_Invalid_Account(34L),
    		E_SE_Sac_Authentication_Failed(35L),
    		E_SE_Sac_Boxlist_Empty(36L),
    		E_SE_Sac_BoxParams_Unprocessable(37L),
    		E_SE_Sac_Fav_Update_Unprocessable(38L),
    		E_SE_Sac_Server_Busy(39L),
    		E_SE_Sac_Server_Not_Available(40L),
    		E_SE_SAC_Server_Internal_Error(41L),
    		E_SE_SAC_Server_Req_Not_Allowed(42L),
    		E_SE_Stream_HandShaking_Failure(43L),
    		E_SE_Stream_Generic_Error(44L),
    		E_SE_Stream_No_Data(45L),
            E_SE_SlingBox_Is_Offline(46L),
    		E_SE_SlingBox_Connection_Reset(47L),
    		E_SE_SA_Ping_Not_Received(48L),
    		E_SE_Stream_Media_Unplugged(49L),
    		E_SE_Stream_Media_Rebooted(50L),
    		E_SE_Stream_Media_FwUpgrade_Started(51L),
    		E_SE_Stream_Tv2_User_Disconnected(52L),
    		E_SE_Stream_User_Selected_Factory_Defaults(53L),
    		E_SE_Unknown_Extended_Error(200L),
    		E_SE_No_Internet_Connection(204L),
    		E_SE_No_Activity_On_Streaming_Channel(218L),
    		E_SE_Stream_Transfer_Operation_Timed_Out(219L);
    		
    	/**
    	 * Holds the raw engine error number. OnError compares it with the incoming long, and
    	 * toString uses it to pick a name.
    	 */
    	long m_lValue;
    	eSEErrorCode(long lVal)
    	{
    		m_lValue = lVal;
    	}
    	/**
    	 * Returns the raw number, not the ordinal. For example, E_SE_No_Internet_Connection gives
    	 * 204, although its ordinal is 55.
    	 */
    	public long GetErrorCode()
    	{
    		return m_lValue;
    		
    	}
    	/**
    	 * Each case returns the same text as the constant's own name. A constant added to the list
    	 * needs a matching case here, or it falls through to the default and prints as a bare
    	 * number.
    	 */
    	public String toString()
    	{
    		String szRetVal = "";
    		// Every stored value lies between 0 and 219, so narrowing the long to int for the
    		// switch leaves each one unchanged.
    		switch((int)m_lValue)
    		{
    		case 0:
        		szRetVal =  "E_SE_Op_Success";
        		break;
    		case 1:
        		szRetVal =  "E_SE_Op_Failed";
        		break;
    		case 2:
        		szRetVal =  "E_SE_Op_NotSupported";
        		break;
    		case 3:
        		szRetVal = "E_SE_InvalidPassword";
        		break;
    		case 4:
        		szRetVal = "E_SE_Generic";
        		break;
    		case 5:
        		szRetVal =  "E_SE_StreamConflict";
        		break;
    		case 6:
        		szRetVal =  "E_SE_TakeOver";
        		break;
    		case 7:
        		szRetVal =  "E_SE_Disconnected";
        		break;
    		case 8:
        		szRetVal =  "E_SE_StreamDisabled"; 
        		break;
    		case 9:
        		szRetVal = "E_SE_LANStreamDisabled";
        		break;
    		case 10:
        		szRetVal = "E_SE_WANStreamDisabled";
        		break;
    		case 11:
        		szRetVal =  "E_SE_Fw_Upgrade_InProgress";
        		break;
    		case 12:
        		szRetVal =  "E_SE_Unconfigured_SlingBox";
        		break;
    		case 13:
        		szRetVal = "E_SE_Op_Timeout";
        		break;
    		case 14:
        		szRetVal = "E_SE_Conn_Invalid_IP_or_Port";
        		break;
    		case 15:
        		szRetVal =  "E_SE_Conn_Invalid_Domain";
        		break;
    		case 16:
        		szRetVal = "E_SE_Conn_Failed";
        		break;
    		case 17:
        		szRetVal = "E_SE_Sparcs_Server_Busy";
        		break;
    		case 18:
        		szRetVal =  "E_SE_Sparcs_Server_Not_Available";
        		break;
    		case 19:
        		szRetVal = "E_SE_Sparcs_FinderId_Invalid";
        		break;
    		case 20:
        		szRetVal =  "E_SE_Sparcs_Internal_Error";
        		break;
    		case 21:
        		szRetVal =  "E_SE_Sparcs_Req_Not_Allowed";
        		break;
    		case 22:
        		szRetVal =  "E_SE_Sparcs_Invalid_Response";
        		break;
    		case 23:
        		szRetVal =  "E_SE_Sparcs_Not_Registered";
        		break;
    		case 24:
        		szRetVal =  "E_SE_Sparcs_ConnList_Empty";
        		break;
    		case 25:
        		szRetVal =  "E_SE_Relay_Server_Busy";
        		break;
    		case 26:
        		szRetVal =  "E_SE_Relay_Server_Not_Available";
        		break;    		
    		case 27:
        		szRetVal =  "E_SE_Relay_FinderId_Invalid";
        		break;
    		case 28:
        		szRetVal =  "E_SE_Relay_Internal_Error";
        		break;
    		case 29:
        		szRetVal =  "E_SE_Relay_Req_Not_Allowed";
        		break;
    		case 30:
        		szRetVal =  "E_SE_Relay_Invalid_Response";
        		break;
    		case 31:
        		szRetVal = "E_SE_Config_Invalid_Product_Id";
        		break;
    		case 32:
        		szRetVal = "E_SE_Config_Server_Busy";
        		break;
    		case 33:
        		szRetVal = "E_SE_Config_Server_Not_Available";
        		break;
    		case 34:
        		szRetVal = "E_SE_Sac_Invalid_Account";
        		break;
    		case 35:
        		szRetVal = "E_SE_Sac_Authentication_Failed";
        		break; 
    		case 36:
        		szRetVal =  "E_SE_Sac_Boxlist_Empty";
        		break; 
    		case 37:
        		szRetVal =  "E_SE_Sac_BoxParams_Unprocessable";
        		break; 
    		case 38:
        		szRetVal =  "E_SE_Sac_Fav_Update_Unprocessable";
        		break;
    		case 39:
        		szRetVal =  "E_SE_Sac_Server_Busy";
        		break;
    		case 40:
        		szRetVal =  "E_SE_Sac_Server_Not_Available";
        		break;
    		case 41:
        		szRetVal = "E_SE_SAC_Server_Internal_Error";
        		break;	
    		case 42:
        		szRetVal = "E_SE_SAC_Server_Req_Not_Allowed";
        		break;	
    		case 43:
        		szRetVal = "E_SE_Stream_HandShaking_Failure";
        		break;	
    		case 44:
        		szRetVal = "E_SE_Stream_Generic_Error";
        		break;	
    		case 45:
        		szRetVal = "E_SE_Stream_No_Data";
        		break;
            case 46:
            	szRetVal = "E_SE_SlingBox_Is_Offline";
            	break;
            case 47:
                szRetVal = "E_SE_SlingBox_Connection_Reset";
                break;
            case 48:
            	szRetVal = "E_SE_SA_Ping_Not_Received";
            	break;
		    case 49:
		    	szRetVal = "E_SE_Stream_Media_Unplugged";
		    	break;
            case 50:
		    	szRetVal = "E_SE_Stream_Media_Rebooted";
		    	break;
            case 51:
		    	szRetVal = "E_SE_Stream_Media_FwUpgrade_Started";
		    	break;
            case 52:
		    	szRetVal = "E_SE_Stream_Tv2_User_Disconnected";
		    	break;
            case 53:
		    	szRetVal = "E_SE_Stream_User_Selected_Factory_Defaults";
		    	break;
            case 200:
            	szRetVal = "E_SE_Unknown_Extended_Error";
            	break;
            case 204:
            	szRetVal = "E_SE_No_Internet_Connection";
            	break;
            case 218:
            	szRetVal = "E_SE_No_Activity_On_Streaming_Channel";
            	break;
            case 219:
            	szRetVal = "E_SE_Stream_Transfer_Operation_Timed_Out";
            	break;
            // Every current constant has its own case, so this branch is reached only by a value
            // that has no case. It prints that value in decimal, so a constant holding 205 would
            // print "205".
            default:
            	szRetVal = ""+ m_lValue;    		
    		}
    		return szRetVal;
    	}
    };
	
	
	/**
	 * Must be called once before the engine delivers any callback. Until then the handler field is
	 * null and every push would throw.
	 */
	public static void Initialize()
    {
       //create app event handler
        m_AppEventshandler = SBSPEKEventHandler.GetInstance();
    }
    /**
     * Always returns 0 and always pushes a status-change event. If a_dwStatus matches none of the
     * fifteen status values, for example 15, the event is still pushed but no status code is set
     * on it.
     */
    public static long OnStatusChange( int a_dwStatus) 
    {
    	// Logs the raw number before any mapping, so values that match no constant still show up
    	// in the log.
    	SBLogger.LOGString("SlingPlayerMobile", "PlayerEvents:OnStatusChange --" + a_dwStatus);
    	OnPlayerEvent evnt = new OnPlayerEvent();
    	evnt.SetEventType(eSESlingPlayerEventType.E_SE_StatusChange);
    	
        	// Tests the incoming int against each constant's stored value in turn. The order of
        	// the tests does not matter, because the stored values are distinct.
        	if (a_dwStatus == eSESlingPlayerStatus.E_SE_Buffering.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Buffering);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Connected.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Connected);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Connecting.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Connecting);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Controlling.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Controlling);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Locating.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Locating);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_NotConnected.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_NotConnected);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Optimizing.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Optimizing);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Paused.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Paused);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Starting.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Starting);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Stopping.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Stopping);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Streaming.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Streaming);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Connecting_TCP.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Connecting_TCP);
        	}
        	else if (a_dwStatus == eSESlingPlayerStatus.E_SE_Connecting_SUDP.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Connecting_SUDP);
        	}
        	else if ( a_dwStatus == eSESlingPlayerStatus.E_SE_Connecting_RELAY.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Connecting_RELAY);
        	}
        	else if ( a_dwStatus == eSESlingPlayerStatus.E_SE_Connecting_SNATT.GetPlayerStatus())
        	{
        		evnt.SetPlayerStatusCode(eSESlingPlayerStatus.E_SE_Connecting_SNATT);
        	}
            //push event to app event handler
            m_AppEventshandler.PushEvent(evnt);
        // The return value does not depend on the status. Callers always get 0 whether or not the
        // status matched.
        return 0;
    }
    
   
    /**
     * Creates no event and pushes nothing. It only returns 0.
     */
    public static long OnDiscoveryComplete()
   {
    	return 0;
    }
    
    /**
     * Always reports a successful discovery: the event carries opcode E_SE_Op_Discovery and error
     * code 0 from E_SE_Op_Success. It returns 0 without checking anything.
     */
    public static int OnGetSlingBoxDirectoryComplete() 
    {
    	OnPlayerEvent evnt = new OnPlayerEvent();
        evnt.SetEventType(eSESlingPlayerEventType.E_SE_OperationComplete);
    	evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Discovery);
    	evnt.SetOpErrorCode(eSEErrorCode.E_SE_Op_Success.GetErrorCode());
    	m_AppEventshandler.PushEvent(evnt);
       return 0;
    }
    /**
     * The raw error code is stored unchanged. Only the opcode is mapped to an enum constant. A
     * value that matches no opcode, for example 21, still produces a pushed event, but with no
     * operation code set.
     */
    public static void OnOperationComplete(long a_dwOpCode, long a_dwErrorCode) 
    {
    	OnPlayerEvent evnt = new OnPlayerEvent();
        evnt.SetEventType(eSESlingPlayerEventType.E_SE_OperationComplete);
    	// Stored as a raw long rather than an eSEErrorCode, so receivers compare it against
    	// GetErrorCode values such as 0 for success.
    	evnt.SetOpErrorCode(a_dwErrorCode);
    	// The branches are not in numeric order, but each opcode value is distinct, so at most one
    	// branch matches.
    	if (a_dwOpCode == eSEOpCode.E_SE_Op_ApplyEncodeParam.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_ApplyEncodeParam);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_ChannelChange.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_ChannelChange);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_ClientCaps.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_ClientCaps);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_Discovery.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Discovery);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_InputChange.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_InputChange);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_LoadInputCfg.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_LoadInputCfg);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_Login.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Login);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_Logout.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Logout);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_None.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_None);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_Pause.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Pause);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_Player_Initialize.GetOpcode())
        {
            evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Player_Initialize);
        }
    	
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_Seek.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Seek);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_SendIRCmd.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_SendIRCmd);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_Start.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Start);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_Stop.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_Stop);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_UpdateBoxAdd.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_UpdateBoxAdd);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_UpdateBoxDelete.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_UpdateBoxDelete);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_UpdateBoxEdit.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_UpdateBoxEdit);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_RemoteDataRefresh.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_RemoteDataRefresh);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_GetBoxList.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_GetBoxList);
    	}
    	else if (a_dwOpCode == eSEOpCode.E_SE_Op_ConfigReInitialize.GetOpcode())
    	{
    		evnt.SetOperationStatusCode(eSEOpCode.E_SE_Op_ConfigReInitialize);
    	}
    	
    	// Runs after the chain whether or not any branch matched, so every completion callback
    	// produces exactly one pushed event.
    	m_AppEventshandler.PushEvent(evnt);
    	
        
    }
    
    /**
     * Only thirteen codes are mapped: 7, 6, 44 is not among them. The mapped codes are 7, 6, 49 to
     * 53, 45, 200, 204, 219 and 218. Any other code, for example 3 for E_SE_InvalidPassword, still
     * yields a pushed error event, but with no SB error code set.
     */
    public static void OnError(long a_dwErrorCode) 
    {
    	OnPlayerEvent aEvent = new OnPlayerEvent();
    	aEvent.SetEventType(eSESlingPlayerEventType.E_SE_Error);
       
        // The constant is on the left of each comparison, but == on two longs gives the same
        // result either way round.
        if (eSEErrorCode.E_SE_Disconnected.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Disconnected);
        }
        else if (eSEErrorCode.E_SE_TakeOver.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_TakeOver);
        }
        else if (eSEErrorCode.E_SE_Stream_Media_Unplugged.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Stream_Media_Unplugged);
        }
        else if (eSEErrorCode.E_SE_Stream_Media_Rebooted.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Stream_Media_Rebooted);
        }
        else if (eSEErrorCode.E_SE_Stream_Media_FwUpgrade_Started.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Stream_Media_FwUpgrade_Started);
        }
        else if (eSEErrorCode.E_SE_Stream_Tv2_User_Disconnected.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Stream_Tv2_User_Disconnected);
        }
        else if (eSEErrorCode.E_SE_Stream_User_Selected_Factory_Defaults.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Stream_User_Selected_Factory_Defaults);
        }
        else if (eSEErrorCode.E_SE_Stream_No_Data.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Stream_No_Data);
        }
        else if (eSEErrorCode.E_SE_Unknown_Extended_Error.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Unknown_Extended_Error);
        }
        else if (eSEErrorCode.E_SE_No_Internet_Connection.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_No_Internet_Connection);
        }        
        else if (eSEErrorCode.E_SE_Stream_Transfer_Operation_Timed_Out.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_Stream_Transfer_Operation_Timed_Out);
        }
        else if (eSEErrorCode.E_SE_No_Activity_On_Streaming_Channel.GetErrorCode() == a_dwErrorCode)
        {
            aEvent.SetSBErrorCode(eSEErrorCode.E_SE_No_Activity_On_Streaming_Channel);
        }
        //push event to app event handler
        m_AppEventshandler.PushEvent(aEvent);
    	
    }
    /**
     * Matches the raw code against the async constants, including the HLS codes 1000 to 1003. A
     * value that matches no branch is still pushed with the async type, but without an async code.
     */
    public static void OnAsyncEvent(long a_dwOpCode)
    {
    	OnPlayerEvent evnt = new OnPlayerEvent();
    	evnt.SetEventType(eSESlingPlayerEventType.E_SE_Async);
    	// The single-statement branches have no braces, so each condition guards only the one
    	// SetAsyncCode call after it.
    	if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Audio_Only.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Audio_Only);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Audio_Track.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Audio_Track);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Audio_Video.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Audio_Video);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Video_Only.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Video_Only);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Ctrl_Mode_Off.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Ctrl_Mode_Off);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Ctrl_Mode_On.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Ctrl_Mode_On);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Unconfigured_Slingbox.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Unconfigured_Slingbox);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Unsupported_SB_Model.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Unsupported_SB_Model);
    	else if (eSEAsyncEvents.E_SE_Event_Unsupported_FW.GetOpcode() == a_dwOpCode)
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Unsupported_FW);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_UnSupported_Signal.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_UnSupported_Signal);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Video_Lock_Abscent.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Video_Lock_Abscent);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Video_Lock_Present.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Video_Lock_Present);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_FirstFrame_Rendering.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_FirstFrame_Rendering);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Control_Reconnect.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Control_Reconnect);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_Header_Changed.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_Header_Changed);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_HTTP_StreamInfo.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_HTTP_StreamInfo);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_HLS_PlayerPreparing.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_HLS_PlayerPreparing);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_HLS_PlayerPrepareComplete.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_HLS_PlayerPrepareComplete);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_HLS_NotSupported.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_HLS_NotSupported);
    	else if (a_dwOpCode == eSEAsyncEvents.E_SE_Event_HLS_Player_VideoLagging.GetOpcode())
    		evnt.SetAsyncCode(eSEAsyncEvents.E_SE_Event_HLS_Player_VideoLagging);
    	
    	// Sits outside the if/else chain, so it runs for every call whatever code arrived.
    	m_AppEventshandler.PushEvent(evnt);
    }
    
    
    /**
     * Has an empty body. It neither builds nor pushes an event.
     */
    public static void OnVideoInputChange()
    {
    	
    }
    
	/**
	 * Forwards an event that the caller has already built. Nothing here sets or checks its type or
	 * codes, so the caller must fill them in before calling.
	 */
	public static void OnHLSEvent(final OnPlayerEvent a_HLSEvent)
	{
		m_AppEventshandler.PushEvent(a_HLSEvent);
	}
    /**
     * Maps 2 to EStateBad and 1 to EStateGood. Anything else, including 0 and out-of-range values
     * such as 5, becomes EStateNone, so the pushed event always carries a state.
     */
    public static void onBitRateVariation(long a_dwBitRateVariationState)
    {
    	OnPlayerEvent evnt = new OnPlayerEvent();
    	if (evnt != null)
    	{
            evnt.SetEventType(eSESlingPlayerEventType.E_SE_BitRateVariation);
            // Checks the bad state first. The values are distinct, so the order of the checks does
            // not change the result.
            if (a_dwBitRateVariationState == eSEBitRateVariationState.EStateBad.GetOpcode())
            {
                evnt.setBitRateVariationState(eSEBitRateVariationState.EStateBad);
            }
            else if (a_dwBitRateVariationState == eSEBitRateVariationState.EStateGood.GetOpcode())
            {
                evnt.setBitRateVariationState(eSEBitRateVariationState.EStateGood);
            }
            else
            {
            	// none
            	evnt.setBitRateVariationState(eSEBitRateVariationState.EStateNone);
            }

            // Sits inside the null check, but a freshly constructed object is never null, so the
            // event is pushed on every call.
            m_AppEventshandler.PushEvent(evnt);
    	}

    }

    
    /**
     * Always tags the event with E_SE_StatusNoError, whatever a_dwErrorCode holds.
     * a_QueryIdentifier is what lets a receiver match this event to the query that produced it.
     */
    public static void OnEPGDataAvailable(long a_responseID	, long a_QueryIdentifier, long a_dwErrorCode)
    {
    	OnPlayerEvent evnt = new OnPlayerEvent();
        evnt.SetEventType(eSESlingPlayerEventType.E_SE_EPGInfo);
        evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusNoError);
        // Carries the caller's query identifier unchanged, so partial-data events and the
        // completion event for the same query share one identifier.
        evnt.setQueryIdentifier(a_QueryIdentifier);
		m_AppEventshandler.PushEvent(evnt);
        evnt.SetOpErrorCode(0);
    }

    /**
     * Maps the raw long result onto the EPG codes from -5 to 3. Any other value, including 4
     * itself and, for example, 7 or -9, becomes E_SE_MaxValue.
     */
    public static void OnEPGDataComplete(long a_responseID	, long a_QueryIdentifier, long a_dwErrorCode)
    {
    	OnPlayerEvent evnt = new OnPlayerEvent();
        evnt.SetEventType(eSESlingPlayerEventType.E_SE_EPGInfo);
        // The long argument is compared with each int code after widening. For example, -2 selects
        // E_SE_StatusErrorTimedout.
        if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusNoError.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusNoError);
        }
        else if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusNoErrorCached.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusNoErrorCached);
        }
        else if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusNoErrorCancelled.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusNoErrorCancelled);
        }
        else if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusNoErrorPaused.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusNoErrorPaused);
        }
        else if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusError.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusError);
        }
        else if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusErrorConnFailed.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusErrorConnFailed);
        }
        else if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusErrorServerError.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusErrorServerError);
        }
        else if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusErrorServerNotAvailable.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusErrorServerNotAvailable);
        }
        else if (a_dwErrorCode == eSEEPGErrorCode.E_SE_StatusErrorTimedout.GetEPGErrorCode())
        {
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_StatusErrorTimedout);
        }
        else
        {
            // This fallback is the only way E_SE_MaxValue is ever set, because no branch tests for
            // its own value of 4.
            evnt.SetEPGErrorCode(eSEEPGErrorCode.E_SE_MaxValue);

        }
        evnt.setQueryIdentifier(a_QueryIdentifier);
    	// Sets the op error code to 1 for every completion, whatever the EPG result was. The
    	// actual outcome travels only in the EPG error code set above.
    	evnt.SetOpErrorCode(1);
		//push event to app event handler
		m_AppEventshandler.PushEvent(evnt);
    	
    }
    
    /**
     * Passes the raw error code through unmapped, so receivers interpret the number themselves.
     */
    public static void OnGetChannelsComplete(long a_dwErrorCode)
    {
    	OnPlayerEvent evnt = new OnPlayerEvent();
        evnt.SetEventType(eSESlingPlayerEventType.E_SE_GetChannels);
    	evnt.SetOpErrorCode(a_dwErrorCode);
    	//push event to app event handler
		m_AppEventshandler.PushEvent(evnt);
    }

    /**
     * Logs the call, then pushes a favourites-update event that carries the raw error code without
     * mapping it to any enum.
     */
    public static void OnFavChannelsUpdate(long a_dwErrorCode)
    {
    	SBLogger.LOGString("PlayerEvent", "OnFavChannelsUpdate()");
    	OnPlayerEvent evnt = new OnPlayerEvent();
        evnt.SetEventType(eSESlingPlayerEventType.E_SE_FavChannelsUpdate);
    	evnt.SetOpErrorCode(a_dwErrorCode);
    	//push event to app event handler
		m_AppEventshandler.PushEvent(evnt);
    }
};
