/*
 * Holds what the session modules share: the host activity, the session account, the session type
 * and the ModuleProxy used to call back into the host. The fields are final, so switching sessions
 * means building a new Container; MessageListPanel.reload accepts one for that.
 */
package com.zalnolix.im.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 会话界面各模块共享的上下文: 所在界面、会话账号、会话类型和模块代理
 */
public class Container {
    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
