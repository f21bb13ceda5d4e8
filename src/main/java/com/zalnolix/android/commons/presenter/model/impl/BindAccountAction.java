/*
 * Binds a third-party login (openId/openType) to a core account by sending a signed form to the
 * account-bind endpoint. The request map is built from the arguments and signed with the current
 * time via GenerateSignDemo. It is then handed to ZalnolixHttpUtils.operation, and each of the
 * three BaseCallback outcomes is forwarded one-to-one to the caller's BindAccountCallback.
 */
package com.zalnolix.android.commons.presenter.model.impl;

import android.content.Context;

import com.zalnolix.android.commons.constants.HttpURLConstant;
import com.zalnolix.android.commons.http.BaseCallback;
import com.zalnolix.android.commons.http.ZalnolixHttpUtils;
import com.zalnolix.android.commons.presenter.model.IBindAccountAction;
import com.zalnolix.android.commons.utils.GenerateSignDemo;

import java.util.HashMap;

/**
 * 功能描述：绑定核心账号
 */
public class BindAccountAction implements IBindAccountAction {

    @Override
    public void bindAccount(Context context, String account, String password,
                            String openId, String openType, int deviceType,
                            String accessToken, BindAccountCallback bindAccountCallback) {

        // Every argument is put as given, so a null string becomes a null map value; deviceType is
        // sent as its decimal text, e.g. 2 becomes "2".
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("username", account);
        requestData.put("password", password);
        requestData.put("openId", openId);
        requestData.put("openType", openType);
        requestData.put("deviceType", Integer.toString(deviceType));
        requestData.put("accessToken", accessToken);

        // The map given to the signer holds only the six business fields, with time passed
        // separately; time and sign are added afterwards, so any field put after this point is not
        // part of what the signer saw.
        long time = System.currentTimeMillis();
        String sign = GenerateSignDemo.generateCommonSign(time, requestData);
        requestData.put("time", Long.toString(time));
        requestData.put("sign", sign);

        ZalnolixHttpUtils.operation(context, HttpURLConstant.baseHttpURL.getAccountBind(),
                requestData, new BaseCallback() {

                    @Override
                    public void success(String responseBody) {
                        bindAccountCallback.bindSuccess(responseBody);
                    }

                    @Override
                    public void failure(String responseBody) {
                        bindAccountCallback.bindFailure(responseBody);
                    }

                    @Override
                    public void failure(String statusCode, String responseBody) {
                        bindAccountCallback.bindFailure(statusCode, responseBody);
                    }
                });
    }
}
