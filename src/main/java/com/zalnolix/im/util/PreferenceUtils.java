/*
 * Reads and writes string and long values in the private preferences file named by
 * PreUtils.FILE_NAME, saving changes through SharedPreferencesCompat.apply. The sugar methods pass
 * straight through to SugarUtils and use no Context.
 */
package com.zalnolix.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalnolix.im.util.prefUtils.SharedPreferencesCompat;
import com.zalnolix.im.util.prefUtils.SugarUtils;

/**
 * 按 Context 存取的偏好设置, 与 PreUtils 共用同一个文件
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        // Within a process, getSharedPreferences returns one instance per file name, so values
        // written here are visible to any other code reading the same file.
        return context.getSharedPreferences(PreUtils.FILE_NAME, Activity.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        SharedPreferencesCompat.apply(getPreferences(context).edit().putString(key, value));
    }

    public static void setPrefLong(Context context, String key, long value) {
        SharedPreferencesCompat.apply(getPreferences(context).edit().putLong(key, value));
    }

    /**
     * 糖罐收支缓存: [支出, 收入, 总数]
     */
    public static int[] getSugarInfo() {
        return SugarUtils.getSugarInfo();
    }

    public static void saveSugarInfo(int income, int expend, int sum) {
        SugarUtils.saveSugarInfo(income, expend, sum);
    }
}
