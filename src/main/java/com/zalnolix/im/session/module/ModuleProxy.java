package com.zalnolix.im.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 会话模块(输入面板、消息列表)回调到会话界面的接口
 */
public interface ModuleProxy {
    // 发送消息，返回是否已发送
    boolean sendMessage(IMMessage msg);

    // 输入面板展开
    void onInputPanelExpand();

    // 收起输入面板
    void shouldCollapseInputPanel();

    // 是否允许长按消息
    boolean isLongClickEnabled();
}
