/*
 * Builds the digest text for a recent contact by loading its latest message through the SDK's
 * MsgService by uuid and reading that message's remote extension.
 */
package com.zalnolix.im.util;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.uinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageUtils {
    public static String getTipDefaultDigest(RecentContact r) {
        if (r != null) {
            String uuid = r.getRecentMessageId();
            if (uuid != null) {
                List<String> uuids = new ArrayList<String>(1);
                uuids.add(uuid);
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgs != null && msgs.size() > 0) {
                    return getTipDis(msgs.get(0));
                }
            }
        }
        return "";
    }

    public static String getTipDis(IMMessage message) {
        String digest = "";
        if (message == null) {
            digest = "";
        } else {
            Map<String, Object> roamExt = message.getRemoteExtension();
            // A message without a remote extension yields an empty digest. From the logged-in
            // account the digest is the extension's content value, which may be null. From anyone
            // else it is the sender's name followed by a fixed phrase, or empty if no name is
            // found.
            if (roamExt != null && !roamExt.isEmpty()) {
                if (DemoCache.getAccount() != null && DemoCache.getAccount().equals(message.getFromAccount())) {
                    digest = (String) roamExt.get("content");
                } else {
                    String nick = UserInfoHelper.getUserName(message.getFromAccount());
                    if (nick != null) {
                        digest = nick + "添加了你为好友";
                    }
                }
            }
        }
        return digest;
    }

}
