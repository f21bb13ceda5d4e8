/*
 * Runs a multi-step sign-in against HTTP endpoints and the NIM SDK, and reports each outcome to a
 * LoginView. login posts signed credentials and passes the returned data to loginSuccess. getSt
 * turns a tgt into a raw ticket string for stSuccess. getIMToken sends an st and parses a Token
 * for getIMTokenSuccess, and loginIM logs into the SDK's AuthService with an account and token.
 * None of these methods calls another, so the order of steps depends on whoever feeds one step's
 * result into the next. Every callback checks loginView for null before reporting.
 */
package com.zalnolix.im.loginim;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.testin.agent.TestinAgent;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.BooleanUtils;
import com.zalnolix.android.commons.utils.GenerateSignDemo;
import com.zalnolix.android.commons.utils.StringUtils;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.protocol.Token;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class LoginPresenter {
    /**
     * Receives every result. Each callback null-checks it, but nothing in this class ever sets it
     * to null.
     */
    private LoginView loginView;

    public LoginPresenter(LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * Asynchronous: the outcome arrives later through the handler's callbacks and is never
     * returned.
     */
    public void login(final Context context, final String account, final String password, String deviceType, String deviceUdid, String version, String deviceToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", account);
        map.put("password", password);
        map.put("device_type", deviceType);
        map.put("device_udid", deviceUdid);
        map.put("version", version);
        map.put("device_token", deviceToken);
        long time = System.currentTimeMillis();
        // The sign is computed while the map holds only the six credential and device entries,
        // together with the timestamp passed separately. Time, sign and location are added
        // afterwards, so they are not in the map at signing time.
        String sign = GenerateSignDemo.generateCommonSign(time, map);
        map.put("time", String.valueOf(time));
        map.put("sign", sign);
        String longitude = PreferenceUtils.getPrefString(context, "longitude", null);
        String latitude = PreferenceUtils.getPrefString(context, "latitude", null);
        // Location is sent only when both preferences are stored; if either is missing, both are
        // left out.
        if (longitude != null && latitude != null) {
            map.put("longitude", longitude);
            map.put("latitude", latitude);
        }
        final String url = "https://passport.company.example/m1/tickets";
        ZalnolixHttpClient.post(context, url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (loginView != null) {
                    String content = responseString;
                    TLog.log("login-------------------" + content);
                    BaseProtocol baseProtocol = null;
                    try {
                        // A parse error is uploaded with the raw body and leaves baseProtocol
                        // null, which falls through to the generic failure below.
                        baseProtocol = GsonUtils.gson.fromJson(content, BaseProtocol.class);
                    } catch (JsonSyntaxException e) {
                        TestinAgent.uploadException(context, "checkvalidate.content ->" + content, e);
                    }
                    if (baseProtocol != null) {
                        // Success needs both the flag and non-null data. A successful reply with
                        // null data still goes to loginFailure, using the server's msg.
                        if (baseProtocol.success && baseProtocol.data != null) {
                            // Account and password are handed back unchanged along with data's
                            // toString, so the view gets the credentials together with the reply.
                            loginView.loginSuccess(account, password, baseProtocol.data.toString());
                        } else {
                            loginView.loginFailure(baseProtocol.msg);
                        }
                    } else {
                        loginView.loginFailure("登录失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (loginView != null) {
                    // Any transport or non-2xx failure gets the same fixed retry message, whatever
                    // the status.
                    loginView.loginFailure("连接失败,请稍候重试...");
                }
            }
        });
    }

    /**
     * Posts to a ticket URL ending in tgt, and the service parameter carries that same URL.
     */
    public void getSt(final Context context, String tgt) {
        HashMap<String, String> map = new HashMap<>();
        final String url = "https://passport.company.example/m1/tickets/" + tgt;
        map.put("service", "https://passport.company.example/m1/tickets/" + tgt);
        ZalnolixHttpClient.post(context, url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (loginView != null) {
                    String content = responseString;
                    TLog.log("输出的st-----" + content);
                    // Only exactly 200 counts as success; another 2xx status such as 204 reaches
                    // stFailure.
                    if (statusCode == 200) {
                        // The body itself is the ticket and is passed through unparsed.
                        loginView.stSuccess(content);
                    } else {
                        loginView.stFailure("连接失败,请稍候重试...");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (loginView != null) {
                    loginView.stFailure("连接失败,请稍候重试...");
                }
            }
        });
    }

    /**
     * Uses the client overload that takes the st, and a ZalnolixHttpResponse handler, which adds
     * the onTgtInvalid outcome.
     */
    public void getIMToken(final Context context, String st, String terminal, String version) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", version);
        map.put("terminal", terminal);
        final String url = "https://srv.im.company.example/api/v1/user/login";
        TLog.log("开始登录获取im token");
        TLog.log("------------" + url);
        ZalnolixHttpClient.post(context, url, st, map, new ZalnolixHttpResponse() {
            @Override
            public void onTgtInvalid(String message) {
                TLog.log(message);
                if (loginView != null) {
                    loginView.loginFailure(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                TLog.log(responseString);
                if (loginView != null) {
                    // Transport failures go to onfailture with the raw response body, separate
                    // from the parse and content failures below.
                    loginView.onfailture(responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TLog.log(responseString);
                if (loginView != null) {
                    // A blank body skips parsing and is reported as the failure message itself.
                    if (StringUtils.isNoneBlank(responseString)) {
                        BaseProtocol baseProtocol = null;
                        try {
                            baseProtocol = GsonUtils.gson.fromJson(responseString, BaseProtocol.class);
                        } catch (JsonSyntaxException e) {
                            TestinAgent.uploadException(context, "解析错误", e);
                        }
                        if (baseProtocol != null) {
                            if (baseProtocol.success) {
                                Token token = null;
                                try {
                                    if (baseProtocol.data != null) {
                                        // data is turned back into JSON text and parsed a second
                                        // time as a Token. Any exception is uploaded and leaves
                                        // token null, which reports baseProtocol.msg.
                                        token = GsonUtils.from(baseProtocol.data.toString(), Token.class);
                                    }

                                } catch (Exception e) {
                                    TestinAgent.uploadException(context, "解析错误", e);
                                }
                                if (token != null) {
                                    String imToken = token.token;
                                    String accid = token.accid;
                                    // Decision order: the upgrade flag wins even when token and
                                    // accid are present, then missing fields, then success.
                                    if (BooleanUtils.toBoolean(token.upgrade)) {
                                        loginView.update(token);
                                    } else if (TextUtils.isEmpty(imToken) || TextUtils.isEmpty(accid)) {
                                        loginView.getIMTokenFailture(token.msg);
                                    } else {
                                        // accid is lowercased before it is handed on, so "AbC12"
                                        // arrives as "abc12".
                                        loginView.getIMTokenSuccess(accid.toLowerCase(), imToken);
                                    }
                                } else {
                                    loginView.getIMTokenFailture(baseProtocol.msg);
                                }
                            } else {
                                loginView.getIMTokenFailture(baseProtocol.msg);
                            }
                        } else {
                            loginView.getIMTokenFailture(responseString);
                        }
                    } else {
                        loginView.getIMTokenFailture(responseString);
                    }
                }
            }
        });
    }

    /**
     * Holds the most recent SDK login future; each loginIM call overwrites it.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    public void loginIM(Context context, final String account, final String pass) {
        TLog.log("执行loginim-----" + account);
        // pass serves as the SDK login password; getIMTokenSuccess hands the view an accid and IM
        // token in that form.
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, pass));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                TLog.log("回调login im的param" + param.getAccount());
                if (loginView != null) {
                    // Passes both the LoginInfo the SDK returned and the original arguments.
                    loginView.loginIMSuccess(param, account, pass);
                }
            }

            @Override
            public void onFailed(int code) {
                TLog.log("login im失败");
                if (loginView != null) {
                    // The SDK's numeric failure code is forwarded unchanged.
                    loginView.loginIMFauilture(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                TLog.log("login im异常");
                TLog.log("exception");
                if (loginView != null) {
                    // An exception is reported through loginFailure with a fixed message, not
                    // through loginIMFauilture.
                    loginView.loginFailure("登录异常");
                }
            }
        });
    }
}
