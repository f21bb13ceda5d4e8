/*
 * Raw audio buffer with its format; dataLen is stored apart from data.length.
 */
package com.netease.nrtc.sdk.common;

/**
 * Raw audio data
 */
public class AudioFrame {
    public byte[] data;
    public int dataLen;
    public int sampleRate;
    public int channelNum;
    public int bits;
}
