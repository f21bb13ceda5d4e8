package com.zalnolix.im.session;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.zalnolix.im.session.action.FileAction;
import com.zalnolix.im.session.action.SendRedPacketAction;
import com.zalnolix.im.session.activity.P2PMessageActivity;
import com.zalnolix.im.session.activity.TeamMessageActivity;
import com.zalnolix.im.session.extension.CustomAttachParser;

import java.util.ArrayList;

/**
 * 打开单聊/群聊界面，注册自定义消息解析器
 */
public class SessionHelper {

    // 应用启动时调用，收发自定义消息前必须注册解析器
    public static void init() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

    public static void startP2PSession(Context context, String account) {
        P2PMessageActivity.start(context, account, createCustomization());
    }

    public static void startTeamSession(Context context, String tid) {
        TeamMessageActivity.start(context, tid, createCustomization());
    }

    // 单聊和群聊的"+"面板都有发文件和发糖，表情面板带贴图
    private static SessionCustomization createCustomization() {
        SessionCustomization customization = new SessionCustomization();
        customization.actions = new ArrayList<>();
        customization.actions.add(new FileAction());
        customization.actions.add(new SendRedPacketAction());
        customization.withSticker = true;
        return customization;
    }
}
