package com.netease.nrtc.engine.rawapi;

/**
 * 网络质量
 */
public interface RtcNetworkQuality {
	/**
	 * 非常好
	 */
	int EXCELLENT=0;
	
	/**
	 * 良好
	 */
	int GOOD=1;
	
	/**
	 * 较差
	 */
	int POOR=2;
	
	/**
	 * 很差
	 */
	int BAD=3;
}
