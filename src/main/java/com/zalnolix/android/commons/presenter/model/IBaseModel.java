/*
 * Chinese user-facing failure messages for network, request, response and parsing errors, shared
 * by extending interfaces.
 */
package com.zalnolix.android.commons.presenter.model;

public interface IBaseModel {

    String NETWORK_FAILURE = "未连接到网络, 请稍候再试...";
    String REQUEST_FAILURE = "数据请求出错, 请稍候再试...";
    String RESPONSE_FAILURE = "数据返回出错, 请稍候再试...";
    String RESPONSE_GSON_FAILURE = "数据解析出错, 请稍候再试...";
}
