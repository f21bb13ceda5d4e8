/*
 * Base for list row holders: create stores the context and inflates the row once through the
 * subclass's inflate, after which refresh rebinds that view for each item and position.
 */
package com.zalnolix.im.contact.core.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.model.ContactDataAdapter;

/**
 * 联系人列表项控件的基类，实现后可以添加多种类型的控件到联系人列表中
 */

public abstract class AbsContactViewHolder<T extends AbsContactItem> {

    protected Context context;
    protected View view;

    public final View getView() {
        return (view);
    }

    /**
     * getView returns null until this has run.
     */
    public void create(Context context) {
        this.context = context;
        this.view = inflate(LayoutInflater.from(context));
    }

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);
}
