package com.zalnolix.im.main.reminder;

/**
 * 一个未读提醒：0 会话未读，1 系统消息未读
 */
public class ReminderItem {

    public static final int SESSION = 0;
    public static final int CONTACT = 1;

    private final int id;
    private int unread;

    public ReminderItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
