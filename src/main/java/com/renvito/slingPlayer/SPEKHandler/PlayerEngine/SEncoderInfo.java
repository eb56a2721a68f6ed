/*
 * Plain holder of eleven encoder settings, filled in one call by PopulateFields and read through
 * its public fields. Each argument is copied unchanged to the field at the same position, with no
 * range checks.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

/**
 * Encoder settings, in the order SetEncodeParams sends them.
 */
public class SEncoderInfo {
	public int videoRsolution;
	public int wanVideoResolution;
	public int IFrameInterval;
	public int audioBitRate;
	public int videoBitRate;
	public int encoderMode;
	public int audioCodec;
	public int videoCodec;
	public int videoFPS;
	public int audioChannelType;
	public boolean audioOnly;

	/**
	 * Arguments are positional ints, so two swapped at a call site still compile and land in the
	 * wrong fields.
	 */
	public void PopulateFields(int videoRes, int wanVideoRes, int iFrameInt, int aAudioBitRate, int aVideoBitRate,
			int aEncoderMode, int aAudioCodec, int aVideoCodec, int aVideoFPS, int aAudioChannelType, boolean aAudioOnly) {
		videoRsolution = videoRes;
		wanVideoResolution = wanVideoRes;
		IFrameInterval = iFrameInt;
		audioBitRate = aAudioBitRate;
		videoBitRate = aVideoBitRate;
		encoderMode = aEncoderMode;
		audioCodec = aAudioCodec;
		videoCodec = aVideoCodec;
		videoFPS = aVideoFPS;
		audioChannelType = aAudioChannelType;
		audioOnly = aAudioOnly;
	}
}
