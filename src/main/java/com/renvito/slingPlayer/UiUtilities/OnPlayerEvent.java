/*
 * Carries one player engine event as a plain holder: whoever produces the event fills the fields
 * that apply through the setters, and the consumer reads them back through the getters. Only the
 * event type has a non-null default, E_SE_Unknown. The enum codes stay null until set, and the two
 * numeric fields start at 0, so a reader should check the event type before trusting the other
 * fields.
 */
package com.renvito.slingPlayer.UiUtilities;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;

public class OnPlayerEvent 
{
	PlayerEvents.eSESlingPlayerEventType m_eType			= PlayerEvents.eSESlingPlayerEventType.E_SE_Unknown;
	PlayerEvents.eSESlingPlayerStatus 	 m_eStatusCode		= null;
	PlayerEvents.eSEErrorCode 			 m_eErrorCode		= null;
	PlayerEvents.eSEOpCode 				 m_eOpCode			= null;
	PlayerEvents.eSEAsyncEvents	 		 m_eAsyncCode		= null;
	PlayerEvents.eSEEPGErrorCode		 m_eEPGErrCode		= null;
	/**
	 * This field is never initialised explicitly, so it reads as 0 until SetOpErrorCode is called.
	 */
	long 	   		 					 m_iOpErrorCode;
	PlayerEvents.eSEBitRateVariationState m_eBitRateVariationState = null;
	/**
	 * It is set and read only through setQueryIdentifier and getQueryIdentifier. It is 0 when
	 * never set, so a real 0 cannot be told apart from an unset value.
	 */
	long m_EPGQueryIdentifier = 0;
	
	
	public PlayerEvents.eSESlingPlayerEventType  GetEventType()
	{
		return m_eType;
	}
	public PlayerEvents.eSESlingPlayerStatus GetPlayerStatusCode()
	{
		return m_eStatusCode;
	}
	public PlayerEvents.eSEErrorCode  GetErrorCode()
	{
		return m_eErrorCode;
	}
	public long GetOpErrorCode()
	{
		return m_iOpErrorCode;
	}
	public PlayerEvents.eSEOpCode GetOperationStatusCode()
	{
		return m_eOpCode;
	}
	public PlayerEvents.eSEAsyncEvents GetAsyncCode()
	{
		return m_eAsyncCode;
	}
	public PlayerEvents.eSEBitRateVariationState getBitRateVariationState() 
	{
		return m_eBitRateVariationState;
	}
	
	public PlayerEvents.eSEEPGErrorCode GetEPGErrorCode()
	{
		return m_eEPGErrCode;
	}
	public void SetEventType( PlayerEvents.eSESlingPlayerEventType aType ) 
	{
		m_eType =	aType  ;
	}
	public void   SetPlayerStatusCode( PlayerEvents.eSESlingPlayerStatus aType )
	{
		m_eStatusCode		=	aType	;
		
	}
	public void   SetSBErrorCode( PlayerEvents.eSEErrorCode aType )
	{
		m_eErrorCode		=	aType	;
		
	}
	public void  SetOpErrorCode( long lOpError )
	{
		m_iOpErrorCode	 		=	lOpError;
	}
	public void  SetOperationStatusCode( PlayerEvents.eSEOpCode aType )
	{
		m_eOpCode			=	aType	;
	}
	public void  SetAsyncCode( PlayerEvents.eSEAsyncEvents aType )
	{
		m_eAsyncCode		=	aType	;
	}
	public void setBitRateVariationState(PlayerEvents.eSEBitRateVariationState aState) 
	{
		m_eBitRateVariationState = aState;
	}
	
	public void SetEPGErrorCode(PlayerEvents.eSEEPGErrorCode aEPGErrorCode) 
	{
		m_eEPGErrCode = aEPGErrorCode;
	}
	public void setQueryIdentifier(long a_QueryIdentifier) 
	{
		m_EPGQueryIdentifier = a_QueryIdentifier;
	}
	public long getQueryIdentifier() 
	{
		return m_EPGQueryIdentifier;
	}
	
};
