/*
 * Base for grouped expandable lists. Groups come straight from the list given to the constructor,
 * while child counts, child items and both row views go to four abstract methods that subclasses
 * fill in. The standard BaseExpandableListAdapter callbacks forward to them one to one. Ids are
 * plain positions, and hasStableIds returns false, so the list does not rely on ids across data
 * changes.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 分组列表适配器基类: 组数据为 parentProtocols, 子项由子类给出
 */
public abstract class BaseExpandListAdapter<T> extends BaseExpandableListAdapter {

    /**
     * May be null, and getGroupCount then reports no groups. The list is kept by reference, so
     * edits to it show after notifyDataSetChanged.
     */
    protected List<T> parentProtocols;
    protected LayoutInflater inflater;

    public BaseExpandListAdapter(Context context, List<T> parentProtocols) {
        this.parentProtocols = parentProtocols;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract Object getCustomChild(int groupPosition, int childPosition);

    public abstract int getCustomChildCount(int groupPosition);

    public abstract View getCustomGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract View getCustomChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    @Override
    public int getGroupCount() {
        return parentProtocols == null ? 0 : parentProtocols.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getCustomChildCount(groupPosition);
    }

    @Override
    public T getGroup(int groupPosition) {
        return parentProtocols.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getCustomChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (child 0 of every group has id 0), which matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getCustomGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getCustomChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
