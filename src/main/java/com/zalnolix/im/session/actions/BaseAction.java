/*
 * Base for the actions of the "+" panel. Each subclass supplies an icon and a title, reacts to
 * onClick, and may start another activity with a code built by makeRequestCode, getting the answer
 * later through onActivityResult. The container set by setContainer supplies the activity, the
 * account, the session type and the proxy that sends messages, so it must be set before any of
 * those getters or sendMessage run.
 */
package com.zalnolix.im.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.session.module.Container;

import java.io.Serializable;

/**
 * "+"面板中的一个操作。请求码第8-15位保存操作序号+1，InputPanel 据此把结果分发回来。
 */
public abstract class BaseAction implements Serializable {

    private int iconResId;
    private int titleId;

    /**
     * Transient, so neither index nor container survives serialization; both are set again through
     * setIndex and setContainer.
     */
    private transient int index;
    private transient Container container;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }

    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        // Example: index 2 with requestCode 1 gives (3 << 8) + 1 = 769. The +1 keeps the high part
        // nonzero for index 0, so even the first action's codes are 256 or more.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }
}
