/*
 * Callbacks that LoginPresenter uses to report each sign-in step (ticket, passport login, IM
 * token, IM login and upgrade), with separate failure methods.
 */
package com.zalnolix.im.loginim;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zalnolix.im.protocol.Token;

public interface LoginView {
    void stSuccess(String st);

    void stFailure(String message);

    void update(Token token);

    void loginSuccess(String number, String password, String loginData);

    void loginFailure(String message);

    void getIMTokenSuccess(String accId, String imToken);

    void getIMTokenFailture(String message);

    /**
     * accid and imtoken receive loginIM's account and pass arguments.
     */
    void loginIMSuccess(LoginInfo loginInfo, String accid, String imtoken);

    void loginIMFauilture(int code);

    void onfailture(String message);

    void stopUpdate();
}
