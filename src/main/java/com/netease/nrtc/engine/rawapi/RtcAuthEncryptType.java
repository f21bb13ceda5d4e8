package com.netease.nrtc.engine.rawapi;

/**
 * 鉴权加密类型
 */
public interface RtcAuthEncryptType {
	/**
	 * 不加密
	 */
	int NONE=0;
	
	/**
	 * aes
	 */
	int AES=1;
	
	/**
	 * des
	 */
	int DES=2;
}
