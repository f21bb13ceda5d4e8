/*
 * Reads and writes typed values in one private SharedPreferences file named by FILE_NAME, always
 * opened through NimUIKit's context. Each getter returns the stored value or the caller's default.
 * Each setter, remove and clear builds an Editor and commits it through
 * SharedPreferencesCompat.apply. When NimUIKit has no context, getters return their default,
 * contains returns false, getAll returns null, and writes are dropped without notice.
 */
package com.zalnolix.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.util.prefUtils.SharedPreferencesCompat;

import java.util.Map;

/**
 * SharedPreferences存取工具方法类
 */
public class PreUtils {
    /**
     * Every method opens this same file, so keys of all value types share one namespace, and a key
     * reused for two types collides.
     */
    public static final String FILE_NAME = "zalnolix_im_data";

    /**
     * 取出String类型保存值
     *
     * @param key          保存值key
     * @param defaultValue 默认值
     * @return 保存值或默认值
     */
    public static String getString(String key, String defaultValue) {
        // The kit's context is checked on every call, and the SharedPreferences instance is
        // fetched again each time instead of being kept.
        if (NimUIKit.getContext() != null) {
            SharedPreferences setPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException instead of returning the default.
            return setPreferences.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 存储String类型值
     *
     * @param key   保存key
     * @param value 保存值
     */
    public static void setString(String key, String value) {
        // Without a context the value is discarded, and the caller gets no sign of it.
        if (NimUIKit.getContext() != null) {
            SharedPreferences setPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            Editor editor = setPreferences.edit();
            editor.putString(key, value);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 取出boolean类型保存值
     *
     * @param key          保存值key
     * @param defaultValue 默认值
     * @return 保存值或默认值
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences setPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            // A missing key returns defaultValue, and so does a missing context, so callers cannot
            // tell the two cases apart.
            return setPreferences.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 存储boolean类型值
     *
     * @param key   保存key
     * @param value 保存值
     */
    public static void setBoolean(String key, boolean value) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences setPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            Editor editor = setPreferences.edit();
            editor.putBoolean(key, value);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 取出int类型保存值
     *
     * @param key          保存值key
     * @param defaultValue 默认值
     * @return 保存值或默认值
     */
    public static int getInt(String key, int defaultValue) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            // The type must match the setter: a value saved with setLong cannot be read here.
            return sharedPreferences.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 存储int类型值
     *
     * @param key   保存key
     * @param value 保存值
     */
    public static void setInt(String key, int value) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            // Goes through the same apply path as the other setters, so all writes commit the same
            // way.
            editor.putInt(key, value);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 取出float类型保存值
     *
     * @param key          保存值key
     * @param defaultValue 默认值
     * @return 保存值或默认值
     */
    public static float getFloat(String key, float defaultValue) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            return sharedPreferences.getFloat(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 存储float类型值
     *
     * @param key   保存key
     * @param value 保存值
     */
    public static void setFloat(String key, float value) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 取出long类型保存值
     *
     * @param key          保存值key
     * @param defaultValue 默认值
     * @return 保存值或默认值
     */
    public static long getLong(String key, long defaultValue) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            // Pairs only with setLong; an int stored under the same key is not widened.
            return sharedPreferences.getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 存储long类型值
     *
     * @param key   保存key
     * @param value 保存值
     */
    public static void setLong(String key, long value) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 移除key对应数据
     *
     * @param key 保存key
     */
    public static void remove(String key) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences setPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            Editor editor = setPreferences.edit();
            // Removing an absent key is harmless and still goes through apply.
            editor.remove(key);
            SharedPreferencesCompat.apply(editor);

        }
    }


    /**
     * 清除所有数据
     */
    public static void clear() {
        if (NimUIKit.getContext() != null) {
            SharedPreferences settings = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            Editor editor = settings.edit();
            // Empties the whole shared file, including keys saved by other features through this
            // class.
            editor.clear();
            SharedPreferencesCompat.apply(editor);
        }
    }


    /**
     * 查询某个key是否存在
     */
    public static boolean contains(String key) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            // True for a key that is present with a value of any type.
            return sharedPreferences.contains(key);
        } else {
            return false;
        }
    }


    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context ctx) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sp = NimUIKit.getContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            // The map holds every key and value in the file. With no context the result is null,
            // not an empty map.
            return sp.getAll();
        } else {
            return null;
        }
    }

}
