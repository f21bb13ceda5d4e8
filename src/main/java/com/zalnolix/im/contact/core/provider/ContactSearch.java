/*
 * Decides whether a contact matches a text query, and where. The display name is tried first, then
 * the contact id, each through TextSearcher with the query's T9 flag. An absent or empty query
 * matches every contact, so providers list everything before the user types.
 */
package com.zalnolix.im.contact.core.provider;

import android.text.TextUtils;

import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact.core.query.TextQuery;
import com.zalnolix.im.contact.core.query.TextSearcher;

/**
 * 联系人搜索：显示名（含拼音/T9）或账号命中
 */
public class ContactSearch {

    /**
     * Holds the string that matched (the name or the id) and the range TextSearcher returned
     * within it.
     */
    public static final class HitInfo {
        public final String text;
        public final int[] range;

        HitInfo(String text, int[] range) {
            this.text = text;
            this.range = range;
        }
    }

    public static HitInfo hitInfo(IContact contact, TextQuery query) {
        if (query == null || TextUtils.isEmpty(query.text)) {
            return null;
        }
        String name = contact.getDisplayName();
        int[] range = TextSearcher.indexOf(query.t9, name, query.text);
        if (range != null) {
            return new HitInfo(name, range);
        }
        String id = contact.getContactId();
        range = TextSearcher.indexOf(query.t9, id, query.text);
        return range != null ? new HitInfo(id, range) : null;
    }

    /**
     * Short-circuits to true for an absent or empty query without calling hitInfo.
     */
    public static boolean hit(IContact contact, TextQuery query) {
        return query == null || TextUtils.isEmpty(query.text) || hitInfo(contact, query) != null;
    }
}
