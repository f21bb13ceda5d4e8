package com.netease.nrtc.engine.rawapi;

/**
 * 编码器码率设置接口选项
 */
public interface RtcBitrateOption {
	/**
	 * 设置编码器码率，采用相等的最小码率和最大码率尝试实现
	 */
	int OpForce = 0;

	/**
	 * 设置编码器最大码率，实际接近于此
	 */
	int OpUpper = 1;

	/**
	 * 设置编码器最小码率，实际上接近于此
	 */
	int OpLower = 2;
}
