/*
 * Sends one custom notification through the NIM message service to a given session, with a small
 * JSON payload.
 */
package com.zalnolix.im.util;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotificationUtils {



    public void buildNotification(String targetId, SessionTypeEnum typeEnum){

        // 构造自定义通知，指定接收者
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(targetId);
        notification.setSessionType(typeEnum);
        try {
            JSONObject json = new JSONObject();
            // The payload is always {"id":"1"} whatever the target, so it carries no per-call
            // data.
            json.put("id", "1");
            //同步内容
            notification.setContent(json.toString());
            // 发送自定义通知
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent and the error is only printed.
            e.printStackTrace();
        }

    }




}
