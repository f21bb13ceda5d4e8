/*
 * Drives a ListView in which each row's layout and binding live in a TViewHolder subclass that the
 * delegate picks per position. getView creates a view only when none is recycled and stores its
 * holder in the view tag. It then rebinds the holder to the current item on every call. Row type
 * numbers are assigned lazily, one per holder class, and a holder's reclaim hook runs when its row
 * reaches the scrap heap, provided this adapter is registered as the list's RecyclerListener.
 */
package com.zalnolix.im.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器：每种行类型由delegate给出的TViewHolder创建和刷新
 */
public class TAdapter<T> extends BaseAdapter implements AbsListView.RecyclerListener {

    protected final Context context;

    private List<T> items;

    private final TAdapterDelegate delegate;

    private final LayoutInflater inflater;

    private final Map<Class<?>, Integer> viewTypes;

    public TAdapter(Context context, List<T> items, TAdapterDelegate delegate) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
        this.delegate = delegate;
        this.inflater = LayoutInflater.from(context);
        // delegate must already be set here, because getViewTypeCount reads it.
        this.viewTypes = new HashMap<Class<?>, Integer>(getViewTypeCount());
    }

    public void setList(List<T> list) {
        // Only swaps the list; call notifyDataSetChanged so the view redraws.
        this.items = list == null ? new ArrayList<T>() : list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.enabled(position);
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, since ListView requires a positive type count.
        return Math.max(1, delegate.getViewTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (getViewTypeCount() == 1) {
            return 0;
        }
        Class<?> clazz = delegate.viewHolderAtPosition(position);
        Integer type = viewTypes.get(clazz);
        if (type == null) {
            // Types are handed out per holder class in first-seen order: a first class gets 0, a
            // second gets 1, and the first again returns 0. The delegate must return no more
            // distinct classes than getViewTypeCount.
            type = viewTypes.size();
            viewTypes.put(clazz, type);
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = viewAtPosition(position);
        }
        TViewHolder holder = (TViewHolder) convertView.getTag();
        holder.position = position;
        holder.refresh(getItem(position));
        return convertView;
    }

    private View viewAtPosition(int position) {
        TViewHolder holder;
        try {
            // Needs a public no-argument constructor, so nested holder classes must be static;
            // reflection errors surface as IllegalStateException.
            holder = delegate.viewHolderAtPosition(position).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        holder.context = context;
        holder.adapter = this;
        View view = holder.getView(inflater);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag = view.getTag();
        if (tag instanceof TViewHolder) {
            ((TViewHolder) tag).reclaim();
        }
    }
}
