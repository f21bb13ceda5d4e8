package com.zalnolix.im.main.reminder;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读数提醒：会话未读和系统消息未读变化时通知登记的回调
 */
public class ReminderManager {

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }

    private static final ReminderManager instance = new ReminderManager();

    public static ReminderManager getInstance() {
        return instance;
    }

    private final SparseArray<ReminderItem> items = new SparseArray<>();
    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<>();

    private ReminderManager() {
        items.put(ReminderId.SESSION, new ReminderItem(ReminderId.SESSION));
        items.put(ReminderId.CONTACT, new ReminderItem(ReminderId.CONTACT));
    }

    public void updateSessionUnreadNum(int unreadNum) {
        update(ReminderId.SESSION, unreadNum);
    }

    public void updateContactUnreadNum(int unreadNum) {
        update(ReminderId.CONTACT, unreadNum);
    }

    private void update(int id, int unreadNum) {
        ReminderItem item = items.get(id);
        item.setUnread(unreadNum);
        for (UnreadNumChangedCallback cb : new ArrayList<>(callbacks)) {
            cb.onUnreadNumChanged(item);
        }
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        callbacks.remove(cb);
    }
}
