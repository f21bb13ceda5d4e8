/*
 * Backs a contact list view whose rows are loaded off the main thread and can be narrowed by a
 * text query. load and query start a Task, an AsyncTask that runs a ContactDataTask against the
 * data provider and filter; each batch that task reports is passed to the main thread, where it
 * replaces the shown list and the letter index map and refreshes the view. Until the first batch
 * arrives, counts and items come from the list given to the constructor. Subclasses can hook in
 * through onPreReady, onNonDataItems and onPostLoad.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.common.ui.liv.LetterIndexView;
import com.zalnolix.im.common.ui.liv.LivIndex;
import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;
import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.item.ContactItem;
import com.zalnolix.im.contact.core.item.ContactItemFilter;
import com.zalnolix.im.contact.core.model.AbsContactDataList;
import com.zalnolix.im.contact.core.model.ContactDataList;
import com.zalnolix.im.contact.core.model.ContactDataTask;
import com.zalnolix.im.contact.core.model.ContactGroupStrategy;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact.core.provider.ContactSearch;
import com.zalnolix.im.contact.core.query.IContactDataProvider;
import com.zalnolix.im.contact.core.query.TextQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表适配器，异步加载并按查询过滤联系人
 */
public class CustomContactsAdapter extends CommonAdapter<ContactItem> {

    private IContactDataProvider dataProvider;
    private ContactGroupStrategy groupStrategy;
    /**
     * Handed to each ContactDataTask when it is created, so setFilter only affects loads started
     * afterwards.
     */
    private ContactItemFilter filter;
    /**
     * Null until the first batch arrives; after that it supplies count, items and the current
     * query in place of the constructor list.
     */
    private AbsContactDataList datas;
    /**
     * Items this filter accepts stay visible but cannot be clicked, see isEnabled.
     */
    private ContactItemFilter disableFilter;
    /**
     * Letter to position map, kept as one final instance and refilled in place so any holder of it
     * sees new data.
     */
    protected final HashMap<String, Integer> indexes = new HashMap<>();

    /**
     * Tasks started and not yet finished or cancelled; query cancels all of them before starting a
     * new one.
     */
    private final List<Task> tasks = new ArrayList<>();



    public CustomContactsAdapter(Context mContext, List<ContactItem> mDatas) {
        super(mContext, mDatas);
    }

    public CustomContactsAdapter(Context mContext, List<ContactItem> mDatas, ContactGroupStrategy groupStrategy, IContactDataProvider dataProvider) {
        super(mContext, mDatas);
        this.dataProvider = dataProvider;
        this.groupStrategy = groupStrategy;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new row is inflated and its views looked up once, then recycled rows read them back
        // from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.nim_contacts_item, null);
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.head_layout);
            holder.head = (HeadImageView) convertView.findViewById(R.id.contacts_item_head);
            holder.name = (TextView) convertView.findViewById(R.id.contacts_item_name);
            holder.desc = (TextView) convertView.findViewById(R.id.contacts_item_desc);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ContactItem contactItem = (ContactItem) getItem(position);
        IContact contact = contactItem.getContact();
        if (contact != null) {
            ContactSearch.HitInfo info = null;
            TextQuery query = getQuery();
            // Hit info is only computed while a query is active; it holds the contact text that
            // matched.
            if (query != null) {
                info = ContactSearch.hitInfo(contact, query);
            }
            // 1: 好友
            if (contact.getContactType() == 1) {
                holder.head.loadBuddyAvatar(contact.getContactId());

            } else {
                // Any other contact type shows the team icon bitmap looked up by contact id.
                holder.head.setImageBitmap(NimUIKit.getUserInfoProvider().getTeamIcon(contact.getContactId()));
            }

            holder.name.setText(contact.getDisplayName());
            // The description shows only when the search hit text differs from the display name,
            // meaning the match came from another field, and then it shows the hit text.
            if (info != null && !info.text.equals(contact.getDisplayName())) {
                holder.desc.setText(info.text);
                holder.desc.setVisibility(View.VISIBLE);
            } else {
                holder.desc.setVisibility(View.GONE);
            }

        }

        return convertView;
    }


    @Override
    public int getCount() {
        // Before any load completes datas is null and the count falls back to the constructor
        // list.
        return datas != null ? datas.getCount() : super.getCount();
    }

    @Override
    public ContactItem getItem(int position) {
        return datas != null ? (ContactItem) datas.getItem(position) : super.getItem(position);
    }

    public final TextQuery getQuery() {
        return datas != null ? datas.getQuery() : null;
    }


    @Override
    public boolean isEnabled(int position) {
        // A row is disabled when the disable filter accepts its item; with no disable filter every
        // row is enabled.
        return disableFilter != null ? !disableFilter.filter((AbsContactItem) getItem(position)) : true;
    }

    public final void setFilter(ContactItemFilter filter) {
        this.filter = filter;
    }

    public final void setDisableFilter(ContactItemFilter filter) {
        this.disableFilter = filter;
    }

    public final LivIndex createLivIndex(PullToRefreshListView lv, LetterIndexView liv, TextView tvHit, ImageView ivBk) {
        // The LivIndex receives the adapter's own map object, which updateIndexes refills rather
        // than replaces, so an index built before loading still sees later results.
        return new LivIndex(lv, liv, tvHit, ivBk, getIndexes());
    }

    public final void load(boolean query) {
        // With query false this loads only while the adapter has no rows, for example on first
        // show; the null query means no text narrowing, and running tasks are not cancelled.
        if (query || isEmpty()) {
            startTask(null, false);
        }
    }

    public final void query(String query) {
        // Running loads are cancelled first so they stop reporting results for an earlier query.
        startTask(new TextQuery(query), true);
    }

    public final void query(TextQuery query) {
        startTask(query, true);
    }


    private void startTask(TextQuery query, boolean stopCurTasks) {
        if (stopCurTasks) {
            for (Task task : tasks) {
                task.cancel(true);
            }
        }
        // The hook adds whatever onNonDataItems returns to the list it is handed; a null return
        // adds nothing.
        Task task = new Task(new ContactDataTask(query, dataProvider, filter) {
            @Override
            protected void onPreProvide(AbsContactDataList datas) {
                List<? extends AbsContactItem> isos = onNonDataItems();
                if (isos != null) {
                    for (AbsContactItem item : isos) {
                        datas.add(item);
                    }
                }

            }
        });
        // Registered before execute so a later query can cancel it.
        tasks.add(task);
        task.execute();
    }

    private class Task extends AsyncTask<Void, Object, Void> implements ContactDataTask.Host {

        final ContactDataTask task;

        Task(ContactDataTask task) {
            // The ContactDataTask reports data and checks for cancellation through this host.
            task.setHost(this);
            this.task = task;
        }

        @Override
        public void onData(ContactDataTask task, AbsContactDataList datas, boolean fromCacheOrRemote) {
            // onData runs on the background thread; publishProgress carries the list and the flag
            // to onProgressUpdate on the main thread as values[0] and values[1].
            publishProgress(datas, fromCacheOrRemote);
        }

        @Override
        public boolean isCancelled(ContactDataTask task) {
            // Lets ContactDataTask stop its work once cancel(true) has been called on this Task.
            return isCancelled();
        }

        @Override
        protected void onPreExecute() {
            onPreReady();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each run fills a fresh ContactDataList grouped by the adapter's strategy, so lists
            // from concurrent tasks are not shared.
            task.run(new ContactDataList(groupStrategy));
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            AbsContactDataList datas = (AbsContactDataList) values[0];
            boolean fromCacheOrRemote = (Boolean) values[1];
            // Subclasses learn whether the batch is empty and which query text produced it before
            // the data is swapped in.
            onPostLoad(datas.isEmpty(), datas.getQueryText(), fromCacheOrRemote);
            updateData(datas);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Normal completion and cancellation both drop the task from the running list.
            onTaskFinish(this);
        }

        @Override
        protected void onCancelled() {
            onTaskFinish(this);
        }
    }

    private void onTaskFinish(Task task) {
        tasks.remove(task);
    }

    private void updateData(AbsContactDataList datas) {
        this.datas = datas;
        // The list and the index map are both replaced before notifyDataSetChanged, so the redraw
        // reads matching rows and letter positions.
        updateIndexes(datas.getIndexes());
        notifyDataSetChanged();
    }

    /**
     * Runs on the main thread just before each load starts; empty by default.
     */
    protected void onPreReady() {
    }

    /**
     * Items returned here are added to each new list through onPreProvide; null adds none.
     */
    protected List<? extends AbsContactItem> onNonDataItems() {
        return null;
    }

    /**
     * all receives the fromCacheOrRemote flag that the task reported with the batch.
     */
    protected void onPostLoad(boolean empty, String queryText, boolean all) {
    }

    /**
     * ****************************************indexes*******************************************
     */

    private Map<String, Integer> getIndexes() {
        return indexes;
    }

    private void updateIndexes(Map<String, Integer> indexes) {
        // Cleared and refilled instead of reassigned because the field is final and shared with
        // any LivIndex built from it.
        this.indexes.clear();
        this.indexes.putAll(indexes);
    }

    private class Holder {
        private RelativeLayout headLayout;
        private HeadImageView head;
        private TextView name, desc;
    }

    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.default_avatar)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build(); // Use 16 bit mode
}
