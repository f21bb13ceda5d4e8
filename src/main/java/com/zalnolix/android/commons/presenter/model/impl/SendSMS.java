/*
 * Requests a registration SMS code. Mobile, device type and IMEI are put into a presized map, and
 * the image captcha fields are added only when both are non-blank. The map is then signed and
 * posted to the V3 register-SMS endpoint, with results going straight to the caller's
 * BaseCallback.
 */
package com.zalnolix.android.commons.presenter.model.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalnolix.android.commons.constants.HttpURLConstant;
import com.zalnolix.android.commons.http.BaseCallback;
import com.zalnolix.android.commons.http.ZalnolixHttpUtils;
import com.zalnolix.android.commons.presenter.model.ISendSMS;
import com.zalnolix.android.commons.utils.GenerateSignDemo;
import com.zalnolix.android.commons.utils.StringUtils;

import java.util.HashMap;

/**
 * 发送验证码
 *
 */
public class SendSMS implements ISendSMS {

    @Override
    public void sendSMS(Context context, String mobile, int deviceType, @NonNull String imgVCodeKey,
                        @NonNull String imgVCode, String imei, BaseCallback uBaseCallback) {

        // Initial capacity 7 equals the most entries ever put: three base fields, the two captcha
        // fields, sign and time.
        HashMap<String, String> requestData = new HashMap<>(7);
        requestData.put("mobile", mobile);
        requestData.put("device", String.valueOf(deviceType));
        requestData.put("imei", imei); //串号
        // The captcha fields are sent as a pair or not at all; e.g. a non-blank key with a blank
        // code sends neither, regardless of the @NonNull annotations.
        if (StringUtils.isNotBlank(imgVCodeKey) && StringUtils.isNotBlank(imgVCode)) {
            requestData.put("imgVCodeKey", imgVCodeKey); //图形验证码key
            requestData.put("imgVCode", imgVCode); //图形验证码
        }

        long time = System.currentTimeMillis();
        String sign = GenerateSignDemo.generateCommonSign(time, requestData);
        requestData.put("sign", sign);
        requestData.put("time", Long.toString(time));

        ZalnolixHttpUtils.operation(context, HttpURLConstant.baseHttpURL.getRegisterSMSV3(),
                requestData, uBaseCallback);
    }
}
