/*
 * Fetches an image captcha as a Bitmap. The short overload supplies a 100×36 size and delegates to
 * the full one. The full overload checks the callback, context and connectivity, posts key, size,
 * length and source through AsyncHttpUtils, then decodes the raw response bytes. Results reach the
 * caller through the callback: success with a decoded Bitmap, or failure with an IBaseModel
 * message or this class's own captcha failure text.
 */
package com.zalnolix.android.commons.presenter.model.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolix.android.commons.constants.HttpURLConstant;
import com.zalnolix.common.http.AsyncHttpUtils;
import com.zalnolix.android.commons.presenter.model.IVerificationCode;
import com.zalnolix.android.commons.utils.NetWorkUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 功能描述：图形验证码获取
 */
public class VerificationCode implements IVerificationCode {

    /**
     * 获取验证码失败提示
     */
    private static final String imageVifyFailure = "获取验证码失败, 请稍候再试...";


    @Override
    public void getImageVify(Context context, String key, String source, Callback imageVifyListener) {
        getImageVify(context, key, 100, 36, source, imageVifyListener);
    }

    @Override
    public void getImageVify(Context context, String key, int width, int height,
                             String source, Callback imageVifyListener) {
        // A missing callback throws at once because no failure could be reported; a null context
        // or no network is instead reported through the callback, and no request is sent.
        if (imageVifyListener == null) throw new RuntimeException("add callback");
        if (context == null) {
            imageVifyListener.failure(REQUEST_FAILURE);
            return;
        }
        if (!NetWorkUtils.isConnected(context)) {
            imageVifyListener.failure(NETWORK_FAILURE);
            return;
        }
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("key", key);
        requestData.put("width", String.valueOf(width));
        requestData.put("height", String.valueOf(height));
        // len is fixed at 4 and time at 3600; only key, width, height and source vary per call.
        requestData.put("len", "4");
        requestData.put("source", source);
        requestData.put("time", "3600");

        AsyncHttpUtils.post(context, HttpURLConstant.baseHttpURL.getVerifyCode(), requestData,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only status 200 is decoded; any other code reaching onSuccess fails with
                        // the captcha message.
                        if (statusCode == 200) {
                            // decodeByteArray returns null for bytes that are not an image.
                            // OutOfMemoryError is caught as well, so a large bitmap reports
                            // failure rather than crashing. A null responseBody throws on .length
                            // and also ends in failure.
                            try {
                                Bitmap resultData = BitmapFactory
                                        .decodeByteArray(responseBody, 0, responseBody.length);
                                if (resultData == null) {
                                    imageVifyListener.failure(imageVifyFailure);
                                } else {
                                    imageVifyListener.success(resultData);
                                }
                            } catch (Exception | OutOfMemoryError ex) {
                                imageVifyListener.failure(imageVifyFailure);
                            }
                        } else {
                            imageVifyListener.failure(imageVifyFailure);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // Every transport or server error maps to the same captcha message,
                        // discarding statusCode and error.
                        imageVifyListener.failure(imageVifyFailure);
                    }
                });
    }
}
