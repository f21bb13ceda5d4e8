package com.zalnolix.im.loginim;

import android.graphics.Bitmap;

/**
 * Callbacks that report registration results and image verification code loading.
 */
public interface IRegisterView {

    /**
     * 注册成功回调
     *
     * @param string body内容
     */
    void registerSuccess(String string);

    /**
     * 注册失败，详细失败信息
     *
     * @param message 提示
     */
    void registerFailure(String message);

    //获得图形验证码成功回调
    void imageVifySuccess(Bitmap bitmap);

    //获得图形验证码失败回调
    void imageVifyFailure(String message);
}
