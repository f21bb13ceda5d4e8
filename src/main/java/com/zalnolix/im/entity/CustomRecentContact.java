/*
 * Base for recent-contact entries that have no message behind them. Subclasses supply the session
 * identity, and each message field returns a fixed blank value: null sender, type, attachment and
 * message id, empty content, and zero unread count and time. Only message status, tag and
 * extension are stored, so those RecentContact setters keep their values.
 */
package com.zalnolix.im.entity;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

/**
 * 没有消息的会话(如群、好友入口): 只给出会话 id 和类型, 其余为空
 */
public abstract class CustomRecentContact implements RecentContact {

    /**
     * These start as null or 0 and change only through their setters.
     */
    private MsgStatusEnum msgStatus;
    private long tag;
    private Map<String, Object> extension;

    @Override
    public String getFromAccount() {
        return null;
    }

    @Override
    public String getContent() {
        return "";
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return null;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum status) {
        this.msgStatus = status;
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
