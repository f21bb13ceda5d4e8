package com.netease.nrtc.engine.rawapi;

/**
 * 用户类型
 */
public interface RtcUserType {
	/**
	 * yixin
	 */
	int YIXIN = 0;

	/**
	 * SUPERCALL
	 */
	int SUPERCALL = 1;

	/**
	 * 云信通话
	 */
	int NIM = 2;

	/**
	 * NRTC
	 */
	int NRTC = 3;

    /**
     * HS and CAMERA lie outside the 0–3 run above, so range checks on 0..3 exclude them.
     */
    int HS = 101;

    /**
     * 摄像头
     */
    int CAMERA= 201;
}
