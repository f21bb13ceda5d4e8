/*
 * Models a list that is filled in two phases. Items are added unordered, then build produces the
 * final row order. getIndexes maps each group id to the row of its label. The query is stored only
 * so views can read back which text produced the list; getQueryText gives null for a plain load
 * with no query.
 */
package com.zalnolix.im.contact.core.model;

import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.query.TextQuery;

import java.util.Map;

/**
 * 联系人列表数据：先add，再build成带分组标题的列表
 */
public abstract class AbsContactDataList {

    protected TextQuery query;

    public abstract int getCount();

    public abstract AbsContactItem getItem(int index);

    public abstract void add(AbsContactItem item);

    public abstract void build();

    public abstract Map<String, Integer> getIndexes();

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public final TextQuery getQuery() {
        return query;
    }

    public final void setQuery(TextQuery query) {
        this.query = query;
    }

    public final String getQueryText() {
        return query != null ? query.text : null;
    }
}
