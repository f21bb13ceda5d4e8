/*
 * Keeps at most one progress dialog for the whole app in a static field. Showing a new one first
 * dismisses and forgets the previous one, and dismissProgressDialog can be called any number of
 * times.
 */
package com.zalnolix.im.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度框
 */
public class DialogMaker {

    private static ProgressDialog progressDialog;

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    // Dismissing throws IllegalArgumentException when the owning window is already
                    // gone. The error is swallowed so the field below is still cleared.
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 所在Activity已经销毁
                }
            }
            progressDialog = null;
        }
    }
}
