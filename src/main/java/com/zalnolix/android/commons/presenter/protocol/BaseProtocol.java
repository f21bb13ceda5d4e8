/*
 * Maps the server's common reply envelope: a success flag, a code and a message as strings, and a
 * data payload kept as an unparsed JsonElement so each caller can convert it to its own type
 * later.
 */
package com.zalnolix.android.commons.presenter.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * 服务端统一返回结构 {"success":..,"code":..,"msg":..,"data":..}.
 * data 保持为 JsonElement, 调用方再按自己的类型解析 (也可按原始类型 BaseProtocol.class 解析).
 */
public class BaseProtocol<T> {

    public boolean success;

    public String code;

    public String msg;

    /**
     * "data":null 或缺少时为 null
     */
    @JsonAdapter(NullableElement.class)
    public JsonElement data;

    public static class NullableElement implements TypeAdapterFactory {
        @Override
        public <E> TypeAdapter<E> create(Gson gson, TypeToken<E> type) {
            // Returns Gson's own adapter for whatever type is requested.
            return gson.getAdapter(type);
        }
    }
}
