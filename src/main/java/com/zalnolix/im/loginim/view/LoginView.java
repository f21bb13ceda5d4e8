/*
 * Callbacks for a login flow that report, in success and failure pairs, the account login,
 * retrieval of the messaging token and the messaging login, plus one general failure callback.
 */
package com.zalnolix.im.loginim.view;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zalnolix.im.common.baseinterface.BaseView;

public interface LoginView extends BaseView {

    void loginSuccess(String uid, String token, String passport);
    void loginFailure(String info);
    void stSuccess(String token);
    void stFailure(String info);
    void getIMTokenSuccess(String appKey,String accId,boolean repeat,boolean forceRefresh);
    void getIMTokenFail(String message);
    void loginIMSuccess(LoginInfo param, String token, String account);
    void loginIMFail(int resCode);
    void onFail(String info);
}
