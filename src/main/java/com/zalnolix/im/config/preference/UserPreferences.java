package com.zalnolix.im.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.zalnolix.im.DemoCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的消息提醒设置
 */
public class UserPreferences {

    private static final String KEY_SB_NOTIFY_TOGGLE = "sb_notify_toggle";
    private static final String KEY_DOWNTIME_TOGGLE = "down_time_toggle";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    public static void setNotificationToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_SB_NOTIFY_TOGGLE, on).apply();
    }

    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_SB_NOTIFY_TOGGLE, true);
    }

    public static void setDownTimeToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_DOWNTIME_TOGGLE, on).apply();
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        JSONObject json = new JSONObject();
        try {
            json.put("downTimeToggle", config.downTimeToggle);
            json.put("downTimeBegin", config.downTimeBegin);
            json.put("downTimeEnd", config.downTimeEnd);
            json.put("ring", config.ring);
            json.put("vibrate", config.vibrate);
        } catch (JSONException e) {
            return;
        }
        getSharedPreferences().edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, json.toString()).apply();
    }

    /**
     * 没有保存过时返回null
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        String text = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        if (text == null) {
            return null;
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        try {
            JSONObject json = new JSONObject(text);
            config.downTimeToggle = json.optBoolean("downTimeToggle");
            config.downTimeBegin = json.has("downTimeBegin") ? json.getString("downTimeBegin") : null;
            config.downTimeEnd = json.has("downTimeEnd") ? json.getString("downTimeEnd") : null;
            config.ring = json.optBoolean("ring", true);
            config.vibrate = json.optBoolean("vibrate", true);
        } catch (JSONException e) {
            return null;
        }
        return config;
    }

    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Uchat." + DemoCache.getAccount(), Context.MODE_PRIVATE);
    }
}
