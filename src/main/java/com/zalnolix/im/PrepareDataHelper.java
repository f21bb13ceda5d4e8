/*
 * Runs after login to seed the friend, user and team caches and hook their SDK change observers.
 * It also publishes the current system-message unread count to the unread manager and to the
 * contact tab reminder.
 */
package com.zalnolix.im;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.main.helper.SystemMessageUnreadManager;
import com.zalnolix.im.main.reminder.ReminderManager;
import com.zalnolix.im.team.TeamDataCache;

/**
 * 登录后准备数据：构建好友、用户资料、群缓存并监听其变化，取系统消息未读数
 */
public class PrepareDataHelper {

    /**
     * Set once and never reset, so observers are registered only on the first prepare of the
     * process, while the caches are rebuilt on every call.
     */
    private static boolean observing;

    public static void prepare() {
        FriendDataCache.getInstance().buildCache();
        NimUserInfoCache.getInstance().buildCache();
        TeamDataCache.getInstance().buildCache();
        if (!observing) {
            observing = true;
            FriendDataCache.getInstance().registerObservers(true);
            NimUserInfoCache.getInstance().registerObservers(true);
            TeamDataCache.getInstance().registerObservers(true);
            NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(sysMsgUnreadCountObserver, true);
        }
        // The count is read synchronously on the calling thread; later changes arrive through
        // sysMsgUnreadCountObserver.
        updateSysMsgUnreadCount(NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock());
        LogUtils.d("prepare data completed");
    }

    private static void updateSysMsgUnreadCount(int unread) {
        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unread);
        // The same count feeds both the stored unread value and the contact reminder badge.
        ReminderManager.getInstance().updateContactUnreadNum(unread);
    }

    private static final Observer<Integer> sysMsgUnreadCountObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer unread) {
            updateSysMsgUnreadCount(unread);
        }
    };
}
