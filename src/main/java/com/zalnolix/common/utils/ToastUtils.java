/*
 * Shows short or long toasts from text or a string resource, passing every call through one guard
 * that drops the toast when there is nothing to show.
 */
package com.zalnolix.common.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, @StringRes int resId) {
        // Context is checked here as well, because resolving the resource id needs it before show
        // can apply its own guard.
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, @StringRes int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_LONG);
        }
    }

    /**
     * context 为空(界面已销毁)或内容为空时不提示
     */
    private static void show(Context context, String message, int duration) {
        if (context != null && message != null && message.length() > 0) {
            Toast.makeText(context, message, duration).show();
        }
    }
}
