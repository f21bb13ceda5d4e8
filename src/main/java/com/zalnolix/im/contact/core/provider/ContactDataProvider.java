/*
 * Builds the searchable contact list for a picker. For each requested item type, in order, it
 * walks the cached friends (type 1) or all cached teams (type 2) and wraps each one as a
 * CustomContact holding its id, type and display name. It keeps only the contacts that
 * ContactSearch accepts for the query. List item types equal contact types, so a view holder
 * registered for type 1 renders friend rows.
 */
package com.zalnolix.im.contact.core.provider;

import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.item.ContactItem;
import com.zalnolix.im.contact.core.model.CustomContact;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact.core.query.IContactDataProvider;
import com.zalnolix.im.contact.core.query.TextQuery;
import com.zalnolix.im.team.TeamDataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据源：1 好友，2 我的群（列表项类型与联系人类型相同）
 */
public class ContactDataProvider implements IContactDataProvider {

    /**
     * Types to include, in the order their rows are produced. Values other than 1 and 2 add
     * nothing, and a repeated type adds its contacts twice.
     */
    private final int[] itemTypes;

    public ContactDataProvider(int... itemTypes) {
        this.itemTypes = itemTypes;
    }

    @Override
    public List<AbsContactItem> provide(TextQuery query) {
        List<AbsContactItem> items = new ArrayList<>();
        for (int itemType : itemTypes) {
            if (itemType == 1) {
                for (String account : FriendDataCache.getInstance().getMyFriendAccounts()) {
                    add(items, new CustomContact(account, 1, NimUserInfoCache.getInstance().getUserDisplayName(account)), query);
                }
            } else if (itemType == 2) {
                for (Team team : TeamDataCache.getInstance().getAllTeams()) {
                    add(items, new CustomContact(team.getId(), 2, team.getName()), query);
                }
            }
        }
        return items;
    }

    /**
     * Every kept contact becomes a ContactItem whose view type is the contact's own type.
     */
    private static void add(List<AbsContactItem> items, IContact contact, TextQuery query) {
        if (ContactSearch.hit(contact, query)) {
            items.add(new ContactItem(contact, contact.getContactType()));
        }
    }
}
