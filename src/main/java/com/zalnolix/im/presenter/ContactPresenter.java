/*
 * Only stores the ContactsView passed to its constructor; nothing else happens.
 */
package com.zalnolix.im.presenter;

import com.zalnolix.im.iview.ContactsView;

public class ContactPresenter {
  private ContactsView contactsView;

    public ContactPresenter(ContactsView contactsView) {
        this.contactsView = contactsView;
        
    }
}
