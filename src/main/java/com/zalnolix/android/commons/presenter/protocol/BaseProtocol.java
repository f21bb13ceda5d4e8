package com.zalnolix.android.commons.presenter.protocol;

import com.google.gson.JsonElement;

/**
 * 服务端统一返回结构 {"success":..,"code":..,"msg":..,"data":..}.
 * data 保持为 JsonElement, 调用方再按自己的类型解析 (也可按原始类型 BaseProtocol.class 解析).
 */
public class BaseProtocol<T> {

    public boolean success;

    public String code;

    public String msg;

    public JsonElement data;
}
