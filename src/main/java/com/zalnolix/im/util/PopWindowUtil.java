/*
 * Shows a popup menu beside a given view with two fixed entries built for one contact and session
 * type, and sends clicks to the caller's listener. Each call replaces the shared static menu and
 * item list, so only the most recent menu is held.
 */
package com.zalnolix.im.util;

import android.content.Context;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalnolix.im.common.ui.popupmenu.NIMPopupMenu;
import com.zalnolix.im.common.ui.popupmenu.PopupMenuItem;

import java.util.ArrayList;
import java.util.List;

public class PopWindowUtil {
    /**
     * The menu of the latest call, made with that call's context and click listener.
     */
    private static NIMPopupMenu popupMenu;
    private static ArrayList<PopupMenuItem> menuItems;

    public static void initPopuptWindow(Context mContext, View view, String mContactId, SessionTypeEnum mSessionType, NIMPopupMenu.MenuItemClickListener mMenuItemClickEvent) {
        menuItems = new ArrayList<PopupMenuItem>();
        // The menu gets the list while it is still empty. The list is filled afterwards, and
        // notifyData runs before show so the menu reflects the two entries.
        popupMenu = new NIMPopupMenu(mContext, menuItems, mMenuItemClickEvent);
        menuItems.clear();
        menuItems.addAll(buildMenuItems(mContext, mContactId, mSessionType));
        popupMenu.notifyData();
        popupMenu.show(view); // 默认以参考按钮左边沿为基准展示
    }


    private static List<PopupMenuItem> buildMenuItems(Context context, String mContactId, SessionTypeEnum mSessionType) {
        List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        // The second argument, 0 or 1, is what tells the two entries apart.
        PopupMenuItem shareMapItem = new PopupMenuItem(context, 0, mContactId, mSessionType, "分享二维码");
        items.add(shareMapItem);
        PopupMenuItem shareImageItem = new PopupMenuItem(context, 1, mContactId, mSessionType, "保存到手机");
        items.add(shareImageItem);
        return items;
    }

}
