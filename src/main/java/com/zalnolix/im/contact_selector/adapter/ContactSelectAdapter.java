/*
 * List adapter that remembers ticked contacts by account id rather than by row position, so the
 * selection does not depend on where a contact sits in the list. Rows that are not ContactItem,
 * such as labels, have no id and can never be selected.
 */
package com.zalnolix.im.contact_selector.adapter;

import android.content.Context;

import com.zalnolix.im.contact.core.item.ContactItem;
import com.zalnolix.im.contact.core.model.ContactDataAdapter;
import com.zalnolix.im.contact.core.model.ContactGroupStrategy;
import com.zalnolix.im.contact.core.query.IContactDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 可多选的联系人列表适配器，按账号记住选中项
 */
public class ContactSelectAdapter extends ContactDataAdapter {

    /**
     * Insertion-ordered and free of duplicates. getSelectedAccounts hands out a new list, so
     * callers cannot change this set through it.
     */
    private final Set<String> selected = new LinkedHashSet<>();

    public ContactSelectAdapter(Context context, ContactGroupStrategy groupStrategy, IContactDataProvider dataProvider) {
        super(context, groupStrategy, dataProvider);
    }

    private String idAt(int position) {
        Object item = getItem(position);
        return item instanceof ContactItem ? ((ContactItem) item).getContact().getContactId() : null;
    }

    public boolean isSelected(int position) {
        String id = idAt(position);
        return id != null && selected.contains(id);
    }

    /**
     * 切换选中状态，返回切换后是否选中
     */
    public boolean toggle(int position) {
        String id = idAt(position);
        if (id == null) {
            return false;
        }
        // remove returns false when the id was absent, and that is the case that adds it.
        // notifyDataSetChanged then redraws the rows.
        if (!selected.remove(id)) {
            selected.add(id);
        }
        notifyDataSetChanged();
        return selected.contains(id);
    }

    public void setAlreadySelected(Collection<String> accounts) {
        if (accounts != null) {
            selected.addAll(accounts);
        }
    }

    public ArrayList<String> getSelectedAccounts() {
        return new ArrayList<>(selected);
    }
}
