package com.netease.nrtc.engine.rawapi;

/**
 * 角色，类型
 */
public interface RtcRole {
	/**
	 * 普通
	 */
	int NORMAL=0;
	
	/**
	 * 旁听者
	 */
	int AUDIENCE=1;
}
