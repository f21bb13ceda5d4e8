/*
 * Serializable set of options for loading a web page: URL, share type, title and flags. Each
 * constructor fixes shareType and decides whether the title and sharing are set.
 */
package com.zalnolix.im.entity;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public class WebIntent implements Serializable {

    public static final String WEB_INTENT = "web_intent";
    public static final int QRCODE_PARSE_URL_TYPE = 3;// 二维码
    public static final int GAME_PARSE_URL_TYPE = 4;
    public static final int UCHAT_SERVICE_URL = 5;//客服路径
    public static final int UBE_PARSE_URL_TYPE = 5;

    public String postUrl;
    public int shareType;
    public String title;
    public boolean isNewTask = false;
    /**
     * Both default to true; only the two constructors taking an explicit shareType turn addShare
     * off.
     */
    public boolean directLoadUrl = true;
    public boolean addShare = true;
    public IMMessage mIMMessage;

    /**
     * Caller picks the type; title stays null and sharing is off.
     */
    public WebIntent(String postUrl, int shareType) {
        this.addShare = false;
        this.postUrl = postUrl;
        this.shareType = shareType;
    }


    /**
     * Page tied to a chat message: shareType 1, default title, sharing left on.
     */
    public WebIntent(IMMessage imMessage, String postUrl) {
        this.title = "U聊";
        this.shareType = 1;
        this.postUrl = postUrl;
        this.mIMMessage = imMessage;
    }

    /**
     * shareType 2 with the default title and sharing left on.
     */
    public WebIntent(String postUrl) {
        this.title = "U聊";
        this.shareType = 2;
        this.postUrl = postUrl;
    }


    public String hintText;

    /**
     * Caller sets title, type and whether to load the URL directly; sharing off.
     */
    public WebIntent(String title, String postUrl, int shareType, boolean directLoadUrl) {
        this.title = title;
        this.directLoadUrl = directLoadUrl;
        this.addShare = false;
        this.postUrl = postUrl;
        this.shareType = shareType;
    }


}
