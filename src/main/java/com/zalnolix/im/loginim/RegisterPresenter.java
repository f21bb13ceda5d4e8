/*
 * Sends the registration form and fetches captcha images over HTTP on behalf of an IRegisterView.
 * register signs the form fields together with the current time and reports success or failure
 * from the parsed reply. getImageVify posts a captcha request for a caller-supplied key and
 * decodes the returned bytes into a Bitmap. Both methods do nothing when no view is set, and each
 * callback checks the view again before reporting.
 */
package com.zalnolix.im.loginim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.testin.agent.TestinAgent;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.android.commons.utils.GenerateSignDemo;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class RegisterPresenter {
    private IRegisterView registerView;

    public RegisterPresenter(IRegisterView registerView) {
        this.registerView = registerView;
    }

    public void register(final Context context, String tel, String pwd, String cipher_str, String key, String vifytValue) {
        if (registerView != null) {
            final String url = "https://passport.company.example/api/v1/account/register";
            HashMap<String, String> parmars = new HashMap<>();
            parmars.put("account", tel);
            parmars.put("password", pwd);
            parmars.put("source", "11");
            parmars.put("visitor", "");
            parmars.put("cipher", cipher_str);
            parmars.put("openId", "");
            parmars.put("imgVCode", vifytValue);
            parmars.put("imgVCodeKey", key);
            long time = System.currentTimeMillis();
            // Signed over the eight form entries, including the empty visitor and openId, before
            // time and sign are added.
            String sign = GenerateSignDemo.generateCommonSign(time, parmars);
            parmars.put("time", String.valueOf(time));
            parmars.put("sign", sign);
            ZalnolixHttpClient.post(context, url, parmars, new ZalnolixHttpResponse() {
                @Override
                public void onTgtInvalid(String message) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (registerView != null) {
                        // The failure text comes from the throwable's message, not from the
                        // response body.
                        registerView.registerFailure(throwable.getMessage());
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (registerView != null) {
                        // Only status 200 is parsed; any other success status reports a fixed
                        // message.
                        if (statusCode == 200) {
                            BaseProtocol baseProtocol = null;
                            try {
                                baseProtocol = GsonUtils.gson.fromJson(responseString, BaseProtocol.class);
                            } catch (JsonSyntaxException e) {
                                TestinAgent.uploadException(context, "BaseModelImpl.loadData.content ->" + responseString, e);
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success) {
                                    // Passes the server's msg; the activity substitutes its
                                    // default text when that is empty.
                                    registerView.registerSuccess(baseProtocol.msg);
                                } else {
                                    registerView.registerFailure(baseProtocol.msg);
                                }
                            } else {
                                // Reached when the body failed to parse and the error was uploaded
                                // above.
                                registerView.registerFailure("返回数据解析出错.");
                            }
                        } else {
                            registerView.registerFailure("数据返回出错...");
                        }
                    }
                }
            });
        }
    }

    public void getImageVify(Context context, String key) {
        if (registerView != null) {
            HashMap<String, String> params = new HashMap<>();
            // Only the key changes between calls; the other parameters are fixed for every
            // captcha.
            params.put("key", key);
            params.put("width", "100");
            params.put("height", "36");
            params.put("len", "4");
            params.put("source", "1");
            params.put("time", "3600");
            ZalnolixHttpClient.post(context, "http://msg.company.example/v1/img/vcode", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                    if (registerView != null) {
                        if (statusCode == 200) {
                            try {
                                // The catch covers both decoding exceptions and running out of
                                // memory on a large body, and turns either into the same captcha
                                // failure.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(responseString, 0, responseString.length);
                                registerView.imageVifySuccess(bitmap);
                            } catch (Exception | OutOfMemoryError e) {
                                registerView.imageVifyFailure("未能获取到验证码..");
                            }
                        } else {
                            registerView.imageVifyFailure("未能获取到验证码..");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                    if (registerView != null) {
                        // Every transport failure uses the same message, so the view's loading
                        // flag is cleared on any error path.
                        registerView.imageVifyFailure("未能获取到验证码..");
                    }
                }
            });
        }
    }
}
