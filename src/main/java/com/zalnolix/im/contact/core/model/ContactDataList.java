/*
 * Collects items into buckets keyed by their strategy group. A TreeMap orders the buckets by the
 * strategy's rank and then by id. build flattens them: it sorts each bucket by display name, puts
 * a LabelItem before buckets with a non-empty title, records each label's row, and turns off the
 * divider on each bucket's last contact. The buckets persist, so a second build lists every item
 * ever added.
 */
package com.zalnolix.im.contact.core.model;

import android.text.TextUtils;

import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.item.ContactItem;
import com.zalnolix.im.contact.core.item.LabelItem;
import com.zalnolix.im.contact.core.query.TextComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 按分组策略分组、组内按拼音排序，有标题的组前插入标题项
 */
public class ContactDataList extends AbsContactDataList {

    private final ContactGroupStrategy groupStrategy;
    private final Map<String, List<AbsContactItem>> groups;
    private final List<AbsContactItem> items = new ArrayList<>();
    private final Map<String, Integer> indexes = new HashMap<>();

    public ContactDataList(final ContactGroupStrategy groupStrategy) {
        this.groupStrategy = groupStrategy;
        // Bucket order follows ContactGroupStrategy.compare. For example, after addABC(1), "A"–"Z"
        // come first, then "#", then unregistered ids.
        this.groups = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return groupStrategy.compare(lhs, rhs);
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AbsContactItem getItem(int index) {
        // An out-of-range index yields null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public void add(AbsContactItem item) {
        String group = groupStrategy.belongs(item);
        List<AbsContactItem> list = groups.get(group);
        if (list == null) {
            list = new ArrayList<>();
            groups.put(group, list);
        }
        list.add(item);
    }

    @Override
    public void build() {
        items.clear();
        indexes.clear();
        for (Map.Entry<String, List<AbsContactItem>> entry : groups.entrySet()) {
            String group = entry.getKey();
            List<AbsContactItem> list = entry.getValue();
            // The "?" bucket, which holds items with a null group such as labels, keeps the order
            // in which items were added.
            if (!ContactGroupStrategy.GROUP_NULL.equals(group)) {
                Collections.sort(list, ITEM_COMPARATOR);
            }
            // An unregistered group gets its id as its title. So "?" gets a "?" label unless a
            // subclass registers it with an empty name.
            String name = groupStrategy.getName(group);
            if (!TextUtils.isEmpty(name)) {
                // The position is taken before the label is added, so it points at the label row.
                // For example, label "A" at 0 with three contacts puts label "B" at 4.
                indexes.put(group, items.size());
                items.add(new LabelItem(name));
            }
            for (int i = 0; i < list.size(); i++) {
                AbsContactItem item = list.get(i);
                // In a bucket of three contacts the divider flags come out true, true, false.
                if (item instanceof ContactItem) {
                    ((ContactItem) item).setVisibleLine(i < list.size() - 1);
                }
                items.add(item);
            }
        }
    }

    @Override
    public Map<String, Integer> getIndexes() {
        return indexes;
    }

    private static final Comparator<AbsContactItem> ITEM_COMPARATOR = new Comparator<AbsContactItem>() {
        @Override
        public int compare(AbsContactItem lhs, AbsContactItem rhs) {
            if (lhs instanceof ContactItem && rhs instanceof ContactItem) {
                return TextComparator.compareIgnoreCase(((ContactItem) lhs).getContact().getDisplayName(),
                        ((ContactItem) rhs).getContact().getDisplayName());
            }
            // Items that are not contacts compare as equal, and because Collections.sort is stable
            // they keep their relative order.
            return 0;
        }
    };
}
