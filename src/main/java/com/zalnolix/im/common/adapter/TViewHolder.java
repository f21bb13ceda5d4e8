/*
 * Owns one TAdapter row view. getView inflates the getResId layout with no parent, then calls
 * inflate so the subclass can find child views through findId. refresh rebinds the row each time
 * it is shown. TAdapter sets context and adapter before getView runs.
 */
package com.zalnolix.im.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * TAdapter的行视图持有者
 */
public abstract class TViewHolder {

    protected Context context;

    protected TAdapter adapter;

    protected View view;

    protected int position;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    protected TAdapter getAdapter() {
        return adapter;
    }

    public View getView(LayoutInflater inflater) {
        view = inflater.inflate(getResId(), null);
        inflate();
        return view;
    }

    /**
     * 行视图被回收时调用
     */
    public void reclaim() {
    }

    protected <T extends View> T findId(int id) {
        return (T) view.findViewById(id);
    }
}
