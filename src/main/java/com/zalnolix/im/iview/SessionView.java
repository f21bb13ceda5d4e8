package com.zalnolix.im.iview;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * im 全局对象 view
 */

public interface SessionView {
    /**
     * 获取会话列表
     */
    void getContactSuccess(List<RecentContact> recentContacts);

    /**
     * 获取失败
     */
    void getContactFail(String message);


}
