package com.netease.nrtc.engine.rawapi;

/**
 * Rtc模式
 */
public interface RtcMode {
	/**
	 * 语音模式
	 */
	int VOICE=1;
	
	/**
	 * 视频模式
	 */
	int VIDEO=2;
}
