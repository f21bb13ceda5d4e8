/*
 * Backs the strip of chosen-contact avatars with a list that starts as a single null placeholder,
 * which getView draws as an empty dot slot. addContact keeps one null at the tail, removeContact
 * deletes entries by contact id, and getSelectedContacts returns everything before the last slot.
 * Row views are recycled by storing an AvatarHolder in each view's tag.
 */
package com.zalnolix.im.contact_selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.TeamUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactSelectAvatarAdapter extends BaseAdapter {
    private Context context;
    private List<IContact> contacts;

    public ContactSelectAvatarAdapter(Context context) {
        this.context = context;
        contacts = new ArrayList<>();
        // The placeholder makes getCount return 1 before anything is picked, so one empty dot slot
        // shows.
        contacts.add(null);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeadImageView avatar;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nim_contact_select_area_item, null);
            avatar = (HeadImageView) convertView.findViewById(R.id.contact_select_area_image);
            AvatarHolder avatarHolder = new AvatarHolder();
            avatarHolder.avatar = avatar;
            convertView.setTag(avatarHolder);
        } else {
            // Recycled rows reuse the avatar cached in the tag set when the row was first
            // inflated.
            avatar = ((AvatarHolder) convertView.getTag()).avatar;
        }
        try {
            IContact contact = contacts.get(position);

            if (contact == null) {
                avatar.setBackgroundResource(R.drawable.nim_contact_select_dot_avatar);
                avatar.setImageDrawable(null);
            } else if (contact.getContactType() == 1) {
                // Contact type 1 is drawn as a person avatar by id; every other type is looked up
                // as a team, and nothing is drawn when the team is not in the cache.
                avatar.loadBuddyAvatar(contact.getContactId());
            } else {
                Team team = TeamDataCache.getInstance().getTeamById(contact.getContactId());
                if (team != null) {
                    Object obj = TeamUtils.getTeamImageurl(team);
                    // The team image arrives either as a URL string, handed to the image loader,
                    // or as an Integer drawable id; any other type makes the cast throw, and the
                    // catch below swallows it.
                    if (obj instanceof String) {
                        ImageLoaderKit.dispaly((String) obj, avatar);
                    } else {
                        avatar.setImageResource((Integer) obj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public void addContact(IContact contact) {
        // Dropping the trailing null before appending and then re-adding it keeps the placeholder
        // last: [A, null] plus B becomes [A, B, null].
        if (contacts.size() > 0 && contacts.get(contacts.size() - 1) == null) {
            contacts.remove(contacts.size() - 1);
        }
        contacts.add(contact);
        contacts.add(null);
    }

    public void removeContact(IContact contact) {
        if (contact == null) {
            return;
        }
        for (Iterator<IContact> iterator = contacts.iterator(); iterator.hasNext(); ) {
            IContact c = iterator.next();
            // Matching is by contact id, so a different object for the same contact is still
            // removed; every match goes, and the null placeholder is skipped.
            if (c != null && c.getContactId().equals(contact.getContactId())) {
                iterator.remove();
            }
        }
    }

    public IContact remove(int pos) {
        return contacts.remove(pos);
    }

    //不含null值
    public List<IContact> getSelectedContacts() {
        // Returns a live view over contacts that drops only the last element, on the assumption
        // that it is the placeholder; on an empty list the end index is -1 and subList throws.
        return contacts.subList(0, contacts.size() - 1);
    }
}
