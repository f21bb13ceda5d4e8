/*
 * Performs one load pass. It sets the query, lets a subclass add items first, pulls items from the
 * provider, skips the filtered ones, builds, and reports to the host. Everything runs on the
 * caller's thread; ContactDataAdapter calls run from doInBackground. Cancellation is checked
 * before the build and again before delivery.
 */
package com.zalnolix.im.contact.core.model;

import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.item.ContactItemFilter;
import com.zalnolix.im.contact.core.query.IContactDataProvider;
import com.zalnolix.im.contact.core.query.TextQuery;

import java.util.List;

/**
 * 一次联系人数据加载：取数据、过滤、分组，交给宿主
 */
public class ContactDataTask {

    public interface Host {
        void onData(ContactDataTask task, AbsContactDataList datas, boolean fromCacheOrRemote);

        boolean isCancelled(ContactDataTask task);
    }

    private final TextQuery query;
    private final IContactDataProvider dataProvider;
    private final ContactItemFilter filter;
    /**
     * With no host, run still builds the list but delivers it nowhere.
     */
    private Host host;

    public ContactDataTask(TextQuery query, IContactDataProvider dataProvider, ContactItemFilter filter) {
        this.query = query;
        this.dataProvider = dataProvider;
        this.filter = filter;
    }

    public void setHost(Host host) {
        this.host = host;
    }

    protected void onPreProvide(AbsContactDataList datas) {
    }

    public void run(AbsContactDataList datas) {
        datas.setQuery(query);
        onPreProvide(datas);
        // A null provider, or a null result from it, leaves only the items added in onPreProvide.
        List<AbsContactItem> items = dataProvider != null ? dataProvider.provide(query) : null;
        if (items != null) {
            for (AbsContactItem item : items) {
                // An item for which the filter returns true is left out.
                if (filter == null || !filter.filter(item)) {
                    datas.add(item);
                }
            }
        }
        if (host != null && host.isCancelled(this)) {
            return;
        }
        datas.build();
        if (host != null && !host.isCancelled(this)) {
            // The third argument is always true.
            host.onData(this, datas, true);
        }
    }
}
