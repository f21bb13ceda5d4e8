/*
 * Drives the login screen's three network steps: an account login with the username and password,
 * a request for the IM token and account id, and a login to the NIM SDK with that pair. Each
 * method only reports to the attached LoginView. The view's callbacks decide when the next method
 * is called, so this class does not enforce the order itself. Every callback checks mView for
 * null, so results that arrive after the view has been detached are dropped. The one exception is
 * the IM exception toast.
 */
package com.zalnolix.im.loginim.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zalnolix.android.commons.utils.GenerateSignDemo;
import com.zalnolix.android.commons.utils.StringUtils;
import com.zalnolix.im.callback.UchatBaseCallBack;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.loginim.view.LoginView;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.protocol.Token;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * LoginActivity时与model层交互
 */

public class LoginPresenter extends BasePresenter<LoginView> {
    /**
     * 登录
     *
     * @param context
     * @param account
     * @param password
     * @param deviceType
     * @param deviceUdid
     * @param version
     * @param deviceToken
     */
    public void login(Context context, final String account, final String password, String deviceType, String deviceUdid, String version, String deviceToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", account);
        map.put("password", password);
        map.put("device_type", deviceType);
        map.put("device_udid", deviceUdid);
        map.put("version", version);
        map.put("device_token", deviceToken);
        // The single value t is both fed to the sign and sent as time. Reading the clock twice
        // could make the two differ.
        long t = System.currentTimeMillis();
        // The sign covers only the six fields put so far. time, sign and the location fields are
        // added afterwards, so they are not part of it.
        String sign = GenerateSignDemo.generateCommonSign(t, map);
        map.put("time", String.valueOf(t));
        map.put("sign", sign);

        /**定位经度*/
        String longitude = PreUtils.getString("longitude", null);
        /**定位纬度*/
        String latitude = PreUtils.getString("latitude", null);

        // Location is sent only when both coordinates are stored. If one is missing, neither goes
        // out.
        if (longitude != null && latitude != null) {
            map.put("longitude", longitude);
            map.put("latitude", latitude);
        }

        AppNetUtils.post(context, "https://passport.example/m1/tickets", map, new UchatBaseCallBack() {
            @Override
            public void success(String data) {
                if (LoginPresenter.this.mView != null) {
                    // Progress is not dismissed on this path. The view receives the account, the
                    // password and the raw response string.
                    LoginPresenter.this.mView.loginSuccess(account, password, data);
                }
            }

            @Override
            public void failure(String errorCode, String errorMsg) {
                if (LoginPresenter.this.mView != null) {
                    LoginPresenter.this.mView.progressDismiss();
                    LoginPresenter.this.mView.loginFailure(errorMsg);
                }

            }
        });
    }

    /**
     * 获取IM服务器的token
     *
     * @param context
     */
    public void getIMToken(Context context, String terminal, String version) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", version);
        map.put("terminal", terminal);
        AppNetUtils.post(context, "https://app.im.example/api/v1/user/login", map, new UchatCallBack() {
            @Override
            public void tgtInvalid(String errorMsg) {
                // An invalid ticket is reported through loginFailure, while an ordinary failure
                // below goes to onFail.
                LogUtils.d(errorMsg);
                if (LoginPresenter.this.mView != null) {
                    LoginPresenter.this.mView.progressDismiss();
                    LoginPresenter.this.mView.loginFailure(errorMsg);
                }
            }

            @Override
            public void failure(String errorCode, String errorMsg) {

                LogUtils.d(errorMsg);
                if (LoginPresenter.this.mView != null) {
                    LoginPresenter.this.mView.progressDismiss();
                    LoginPresenter.this.mView.onFail(errorMsg);
                }
            }

            @Override
            public void success(String data) {

                if (LoginPresenter.this.mView != null) {
                    // There are three outcomes. Blank data, or JSON that cannot be parsed, sends
                    // the raw data to getIMTokenFail. A parsed Token that lacks either token or
                    // accid sends its msg. Otherwise the call succeeds.
                    if (StringUtils.isNoneBlank(data)) {
                        Token token = null;
                        try {
                            token = GsonUtils.from(data, Token.class);
                        } catch (Exception e) {
                            // A parse exception goes to CrashUtils and leaves token null, so the
                            // raw data is reported further down.
                            CrashUtils.crash(e, "解析数据异常！");
                        }
                        if (token != null) {
                            String imToken = token.token;
                            String accid = token.accid;
                            if (!TextUtils.isEmpty(imToken) && !TextUtils.isEmpty(accid)) {
                                // accid is lowercased before it is handed on, so "User01" becomes
                                // "user01". realAuth and join_team pass through unchanged.
                                LoginPresenter.this.mView.getIMTokenSuccess(accid.toLowerCase(), imToken, token.realAuth, token.join_team);
                            } else {
                                LoginPresenter.this.mView.getIMTokenFail(token.msg);
                            }

                        } else {
                            LoginPresenter.this.mView.getIMTokenFail(data);
                        }

                    } else {
                        LoginPresenter.this.mView.getIMTokenFail(data);
                    }

                }
            }
        });
    }

    /**
     * 登录IM
     *
     * @param context
     * @param account
     * @param token
     */
    public void loginIM(Context context, final String account, final String token) {
        // The SDK reports the result through the RequestCallback below. onSuccess casts the
        // returned object to LoginInfo.
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token))
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object param) {
                        handleLoginInfo((LoginInfo) param);
                    }

                    // The account and token given to the view are the values passed into loginIM,
                    // not values read back from param.
                    public void handleLoginInfo(LoginInfo param) {
                        if (LoginPresenter.this.mView != null) {
                            LoginPresenter.this.mView.loginIMSuccess(param, account, token);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (LoginPresenter.this.mView != null) {
                            LoginPresenter.this.mView.progressDismiss();
                            LoginPresenter.this.mView.loginIMFail(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (LoginPresenter.this.mView != null) {
                            LoginPresenter.this.mView.progressDismiss();
                        }
                        // The toast is shown even when no view is attached. loginIMFail is not
                        // called for an exception, only for a failure code.
                        ToolUtils.toast("登录异常");
                    }
                });
    }

}
