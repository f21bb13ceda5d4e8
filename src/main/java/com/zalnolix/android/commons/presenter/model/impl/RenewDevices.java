/*
 * Asks the server to send an SMS code to a mobile number. The number is put under username and
 * signed with the current time. The form is then posted through ZalnolixHttpUtils.operation to the
 * renew-devices SMS endpoint, and the caller's BaseCallback receives the result directly.
 */
package com.zalnolix.android.commons.presenter.model.impl;

import android.content.Context;

import com.zalnolix.android.commons.constants.HttpURLConstant;
import com.zalnolix.android.commons.http.BaseCallback;
import com.zalnolix.android.commons.http.ZalnolixHttpUtils;
import com.zalnolix.android.commons.presenter.model.IRenewDevices;
import com.zalnolix.android.commons.utils.GenerateSignDemo;

import java.util.HashMap;

/**
 * 续签设备
 */
public class RenewDevices implements IRenewDevices {

    @Override
    public void sendSMS(Context context, String mobile, BaseCallback baseCallback) {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("username", mobile);

        long time = System.currentTimeMillis();
        String sign = GenerateSignDemo.generateCommonSign(time, requestData);
        // sign is put before time here, but the map's final contents are the same either way,
        // since only the key-value pairs are sent.
        requestData.put("sign", sign);
        requestData.put("time", String.valueOf(time));

        ZalnolixHttpUtils.operation(context, HttpURLConstant.baseHttpURL.getRenewDevicesSMS(),
                requestData, baseCallback);
    }
}
