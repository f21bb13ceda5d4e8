package com.zalnolix.android.commons.presenter.model;

import android.content.Context;

import com.zalnolix.android.commons.entity.LoginParams;

/**
 * 功能描述：登录操作
 */
public interface ILoginAccount extends IBaseModel {

    /**
     * 登录 获取 TGT
     * @param context       上下文
     * @param params        登录请求参数
     * @param tgtCallback   回调
     */
    void getTGT(Context context, LoginParams params, Callback tgtCallback);

    /**
     * Login result; the two failure overloads differ only in whether a separate message comes with
     * the response body.
     */
    interface Callback {
        /**
         * @param resultData    返回数据
         * @param statusCode    状态码
         * @param message       message
         */
        void success(String resultData, String statusCode, String message);

        void failure(String failure);

        void failure(String responseBody, String message);
    }
}
