package com.zalnolix.im.contact.protocol;

/**
 * DESCRIPTION：通讯录模块异步请求的回调接口
 */
public interface ContactHttpCallback<T> {
    // 请求成功
    void onSuccess(T data);

    // 请求失败
    void onFailed(int code, String errorMsg);
}
