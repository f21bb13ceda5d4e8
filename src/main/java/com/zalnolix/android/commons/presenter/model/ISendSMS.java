package com.zalnolix.android.commons.presenter.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalnolix.android.commons.http.BaseCallback;

/**
 * 发送短信验证码
 *
 */
public interface ISendSMS extends IBaseModel {

    /**
     * 发送短信验证码
     *
     * @param context      上下文
     * @param mobile       手机号
     * @param deviceType   终端
     * @param imgVCodeKey  图片验证码key
     * @param imgVCode     图片验证码
     * @param imei         设备唯一标识
     * @param uBaseCallback callback
     */
    void sendSMS(Context context, String mobile, int deviceType, @NonNull String imgVCodeKey,
                 @NonNull String imgVCode, String imei, BaseCallback uBaseCallback);
}
