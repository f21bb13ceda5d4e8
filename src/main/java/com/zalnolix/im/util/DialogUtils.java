/*
 * Builds a non-cancelable themed alert telling the user to check the network; returns null when
 * context is null, so callers must check.
 */
package com.zalnolix.im.util;

import android.app.AlertDialog;
import android.content.Context;

import com.zalnolix.im.R;

public class DialogUtils {

	public static AlertDialog getNotInternet(Context context) {
		if (context != null) {
			return new AlertDialog.Builder(context,R.style.dialogTheme)
			.setTitle("提示")
			.setMessage("请检查您的网络")
			.setCancelable(false)
			.setPositiveButton("确定", null).create();
		}
		return null;
	}

}
