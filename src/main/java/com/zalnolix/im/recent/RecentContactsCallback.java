package com.zalnolix.im.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Listener for recent-contact list events; getDigestOfAttachment returns the summary text for a
 * custom attachment.
 */
public interface RecentContactsCallback {

    /**
     * 收到未读消息事件
     *
     * @param unreadCount 未读数
     */
    void onUnreadCountChange(int unreadCount);

    /**
     * 点击事件
     *
     * @param recent 最近联系人
     */
    void onItemClick(RecentContact recent);

    /**
     * 刷新最近联系人的回调
     */
    void onRecentContactsLoaded();

    /**
     * 自定义消息摘要
     *
     * @param attachment 消息附件数据
     * @return 消息摘要
     */
    String getDigestOfAttachment(MsgAttachment attachment);
}
