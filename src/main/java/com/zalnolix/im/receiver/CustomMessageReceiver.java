/*
 * Filters broadcast batches of IM messages and hides red-packet hint messages unrelated to the
 * current account. The expected action is built from the package name, and the message list is
 * read from a fixed extra key. Each qualifying message is marked read, deleted from chat history
 * and has its status updated through the SDK message service. Any exception in this path is caught
 * and printed.
 */
package com.zalnolix.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;

import java.util.ArrayList;

public class CustomMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Action is package-specific, e.g. package com.example gives
        // com.example.ACTION.RECEIVE_MSG; any other action is ignored.
        String action = context.getPackageName() + ".ACTION.RECEIVE_MSG";
        if (action.equals(intent.getAction())) {
            try {
                // Missing extras would throw here and land in the catch below.
                ArrayList<IMMessage> message = (ArrayList) intent.getExtras().get("com.netease.nim.EXTRA.BROADCAST_MSG");
                if (message != null) {
                    for (IMMessage imMessage : message) {
                        if (imMessage.getAttachment() != null && imMessage.getAttachment() instanceof RedPacketHintAttachment) {
                            // With no logged-in account nothing is hidden, which also keeps the
                            // equals calls below from running on null.
                            if (DemoCache.getAccount() != null) {
                                RedPacketHintAttachment redPacketHintAttachment = (RedPacketHintAttachment) imMessage.getAttachment();
                                //既不是自己发的 也不是自己抢的
                                if (!DemoCache.getAccount().equals(redPacketHintAttachment.getFrom()) && !DemoCache.getAccount().equals(redPacketHintAttachment.getGrabAccount())) {
                                    //设为已读
                                    imMessage.setStatus(MsgStatusEnum.read);
                                    //删除不显示
                                    NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage);
                                    //更新消息状态
                                    NIMClient.getService(MsgService.class).updateIMMessageStatus(imMessage);
                                }
                            }
                        }
                    }
                } else {
                    // A broadcast without the message list only logs and changes nothing.
                    LogUtils.d("null======");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
