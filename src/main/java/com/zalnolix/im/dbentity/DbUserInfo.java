/*
 * Public-field record pairing an account with a nickname and team id.
 */
package com.zalnolix.im.dbentity;

public class DbUserInfo {

    public String account;//用户的云信id
    public String nickName;
    public String teamid;//""代表：标识没有入网牌队
}
