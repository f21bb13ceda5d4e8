/*
 * Renders one contact row in the selector. inflate caches the child views and the root's original
 * background, and refresh then runs on each bind. refresh shows the checkbox state in multi-select
 * mode only, then sets the name and the avatar by contact type. Selection is read from the adapter
 * only when it is a ContactSelectAdapter; otherwise enabled rows show as unchecked. inflate must
 * run before refresh, because refresh uses the fields that inflate fills.
 */
package com.zalnolix.im.contact_selector.viewholder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.common.ui.ptr.ViewCompat;
import com.zalnolix.im.contact.core.item.ContactItem;
import com.zalnolix.im.contact.core.model.ContactDataAdapter;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact.core.viewholder.AbsContactViewHolder;
import com.zalnolix.im.contact_selector.adapter.ContactSelectAdapter;

/**
 * 通讯录界面中人和讨论组相关内容
 */
public class ContactsSelectHolder extends AbsContactViewHolder<ContactItem> {

    private Drawable checkedBackground;
    private HeadImageView headImage;
    private TextView nameView;
    private ImageView checkBox;
    /**
     * Fixed at construction; the no-argument constructor gives single-select, where the checkbox
     * is hidden.
     */
    private final boolean multiSelect;//是否多选

    public ContactsSelectHolder() {
        this(false);
    }

    public ContactsSelectHolder(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, ContactItem item) {
        if (multiSelect) {
            // Disabled takes precedence over selected: a disabled row gets the grey check and a
            // transparent background even if the adapter reports it as selected.
            boolean disable = !contactAdapter.isEnabled(position);
            boolean isSelected = false;
            if (contactAdapter instanceof ContactSelectAdapter) {
                ContactSelectAdapter selectAdapter = (ContactSelectAdapter) contactAdapter;
                isSelected = selectAdapter.isSelected(position);
            }
            checkBox.setVisibility(View.VISIBLE);
            if (disable) {
                checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
                getView().setBackgroundColor(context.getResources().getColor(R.color.transparent));
            } else if (isSelected) {
                // Restores the background captured in inflate, since a recycled view may have been
                // made transparent by the disabled branch.
                ViewCompat.setBackground(getView(), checkedBackground);
                checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
            } else {//未选
                ViewCompat.setBackground(getView(), checkedBackground);
                checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }

        IContact contact = item.getContact();
        // Clears any drawables left on the name by an earlier bind of this recycled view.
        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        nameView.setText(contact.getDisplayName());

        // 设置图像
        if (contact.getContactType() == 1 || contact.getContactType() == 3) {
            nameView.setText(contact.getDisplayName());
            // Types 1 and 3 load a person avatar by contact id, and type 2 uses the team icon
            // bitmap from the user info provider; any other type leaves the previous image in
            // place.
            headImage.loadBuddyAvatar(contact.getContactId());
        } else if (contact.getContactType() == 2) {
            headImage.setImageBitmap(NimUIKit.getUserInfoProvider().getTeamIcon(contact.getContactId()));
        }
        headImage.setVisibility(View.VISIBLE);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.nim_contacts_select_item, null);
        // Captured before any bind changes it, so refresh can put it back on enabled rows.
        checkedBackground = view.getBackground();
        headImage = (HeadImageView) view.findViewById(R.id.img_head);
        nameView = (TextView) view.findViewById(R.id.tv_nickname);
        checkBox = (ImageView) view.findViewById(R.id.imgSelect);

        return view;
    }

}
