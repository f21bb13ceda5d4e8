/*
 * Holds the text hint shown for a red packet event: the message text, a custom code, a from value
 * and the grabbing account. These map to all-lowercase keys, and the class is registered as type 6
 * (RedPacktText). parseData and packData each log the payload at debug level through LogUtils;
 * parseData logs through toString after the fields are set.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.apkfuns.logutils.LogUtils;

public class RedPacketHintAttachment extends CustomAttachment {

    private String messageContent;
    private String customCode;
    private String from;
    private String grabAccount;

    public RedPacketHintAttachment() {
        super(CustomAttachmentType.RedPacktText);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Null data leaves the fields untouched, yet the log line below still runs and prints
        // them.
        if (data != null) {
            this.messageContent = data.getString("messagecontent");
            this.customCode = data.getString("customcode");
            this.from = data.getString("from");
            this.grabAccount = data.getString("grabaccount");
        }
        LogUtils.d("解析提示消息的内容=============" + toString());
    }

    @Override
    protected JSONObject packData() {
        // Keys mirror parseData exactly, and changing one side alone breaks the round trip; for
        // example, "grabaccount" written here must match the key read above.
        JSONObject data = new JSONObject();
        data.put("messagecontent", this.messageContent);
        data.put("customcode", this.customCode);
        data.put("from", this.from);
        data.put("grabaccount", this.grabAccount);
        LogUtils.d("包装提示消息的内容=============" + data.toString());
        return data;
    }

    public String getCustomCode() {
        return customCode;
    }

    public void setCustomCode(String customCode) {
        this.customCode = customCode;
    }

    @Override
    public String toString() {
        return "RedPacketHintAttachment{" +
                "messageContent='" + messageContent + '\'' +
                ", customCode='" + customCode + '\'' +
                ", from='" + from + '\'' +
                ", grabAccount='" + grabAccount + '\'' +
                '}';
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGrabAccount() {
        return grabAccount;
    }

    public void setGrabAccount(String grabAccount) {
        this.grabAccount = grabAccount;
    }
}
