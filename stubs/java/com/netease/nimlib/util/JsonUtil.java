// Stand-in for an IM cloud SDK internal class, written from the in-tree AVChatRecord's calls.
package com.netease.nimlib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** org.json helpers that answer 0/false/null instead of throwing. */
public class JsonUtil {
    public static JSONObject parseObject(String s) {
        try {
            return s == null ? null : new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getInt(JSONObject o, String key) {
        return o.optInt(key);
    }

    public static long getLong(JSONObject o, String key) {
        return o.optLong(key);
    }

    public static boolean getBoolean(JSONObject o, String key) {
        return o.optBoolean(key);
    }

    public static JSONObject getObject(JSONObject o, String key) {
        return o.optJSONObject(key);
    }

    public static JSONArray getArray(JSONObject o, String key) {
        return o.optJSONArray(key);
    }

    public static String getStringAt(JSONArray a, int i) {
        return a.isNull(i) ? null : a.optString(i);
    }

    public static void putInt(JSONObject o, String key, int value) {
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static void putLong(JSONObject o, String key, long value) {
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
