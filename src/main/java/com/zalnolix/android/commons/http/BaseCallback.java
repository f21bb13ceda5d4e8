/*
 * Request outcome callback with one success method and two failure overloads, one with an error
 * code and one without.
 */
package com.zalnolix.android.commons.http;

/**
 * 请求回调
 */

public interface BaseCallback  {
    void success(String msg);
    void failure(String msg);
    void failure(String code, String msg);
}
