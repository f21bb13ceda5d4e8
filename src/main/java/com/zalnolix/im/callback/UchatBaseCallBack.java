/*
 * BaseCallback base whose methods do nothing: the single-argument failure forwards with code
 * "-1000", and subclasses override only the outcomes they need.
 */
package com.zalnolix.im.callback;

import com.zalnolix.android.commons.http.BaseCallback;

/**
 * uchat服务器回调方法--基类（无tgt效验）
 *
 */
public abstract class UchatBaseCallBack implements BaseCallback {

	@Override
	public void failure(String errorNo) {
		failure("-1000", errorNo);
	}

	@Override
	public void failure(String errorNo, String strMsg) {

	}

	@Override
	public void success(String result) {

	}

}
