/*
 * Holds one Gson instance shared by all callers; from parses JSON into the given class through it.
 */
package com.zalnolix.im.util;

import com.google.gson.Gson;

/**
 * 全局共用的 Gson 实例
 */
public class GsonUtils {

    public static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * 解析出错时抛出 JsonSyntaxException, 空串返回 null
     */
    public static <T> T from(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
