/*
 * Thin static wrappers that debug-log a non-empty parameter map and then pass the same context,
 * path, parameters and callback unchanged to the inherited helpers loadData, loadAllData or
 * operation. The overloads differ only in callback type, so the compile-time type of the listener
 * decides which inherited overload runs.
 */
package com.zalnolix.im.util.http;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.android.commons.http.BaseCallback;
import com.zalnolix.android.commons.http.ZalnolixHttpUtils;
import com.zalnolix.im.callback.UchatBaseCallBack;
import com.zalnolix.im.callback.UchatCallBack;

import java.util.HashMap;

public class AppNetUtils extends ZalnolixHttpUtils {
    public static void post(Context context, String urlPath, HashMap<String, String> params, UchatCallBack listener) {
        // params must be non-null, because size() is read first and a null map throws before any
        // request starts; an empty map skips logging but is still sent.
        if (params.size() != 0) {
            LogUtils.d(params);
        }
        ZalnolixHttpUtils.loadData(context, urlPath, params, listener);
    }

    public static void postAll(Context context, String urlPath, HashMap<String, String> params, UchatCallBack listener) {
        if (params.size() != 0) {
            LogUtils.d(params);
        }
        ZalnolixHttpUtils.loadAllData(context, urlPath, params, listener);
    }

    public static void postAll(Context context, String urlPath, HashMap<String, String> params, UchatBaseCallBack listener) {
        if (params.size() != 0) {
            LogUtils.d(params);
        }
        ZalnolixHttpUtils.loadAllData(context, urlPath, params, listener);
    }

    public static void post(Context context, String urlPath, HashMap<String, String> params, BaseCallback listener) {
        if (params.size() != 0) {
            LogUtils.d(params);
        }
        ZalnolixHttpUtils.loadData(context, urlPath, params, listener);
    }

    /**
     * operate calls the unqualified operation helper instead of loadData or loadAllData; urlPath
     * is final here but is only passed through.
     */
    public static void operate(Context context, final String urlPath, HashMap<String, String> params, UchatBaseCallBack listener) {
        if (params.size() != 0) {
            LogUtils.d(params);
        }
        operation(context, urlPath, params, listener);
    }

    public static void operate(Context context, final String urlPath, HashMap<String, String> params, UchatCallBack listener) {
        if (params.size() != 0) {
            LogUtils.d(params);
        }
        operation(context, urlPath, params, listener);
    }

}
