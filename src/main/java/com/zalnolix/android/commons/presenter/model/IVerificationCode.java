package com.zalnolix.android.commons.presenter.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 功能描述：图形验证码获取
 */
public interface IVerificationCode extends IBaseModel {

    /**
     * 获取图形验证码
     * @param context   上下文
     * @param key       唯一标识
     * @param source    服务商标识
     */
    void getImageVify(Context context, String key, String source, Callback imageVfListener);

    /**
     * 获取图形验证码
     * @param context   上下文
     * @param key       唯一标识
     * @param width     图形验证码宽
     * @param height    图形验证码高
     * @param source    服务商标识
     */
    void getImageVify(Context context, String key, int width, int height,
                      String source, Callback imageVifyListener);

    /**
     * Gets the decoded image on success, or a user-facing failure text otherwise.
     */
    interface Callback {

        /**
         * resultData comes straight from BitmapFactory and is not null-checked before this call.
         */
        void success(Bitmap resultData);

        void failure(String failure);
    }
}
