/*
 * Static native bridge used by NetEngine. init registers a net_callback through which the native
 * side reports events back. The other methods drive login, logout, relogin, media and notification
 * sending, network type, mode and rate thresholds.
 */
package com.netease.nrtc.net;

public class Netlib {
	public native static int version();
	
	/**
	 * NetEngine passes itself as cb, with fresh empty parameter and result objects, and treats any
	 * positive return as success.
	 */
	public native static int init(net_callback cb,rtc_parameter rtc_params
								,auth_result ret);
	public native static int login(net_config client);
	public native static long[] logout(int paramLen,int encipherType,int channelNameLen);
	public native static int relogin();
	public native static int uninit();

	public native static int sendVideo(byte[] frame, int size, int dtx);
	public native static int sendAudio(byte[] frame, int size, int dtx);
	public native static int sendNotify(byte[] data,int len,long target);
	
	public native static int setNetType(int type);
	
	public native static int setMode(int mode);	//(rtc_mode_voice=1, rtc_mode_video=2)

	public native static int setVideoRateThreshold(int highLossRate,int highRate,int lowRate);
	public native static int setAudioRateAndRttThreshold(int highLossRate, int lowLossRate, int highRtt, int lowRtt);
}
