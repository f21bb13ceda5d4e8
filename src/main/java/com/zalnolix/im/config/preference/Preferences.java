package com.zalnolix.im.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnolix.im.DemoCache;

/**
 * 应用级本地配置：登录账号、令牌和引导页标记
 */
public class Preferences {

    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void saveString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }

    public static void saveBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    /**
     * 退出登录时清除账号和令牌
     */
    public static void clear() {
        getSharedPreferences().edit().remove(KEY_USER_ACCOUNT).remove(KEY_USER_TOKEN).apply();
    }

    static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Uchat", Context.MODE_PRIVATE);
    }
}
