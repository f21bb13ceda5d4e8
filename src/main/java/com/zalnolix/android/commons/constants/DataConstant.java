/*
 * Keeps the login TGT string in app preferences under one fixed key, with methods to read,
 * overwrite and clear it. Clearing the ST is delegated to AsyncHttpUtils.
 */
package com.zalnolix.android.commons.constants;

import android.content.Context;

import com.zalnolix.common.http.AsyncHttpUtils;
import com.zalnolix.im.util.PreferenceUtils;

public class DataConstant {

    private static final String TGT_KEY = "key_commons_tgt";
    public static final String DEFAULT_ST = "APP-ST-INVALID";
    private static final String TGT_INVALID ="APP-TGT-INVALID";

    /**
     * 获取本地tgt
     */
    public static String getLocalTGT(Context context) {
        return PreferenceUtils.getPrefString(context, TGT_KEY, "");
    }

    /**
     * 保存本地tgt
     */
    public static void saveLocalTGT(Context context, String tgt) {
        PreferenceUtils.setPrefString(context, TGT_KEY, tgt);
    }

    /**
     * 通过上下文清除本地TGT
     */
    public static void clearTGT(Context uContext) {
        // Clearing writes the APP-TGT-INVALID marker instead of removing the key, so getLocalTGT
        // afterwards returns that marker.
        saveLocalTGT(uContext, TGT_INVALID);
    }

    public static void clearST() {
        AsyncHttpUtils.clearST();
    }
}
