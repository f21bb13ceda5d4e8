/*
 * One row of a global search result: avatar source, name, message text, contact id and session
 * type, plus an optional message count and a uuid.
 */
package com.zalnolix.im.entity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class OverallSearchItem {

    /**
     * Declared as Object, so any kind of image source fits, and code reading it must check its
     * type.
     */
    public Object urlHead;  //头像
    public String name;
    public String message;
    public String contactId;
    public SessionTypeEnum sessionTypeEnum;
    public int msgCount;
    public String uuid;

    public OverallSearchItem() {

    }

    /**
     * Leaves msgCount at 0 and uuid null. The six-argument form also sets msgCount, but neither
     * constructor sets uuid.
     */
    public OverallSearchItem(Object urlHead, String name, String message, String contactId, SessionTypeEnum sessionTypeEnum) {
        this.urlHead = urlHead;
        this.name = name;
        this.message = message;
        this.contactId = contactId;
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public OverallSearchItem(Object urlHead, String name, String message, String contactId, SessionTypeEnum sessionTypeEnum, int msgCount) {
        this.urlHead = urlHead;
        this.name = name;
        this.message = message;
        this.contactId = contactId;
        this.sessionTypeEnum = sessionTypeEnum;
        this.msgCount = msgCount;
    }

    @Override
    public String toString() {
        return "OverallSearchItem{" +
                "urlHead=" + urlHead +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", contactId='" + contactId + '\'' +
                ", sessionTypeEnum=" + sessionTypeEnum +
                ", msgCount=" + msgCount +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
