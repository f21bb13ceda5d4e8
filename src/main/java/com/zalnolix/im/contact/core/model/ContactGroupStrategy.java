/*
 * Subclasses register groups with a rank and a title, for example through addABC. belongs maps an
 * item to a registered group, "?" or "#". compare orders the groups for ContactDataList's TreeMap,
 * and getName supplies the label text.
 */
package com.zalnolix.im.contact.core.model;

import com.zalnolix.im.contact.core.item.AbsContactItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 分组策略：组id -> (排序序号, 标题)；项的belongsGroup为空时归入"?"组，未登记的组归入"#"组
 */
public class ContactGroupStrategy {

    public static final String GROUP_NULL = "?";
    public static final String GROUP_SHARP = "#";

    private final Map<String, Integer> orders = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();

    protected final void add(String group, int order, String name) {
        orders.put(group, order);
        names.put(group, name);
    }

    protected final void addABC(int order) {
        // For example, addABC(1) gives "A"–"Z" rank 1 with their own letter as title, and "#" rank
        // 2.
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            add(String.valueOf(ch), order, String.valueOf(ch));
        }
        add(GROUP_SHARP, order + 1, GROUP_SHARP);
    }

    public String belongs(AbsContactItem item) {
        String group = item.belongsGroup();
        if (group == null) {
            return GROUP_NULL;
        }
        // A group that is not registered, such as a letter outside A–Z, goes to "#". This happens
        // even when "#" itself was never registered.
        return orders.containsKey(group) ? group : GROUP_SHARP;
    }

    public String getName(String group) {
        String name = names.get(group);
        // Unregistered groups use their id as the title.
        return name != null ? name : group;
    }

    public int compare(String lhs, String rhs) {
        // Unregistered ids rank as Integer.MAX_VALUE and sort last. Equal ranks fall back to
        // String.compareTo, so unregistered "#" sorts before "?". Ranks are compared, not
        // subtracted, so large values cannot overflow.
        int l = orders.containsKey(lhs) ? orders.get(lhs) : Integer.MAX_VALUE;
        int r = orders.containsKey(rhs) ? orders.get(rhs) : Integer.MAX_VALUE;
        return l != r ? (l < r ? -1 : 1) : lhs.compareTo(rhs);
    }
}
