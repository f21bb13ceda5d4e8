/*
 * Integer outcome codes passed to onResult by WrapBaseCallBack and CustomUIListener.
 */
package com.zalnolix.im.callback;

public class CodeValue {
	/**
	 * 成功  
	 */
	public static int SUCCESS = 3;
	/**
	 * 失败  
	 */
	public static int FAIL = -1;
	/**
	 * TGT失效
	 */
	public static int TGT = 0;
	
	/**
	 * 操作取消
	 */
	public static int CANCLE = 2;
}
