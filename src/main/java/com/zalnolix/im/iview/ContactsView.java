/*
 * Callbacks that deliver the loaded recent contacts, or report that loading failed.
 */
package com.zalnolix.im.iview;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 *   联系人
 */
public interface ContactsView {

    void getContactSuccess(List<RecentContact> list);

    void getContactFail();
}
