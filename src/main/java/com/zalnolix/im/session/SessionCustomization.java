package com.zalnolix.im.session;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalnolix.im.session.actions.BaseAction;
import com.zalnolix.im.session.extension.StickerAttachment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会话界面定制: 更多面板里追加的操作、聊天背景、是否显示贴图
 */
public class SessionCustomization implements Serializable {

    // "+"面板中追加在图片、视频、位置之后的操作
    public ArrayList<BaseAction> actions;

    // 聊天背景，backgroundUri 优先
    public String backgroundUri;
    public int backgroundColor;

    // 表情面板是否显示贴图
    public boolean withSticker;

    public MsgAttachment createStickerAttachment(String category, String item) {
        return new StickerAttachment(category, item);
    }
}
