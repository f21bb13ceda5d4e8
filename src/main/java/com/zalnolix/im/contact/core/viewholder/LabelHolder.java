/*
 * Renders a group header row in the contact list by showing the LabelItem's text in one TextView.
 * inflate must run before refresh, because refresh writes to the view that inflate stores.
 */
package com.zalnolix.im.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.contact.core.item.LabelItem;
import com.zalnolix.im.contact.core.model.ContactDataAdapter;

/**
 * 分组标题（字母）
 */
public class LabelHolder extends AbsContactViewHolder<LabelItem> {

    private TextView name;

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.nim_contacts_abc_item, null);
        name = (TextView) view.findViewById(R.id.tv_nickname);
        return view;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        name.setText(item.getText());
    }
}
