/*
 * Contact row holder fixed to multi-select mode, so the checkbox always shows.
 */
package com.zalnolix.im.contact_selector.viewholder;

/**
 * 通讯录界面中人和讨论组相关内容
 */
public class ContactsMultiSelectHolder extends ContactsSelectHolder {

    public ContactsMultiSelectHolder() {
        super(true);
    }
}
