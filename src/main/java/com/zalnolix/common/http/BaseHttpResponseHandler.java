/*
 * Abstract handler for the signed post: besides the text callbacks it supplies the TGT and ST URL,
 * stores a renewed ST and receives invalid-TGT notices.
 */
package com.zalnolix.common.http;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

public abstract class BaseHttpResponseHandler extends TextHttpResponseHandler {

	public BaseHttpResponseHandler() {}
	
	/**
	 * 获取TGT
	 * @param context
	 * @return 如果为空，则认为TGT失效
	 */
	public abstract String getTGT(Context context);
	/**
	 * 获取ST Url
	 */
	public abstract String  getStUrl(Context  context);
	/**
	 * 获取到ST后，进行ST重置
	 * @param st
	 */
	public abstract void setST(final Context context, final String st);
	/**
	 * TGT失效
	 */
	public abstract void onTgtInvalid(String result);
	
}
