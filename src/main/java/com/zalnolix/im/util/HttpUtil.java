/*
 * Holds endpoint address constants for login, group and friend lookup by nickname, version
 * checking and account validation, read by other classes as static fields.
 */
package com.zalnolix.im.util;

public class HttpUtil {

    public static final String IM_LOGIN_URL = "https://app.im.service.example/api/v1/user/login";
    public static final String IM_SEARCH_GROUP = "http://app.im.service.example/api/v1/team/check";//群校验
    public static final String IM_SEARCH_FRIEND = "http://app.im.service.example/api/v1/user/getAccIdByNickName";//查找好友
    public static final String CHECK_VERSION_URL = "http://app.im.service.example/v1/version/android";
    public static final String ACCOUNT_VALIDATE_URL = "https://passport.service.example/m1/tickets";

}
