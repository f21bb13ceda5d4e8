/*
 * Holds a locally saved login account: username, password, head image and a flag, all as plain
 * strings with getters and setters. There are no defaults or checks, so every field starts null.
 */
package com.zalnolix.im.entity;

/**
 * 本地保存的登录账号
 */
public class Account {

    private String username;
    private String password;
    private String headimg;
    private String flag;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
