/*
 * Binds a contact row that shows an avatar, a name and, during a search, the text that matched.
 * refresh relies on the child-view fields that inflate fills in, so inflate must run first. It
 * reads the adapter's current query, loads a buddy avatar or a team icon depending on the contact
 * type, and sets an avatar click that is forwarded only for buddies.
 */
package com.zalnolix.im.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.contact.core.item.ContactItem;
import com.zalnolix.im.contact.core.model.ContactDataAdapter;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact.core.provider.ContactSearch;
import com.zalnolix.im.contact.core.query.TextQuery;

/**
 * 联系人ViewHolder，内容为头像+名字
 */

public class ContactHolder extends AbsContactViewHolder<ContactItem> {
    protected RelativeLayout headLayout;
    protected HeadImageView head;
    protected TextView name;
    protected TextView desc;
    protected View bottomLine;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, final ContactItem item) {
        final IContact contact = item.getContact();
        TextQuery query = adapter.getQuery();
        // With no query there is no hit info, so the description ends up empty and hidden.
        ContactSearch.HitInfo hitInfo = (query != null ? ContactSearch.hitInfo(contact, query) : null);

        // contact type 1: buddy
        if (contact.getContactType() == 1) {
            head.loadBuddyAvatar(contact.getContactId());
        } else {
            head.setImageBitmap(NimUIKit.getUserInfoProvider().getTeamIcon(contact.getContactId()));
        }
        name.setText(contact.getDisplayName());
        desc.setText(hitInfo != null ? hitInfo.text : "");
        // The description is shown only when the hit text differs from the display name, so a
        // match on the name itself is not repeated below it.
        desc.setVisibility(hitInfo != null && !hitInfo.text.equals(contact.getDisplayName()) ?
                View.VISIBLE : View.GONE);

        // A new listener is set on each refresh, so a click always refers to the item that was
        // bound last.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.getContactType() == 1 && NimUIKit.getContactEventListener() != null) {
                    NimUIKit.getContactEventListener().onAvatarClick(context, item.getContact().getContactId());
                }
            }
        });

        // Both branches set visibility, so the state left by an earlier refresh of this holder is
        // always overwritten.
        if (!item.isVisibleLine()) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // Inflated with no parent; the lookups below fill the fields that refresh depends on.
        View view = inflater.inflate(R.layout.nim_contacts_item, null);
        headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
        head = (HeadImageView) view.findViewById(R.id.contacts_item_head);
        name = (TextView) view.findViewById(R.id.contacts_item_name);
        desc = (TextView) view.findViewById(R.id.contacts_item_desc);
        bottomLine = view.findViewById(R.id.contact_bottom_line);

        return (view);
    }
}
