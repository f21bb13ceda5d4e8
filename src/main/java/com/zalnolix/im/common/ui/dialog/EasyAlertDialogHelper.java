/*
 * Provides factory methods for the two common forms of EasyAlertDialog: a one-button notice that
 * is shown at once, and an OK/Cancel dialog that is returned unshown so the caller can adjust it
 * and call show. Both pass the caller's title, message and cancelable flag straight through.
 */
package com.zalnolix.im.common.ui.dialog;

import android.content.Context;
import android.view.View;

import com.zalnolix.im.R;

/**
 * 常用提示框的创建
 */
public class EasyAlertDialogHelper {

    /**
     * Callback pair for the OK/Cancel dialog. The dialog is already dismissed when either method
     * runs.
     */
    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /**
     * 显示只有一个按钮的提示框，点击按钮关闭提示框后回调listener
     */
    public static void showOneButtonDiolag(Context context, CharSequence title, CharSequence message,
                                           CharSequence okStr, boolean cancelable, View.OnClickListener listener) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.addPositiveButton(okStr, listener);
        dialog.show();
    }

    /**
     * 创建确定/取消提示框，需调用show显示
     */
    public static EasyAlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       boolean cancelable, final OnDialogActionListener listener) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // The listener is called without a null check, so createOkCancelDiolag needs a non-null
        // listener.
        dialog.addPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.doOkAction();
            }
        });
        dialog.addNegativeButton(context.getString(R.string.cancel_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.doCancelAction();
            }
        });
        return dialog;
    }
}
