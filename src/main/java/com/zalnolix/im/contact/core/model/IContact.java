/*
 * ContactItem groups by getDisplayName, and ContactDataList sorts by it.
 */
package com.zalnolix.im.contact.core.model;

/**
 * 联系人：1 好友，2 群
 */
public interface IContact {

    String getContactId();

    int getContactType();

    String getDisplayName();
}
