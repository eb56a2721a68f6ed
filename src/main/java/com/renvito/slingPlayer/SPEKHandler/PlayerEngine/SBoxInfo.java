package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * One entry of the box directory. The fields are the ones Start and UpdateBox pass to the native
 * side.
 */
public class SBoxInfo {
	public short[] ucaID; // finder id
	public String szBoxName;
	public String ucaPasswd;
	public String szIPAddr;
	public short wPort;
	public short wSUDPPort;
	public boolean bLookUpByID;
	public boolean bIsAdmin;
	public int dwProductID;
	public int dwMemSBID;

	/**
	 * Fills this entry from box aIndex of the native directory. JNIGetBoxDirectory writes one
	 * record per box, little-endian: u16 n and n u16 of finder id; name, password and IP address
	 * each as u16 length and UTF-8 bytes; i16 port; i16 SUDP port; u8 lookup by id; u8 admin; i32
	 * product id; i32 member box id. It returns the bytes written, or minus the bytes needed when
	 * the buffer is too small. Returns 0, or -1 when there is no box aIndex.
	 */
	public int GetBoxAt(int aIndex) {
		byte[] lBoxInfo = new byte[1024];
		int lSize = PlayerEngine.JNIGetBoxDirectory(lBoxInfo);
		if (lSize < 0) {
			lBoxInfo = new byte[-lSize];
			lSize = PlayerEngine.JNIGetBoxDirectory(lBoxInfo);
		}
		ByteBuffer lBuffer = ByteBuffer.wrap(lBoxInfo, 0, lSize).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i <= aIndex; i++) {
			if (!lBuffer.hasRemaining())
				return -1;
			ucaID = new short[lBuffer.getShort()];
			for (int j = 0; j < ucaID.length; j++)
				ucaID[j] = lBuffer.getShort();
			szBoxName = ReadString(lBuffer);
			ucaPasswd = ReadString(lBuffer);
			szIPAddr = ReadString(lBuffer);
			wPort = lBuffer.getShort();
			wSUDPPort = lBuffer.getShort();
			bLookUpByID = lBuffer.get() != 0;
			bIsAdmin = lBuffer.get() != 0;
			dwProductID = lBuffer.getInt();
			dwMemSBID = lBuffer.getInt();
		}
		return 0;
	}

	private static String ReadString(ByteBuffer aBuffer) {
		byte[] lBytes = new byte[aBuffer.getShort()];
		aBuffer.get(lBytes);
		return new String(lBytes, Charset.forName("UTF-8"));
	}

	public String GetBoxName() {
		return szBoxName;
	}

	public int GetProductId() {
		return dwProductID;
	}
}
