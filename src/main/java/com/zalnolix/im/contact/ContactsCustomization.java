package com.zalnolix.im.contact;

import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.viewholder.AbsContactViewHolder;

import java.util.List;

/**
 * 通讯录顶部功能项（系统消息、群组等）的定制
 */
public interface ContactsCustomization {

    Class<? extends AbsContactViewHolder<? extends AbsContactItem>> onGetFuncViewHolderClass();

    List<AbsContactItem> onGetFuncItems();

    void onFuncItemClick(AbsContactItem item);
}
