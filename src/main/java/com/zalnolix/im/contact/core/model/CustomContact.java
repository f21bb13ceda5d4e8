/*
 * An immutable IContact that holds the three fields given to its constructor; being Serializable,
 * it can be placed in an Intent or Bundle.
 */
package com.zalnolix.im.contact.core.model;

import java.io.Serializable;

/**
 * 由账号/群id、类型、显示名构成的联系人
 */
public class CustomContact implements IContact, Serializable {

    private final String contactId;
    private final int contactType;
    private final String displayName;

    /**
     * There are no null checks; a null displayName puts the contact in the "#" group and passes
     * null to the name comparison.
     */
    public CustomContact(String contactId, int contactType, String displayName) {
        this.contactId = contactId;
        this.contactType = contactType;
        this.displayName = displayName;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public int getContactType() {
        return contactType;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
