/*
 * Adapts contact data to a ListView. Each load or query starts an AsyncTask that runs a
 * ContactDataTask on a new ContactDataList in the background. The built list comes back on the UI
 * thread, where it replaces datas, refills the index map shared with every LivIndex, and notifies
 * the list. Rows are drawn by holder classes registered per item type, created by reflection and
 * cached in view tags. Subclasses hook in through onPreReady, onNonDataItems and onPostLoad. A
 * ListView reads getViewTypeCount when the adapter is set, so addViewHolder calls belong before
 * that point.
 */
package com.zalnolix.im.contact.core.model;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.common.ui.liv.LetterIndexView;
import com.zalnolix.im.common.ui.liv.LivIndex;
import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;
import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.item.ContactItemFilter;
import com.zalnolix.im.contact.core.query.IContactDataProvider;
import com.zalnolix.im.contact.core.query.TextQuery;
import com.zalnolix.im.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表适配器：按项类型使用登记的ViewHolder，数据在后台任务中加载
 */
public class ContactDataAdapter extends BaseAdapter {

    private final Context context;
    private final ContactGroupStrategy groupStrategy;
    private final IContactDataProvider dataProvider;
    /**
     * Maps each item type to a holder class, which is created through its no-argument constructor.
     */
    private final Map<Integer, Class<? extends AbsContactViewHolder<? extends AbsContactItem>>> viewHolderMap = new HashMap<>();
    /**
     * Registration order gives the view type index. For example, registering type 0 and then the
     * label type -1 maps 0 to view type 0 and -1 to view type 1.
     */
    private final List<Integer> viewTypes = new ArrayList<>();
    /**
     * Every LivIndex gets this same map object, so onProgressUpdate clears and refills it in place
     * rather than replacing it.
     */
    private final HashMap<String, Integer> indexes = new HashMap<>();
    /**
     * Tasks that are still running; each removes itself in onPostExecute or onCancelled.
     */
    private final List<Task> tasks = new ArrayList<>();
    private AbsContactDataList datas;
    private ContactItemFilter filter;
    private ContactItemFilter disableFilter;

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, IContactDataProvider dataProvider) {
        this.context = context;
        this.groupStrategy = groupStrategy;
        this.dataProvider = dataProvider;
    }

    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder<? extends AbsContactItem>> viewHolder) {
        viewHolderMap.put(itemType, viewHolder);
        if (!viewTypes.contains(itemType)) {
            viewTypes.add(itemType);
        }
    }

    @Override
    public int getCount() {
        return datas != null ? datas.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Returns at least 1, because a ListView does not accept a view type count of 0, even
        // before any holder is registered.
        return Math.max(1, viewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        AbsContactItem item = (AbsContactItem) getItem(position);
        int index = item != null ? viewTypes.indexOf(item.getItemType()) : -1;
        // Types that were never registered return IGNORE_ITEM_VIEW_TYPE, so their views are not
        // recycled.
        return index >= 0 ? index : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        // With no disable filter every row is enabled; a row the filter accepts is disabled.
        return disableFilter == null || !disableFilter.filter((AbsContactItem) getItem(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = (AbsContactItem) getItem(position);
        if (item == null) {
            return convertView;
        }
        AbsContactViewHolder<AbsContactItem> holder = null;
        // Reuses the holder kept in the tag; recycling by view type means a reused view came from
        // an item of the same registered type.
        if (convertView != null && convertView.getTag() instanceof AbsContactViewHolder) {
            holder = (AbsContactViewHolder<AbsContactItem>) convertView.getTag();
        }
        if (holder == null) {
            // For an unregistered type clazz is null, and the resulting NullPointerException is
            // caught below like any failed instantiation.
            Class<? extends AbsContactViewHolder<? extends AbsContactItem>> clazz = viewHolderMap.get(item.getItemType());
            try {
                holder = (AbsContactViewHolder<AbsContactItem>) clazz.newInstance();
            } catch (Exception e) {
                LogUtils.d("create contact view holder failed: " + e);
                // A blank placeholder view is returned instead of failing the whole list.
                return new View(context);
            }
            holder.create(context);
            // Storing the holder in the tag is what makes the reuse branch above work on the next
            // bind.
            holder.getView().setTag(holder);
        }
        holder.refresh(this, position, item);
        return holder.getView();
    }

    public final TextQuery getQuery() {
        return datas != null ? datas.getQuery() : null;
    }

    public final void setFilter(ContactItemFilter filter) {
        this.filter = filter;
    }

    public final void setDisableFilter(ContactItemFilter disableFilter) {
        this.disableFilter = disableFilter;
    }

    public final LivIndex createLivIndex(PullToRefreshListView lv, LetterIndexView liv, TextView tvHit, ImageView ivBk) {
        return new LivIndex(lv, liv, tvHit, ivBk, indexes);
    }

    /**
     * load(false)只在列表为空时加载，load(true)总是重新加载
     */
    public final void load(boolean reload) {
        // For example, load(false) on an adapter that already shows items does nothing, while
        // load(true) always starts a task.
        if (reload || isEmpty()) {
            startTask(null, false);
        }
    }

    public final void query(String query) {
        // Only a query cancels running tasks, so a load can still be running; the last task to
        // publish decides what is shown.
        startTask(new TextQuery(query), true);
    }

    private void startTask(TextQuery query, boolean stopCurTasks) {
        if (stopCurTasks) {
            for (Task task : tasks) {
                // ContactDataTask checks cancellation before building and again before delivering,
                // so a cancelled task publishes nothing.
                task.cancel(true);
            }
        }
        // The items from onNonDataItems are added before the provider's items. They pass through
        // the group strategy but skip filter, which applies only to provider items.
        Task task = new Task(new ContactDataTask(query, dataProvider, filter) {
            @Override
            protected void onPreProvide(AbsContactDataList datas) {
                List<? extends AbsContactItem> items = onNonDataItems();
                if (items != null) {
                    for (AbsContactItem item : items) {
                        datas.add(item);
                    }
                }
            }
        });
        tasks.add(task);
        task.execute();
    }

    private class Task extends AsyncTask<Void, Object, Void> implements ContactDataTask.Host {

        final ContactDataTask task;

        Task(ContactDataTask task) {
            // The host is set before the task runs, so the task's cancellation checks reach this
            // AsyncTask.
            task.setHost(this);
            this.task = task;
        }

        @Override
        public void onData(ContactDataTask task, AbsContactDataList datas, boolean fromCacheOrRemote) {
            // Called on the background thread; publishProgress carries [list, flag] to
            // onProgressUpdate on the UI thread.
            publishProgress(datas, fromCacheOrRemote);
        }

        @Override
        public boolean isCancelled(ContactDataTask task) {
            return isCancelled();
        }

        @Override
        protected void onPreExecute() {
            onPreReady();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each run fills a new list, so the list currently on screen is never changed while it
            // is displayed.
            task.run(new ContactDataList(groupStrategy));
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            AbsContactDataList datas = (AbsContactDataList) values[0];
            // onPostLoad runs before datas is replaced, so code inside the hook still sees the old
            // list through getCount.
            onPostLoad(datas.isEmpty(), datas.getQueryText(), (Boolean) values[1]);
            ContactDataAdapter.this.datas = datas;
            indexes.clear();
            // For example, {"A": 0, "B": 4} says the "A" label is row 0 and the "B" label is row
            // 4.
            indexes.putAll(datas.getIndexes());
            notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            tasks.remove(this);
        }

        @Override
        protected void onCancelled() {
            tasks.remove(this);
        }
    }

    protected void onPreReady() {
    }

    protected List<? extends AbsContactItem> onNonDataItems() {
        return null;
    }

    /**
     * all receives the task's fromCacheOrRemote flag, which ContactDataTask always passes as true.
     */
    protected void onPostLoad(boolean empty, String queryText, boolean all) {
    }
}
