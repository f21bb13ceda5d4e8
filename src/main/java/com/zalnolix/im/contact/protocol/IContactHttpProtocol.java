/*
 * Declares the contact HTTP contract: header names, request field keys, response keys with success
 * code 200, and a register call that reports through a ContactHttpCallback carrying no payload.
 */
package com.zalnolix.im.contact.protocol;

/**
 * 远端好友、用户的http接口
 */
public interface IContactHttpProtocol {
    String HEADER_CONTENT_TYPE = "Content-Type";
    String HEADER_KEY_APP_KEY = "appkey";

    String REQUEST_USER_NAME = "username";
    String REQUEST_PASSWORD = "password";
    String REQUEST_NICK_NAME = "nickname";

    // 返回值的key值
    String RESULT_KEY_RES = "res";
    String RESULT_KEY_ERROR_MSG = "errmsg";

    // 成功的结果码
    int RESULT_CODE_SUCCESS = 200;

    // 注册api名称
    String API_NAME_REGISTER = "createDemoUser";

    // 注册
    void register(String username, String password, String nickname, ContactHttpCallback<Void> callback);
}
