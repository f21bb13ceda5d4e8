package com.zalnolix.android.commons.presenter.model;

import android.content.Context;

/**
 * 功能描述：绑定核心账号
 */
public interface IBindAccountAction extends IBaseModel {

    /**
     * @param context       上下文
     * @param account       绑定账号 手机或邮箱
     * @param password      密码
     * @param openId        第三方授权登录唯一标识
     * @param openType      第三方授权登录类型
     * @param deviceType    终端渠道标识
     * @param accessToken   加密的秘钥串
     * @param bindAccountCallback callback
     */
    void bindAccount(Context context, String account, String password,
                     String openId, String openType, int deviceType,
                     String accessToken, BindAccountCallback bindAccountCallback);


    /**
     * Receives the bind result; each method matches one BaseCallback method in BindAccountAction.
     */
    interface BindAccountCallback {

        void bindSuccess(String responseBody);
        void bindFailure(String responseBody);
        /**
         * This failure overload also carries the status code.
         */
        void bindFailure(String statusCode, String responseBody);
    }
}
