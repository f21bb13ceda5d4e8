/*
 * Sets up the contact picker used to create a team or invite people into one, disabling the
 * contacts already in the team.
 */
package com.zalnolix.im.team.helper;

import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.item.ContactItem;
import com.zalnolix.im.contact.core.item.ContactItemFilter;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;

import java.util.ArrayList;

/**
 * 群相关的辅助方法
 */
public class TeamHelper {

    /**
     * 建群/拉人时的联系人选择：已在群里的账号置灰，最多再选 容量-已有人数 个
     */
    public static ContactSelectActivity.Option getCreateContactSelectOption(ArrayList<String> memberAccounts, int teamCapacity) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = "选择联系人";
        option.alreadySelectedAccounts = memberAccounts;
        int count = memberAccounts != null ? memberAccounts.size() : 0;
        // Remaining slots: for example, capacity 500 with 120 existing accounts leaves 380, while
        // the tip text still names the full capacity.
        option.maxSelectNum = teamCapacity - count;
        option.maxSelectedTip = "最多选择" + teamCapacity + "人";
        if (count > 0) {
            // The filter gets its own copy of the accounts, so later changes to the caller's list
            // do not change what is disabled.
            option.itemDisableFilter = new ContactIdFilter(new ArrayList<>(memberAccounts));
        }
        return option;
    }

    private static final class ContactIdFilter implements ContactItemFilter {
        private final ArrayList<String> ids;

        ContactIdFilter(ArrayList<String> ids) {
            this.ids = ids;
        }

        @Override
        public boolean filter(AbsContactItem item) {
            // Matches only ContactItem entries whose contact id is in the list; this filter never
            // matches other item kinds.
            return item instanceof ContactItem && ids.contains(((ContactItem) item).getContact().getContactId());
        }
    }
}
