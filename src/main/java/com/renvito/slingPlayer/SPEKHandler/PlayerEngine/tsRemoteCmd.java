package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

/**
 * One remote command. The native side fills it (JNIGetRemoteCommands and friends); the streaming
 * screen also builds its own to queue IR codes and channel changes for its worker.
 */
public class tsRemoteCmd {
	public enum eRemoteCmdType {
		teRemoteCmdType_BlastCode, teRemoteCmdType_ChannelUP, teRemoteCmdType_ChannelDown, teRemoteCmdType_ChannelChange_Explicit
	};

	// One or more function names separated by ';', e.g. "F_EXIT;F_BACK".
	public String szFunctionName;
	private byte m_IRCode;
	// The command's label, or the channel number of an explicit channel change.
	private String m_szCommand;
	private eRemoteCmdType m_CmdType;

	public byte getIRCode() {
		return m_IRCode;
	}

	public void SetIRCode(byte aIRCode) {
		m_IRCode = aIRCode;
	}

	public String getCommand() {
		return m_szCommand;
	}

	public void SetCommand(String aCommand) {
		m_szCommand = aCommand;
	}

	public eRemoteCmdType GetCmdType() {
		return m_CmdType;
	}

	public void SetCmdType(eRemoteCmdType aCmdType) {
		m_CmdType = aCmdType;
	}
}
