/*
 * Holds the tag, title and icon resource id of one popup menu entry. Listeners read getTag to tell
 * entries apart.
 */
package com.zalnolix.im.common.ui.popupmenu;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 弹出菜单的一项，tag区分点击的是哪一项
 */
public class PopupMenuItem {

    private int tag;
    private int icon;
    private String title;

    public PopupMenuItem(Context context, int tag, String sessionId, SessionTypeEnum sessionTypeEnum, String title) {
        // Without an icon argument the icon is 0, which the menu treats as no icon.
        this(context, tag, sessionId, sessionTypeEnum, title, 0);
    }

    public PopupMenuItem(Context context, int tag, String sessionId, SessionTypeEnum sessionTypeEnum, String title, int icon) {
        this.tag = tag;
        this.title = title;
        this.icon = icon;
    }

    public int getTag() {
        return tag;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
