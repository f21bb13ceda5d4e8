package com.zalnolix.android.commons.presenter.model;

import android.content.Context;

import com.zalnolix.android.commons.http.BaseCallback;

/**
 * 功能描述：注册核心账号
 */
public interface IRegisterAccount extends IBaseModel {

    /**
     * @see #register(Context, String, String, String, String, String, String, BaseCallback)
     */
    @Deprecated
    void register(Context context, String account, String password, String source,
                  String visitor, String cipher, String smsCode, String imgVCode,
                  String imgVCodeKey, BaseCallback callback);

    /**
     * 注册
     *
     * @param context  上下文
     * @param account  用户登录账号
     * @param password 用户登录密码
     * @param source   服务商标识
     * @param visitor  id
     * @param cipher   参数
     * @param smsCode  手机短信验证码
     * @param callback 回调
     */
    void register(Context context, String account, String password, String source,
                  String visitor, String cipher, String smsCode, BaseCallback callback);
}
