/*
 * Wraps ProgressDialog with a fixed loading message that a touch outside never dismisses;
 * show(boolean) sets back-key cancelling before it shows.
 */
package com.zalnolix.im.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingProgress extends ProgressDialog {

    public LoadingProgress(Context context) {
        super(context);
        setMessage("加载中...");
        setCanceledOnTouchOutside(false);
    }

    /**
     * @param cancelable 返回键能否取消
     */
    public void show(boolean cancelable) {
        setCancelable(cancelable);
        show();
    }
}
