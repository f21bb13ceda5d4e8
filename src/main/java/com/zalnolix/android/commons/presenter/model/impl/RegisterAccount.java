/*
 * Registers a core account by posting a signed form through ZalnolixHttpUtils.operation, which
 * reports straight to the caller's BaseCallback. The deprecated overload also sends the image
 * captcha fields and chooses between the V3 endpoint and the older one based on whether an SMS
 * code was supplied. The current overload always targets V3 and sends no captcha fields.
 */
package com.zalnolix.android.commons.presenter.model.impl;

import android.content.Context;

import com.zalnolix.android.commons.constants.HttpURLConstant;
import com.zalnolix.android.commons.http.BaseCallback;
import com.zalnolix.android.commons.http.ZalnolixHttpUtils;
import com.zalnolix.android.commons.presenter.model.IRegisterAccount;
import com.zalnolix.android.commons.utils.GenerateSignDemo;
import com.zalnolix.android.commons.utils.StringUtils;

import java.util.HashMap;

/**
 * 功能描述：注册核心账号
 */
public class RegisterAccount implements IRegisterAccount {

    @Override
    @Deprecated
    public void register(Context context, String account, String password, String source,
                         String visitor, String cipher, String smsCode, String imgVCode,
                         String imgVCodeKey, BaseCallback callback) {
        // visitor and cipher pass through StringUtils.defaultString, while every other field is
        // put exactly as given.
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("password", password);
        requestData.put("source", source);
        requestData.put("visitor", StringUtils.defaultString(visitor));
        requestData.put("cipher", StringUtils.defaultString(cipher));
        requestData.put("imgVCode", imgVCode); //图形验证码
        requestData.put("imgVCodeKey", imgVCodeKey); //图形验证码

        // A non-blank smsCode selects V3, where the account goes under username together with
        // smsVCode; otherwise the account goes under account with no SMS field. The same flag
        // later picks the URL, e.g. smsCode null sends account=... to the older register endpoint.
        boolean isV3 = StringUtils.isNotBlank(smsCode);
        if (isV3) {//V3 注册
            requestData.put("smsVCode", smsCode); //短信
            requestData.put("username", account); //手机号
        } else {//旧注册 不增加短信验证码
            requestData.put("account", account); //用户名
        }

        // Signing happens after all business fields are in the map and before time and sign are
        // added, the same order used by every signed request in these models.
        long time = System.currentTimeMillis();
        String sign = GenerateSignDemo.generateCommonSign(time, requestData);
        requestData.put("time", String.valueOf(time));
        requestData.put("sign", sign);

        String url = isV3 ? HttpURLConstant.baseHttpURL.getRegisterV3() :
                HttpURLConstant.baseHttpURL.getRegister();

        ZalnolixHttpUtils.operation(context, url, requestData, callback);
    }


    @Override
    public void register(Context context, String account, String password, String source,
                         String visitor, String cipher, String smsCode, BaseCallback callback) {

        // Same fields as the V3 branch above, minus the image captcha pair; smsCode is put without
        // a blank check, so a blank code still goes to the V3 endpoint.
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("username", account); //手机号
        requestData.put("password", password);
        requestData.put("source", source);
        requestData.put("visitor", StringUtils.defaultString(visitor));
        requestData.put("cipher", StringUtils.defaultString(cipher));
        requestData.put("smsVCode", smsCode); //短信

        long time = System.currentTimeMillis();
        String sign = GenerateSignDemo.generateCommonSign(time, requestData);
        requestData.put("time", String.valueOf(time));
        requestData.put("sign", sign);

        ZalnolixHttpUtils.operation(context, HttpURLConstant.baseHttpURL.getRegisterV3(),
                requestData, callback);
    }
}
