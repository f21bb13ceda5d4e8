/*
 * Request outcome callback; tgtInvalid defaults to doing nothing, so implementers may skip it.
 */
package com.zalnolix.im.callback;

/**
 * 基础请求回调
 *
 */
public interface BaseRequestCallback {

    void success(String result);

    void failure(String strMsg);

    default void tgtInvalid(String strMsg) {
    }
}
