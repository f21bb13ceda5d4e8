/*
 * Feeds an expandable list with OverallSearchProtocol groups, each with a searchList of
 * OverallSearchItem children. A group row shows groupName. A child row shows an avatar picked by
 * the runtime type of urlHead, plus the name and an optional message, with every occurrence of
 * keyword coloured. setKeyword does not refresh the rows; a new keyword appears once setList or
 * another notify redraws them.
 */
package com.zalnolix.im.contact.core.model;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.R;
import com.zalnolix.im.entity.OverallSearchItem;
import com.zalnolix.im.entity.OverallSearchProtocol;

import java.util.List;

/**
 * 全局搜索结果：分组（联系人、聊天记录），组内为命中项，关键字高亮
 */
public class OverallSearchAdapter extends BaseExpandableListAdapter {

    /**
     * The highlight colour is parsed once and shared by every span.
     */
    private static final int KEYWORD_COLOR = Color.parseColor("#1D9BF0");

    private final LayoutInflater inflater;
    /**
     * May be null, in which case getGroupCount reports 0 groups.
     */
    private List<OverallSearchProtocol> list;
    private String keyword;

    public OverallSearchAdapter(Context context, List<OverallSearchProtocol> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setList(List<OverallSearchProtocol> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Same as getChild, which gives null for a child index past the end.
     */
    public Object getCustomChild(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition);
    }

    @Override
    public int getGroupCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose searchList is null counts as having no children.
        List<OverallSearchItem> items = list.get(groupPosition).searchList;
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<OverallSearchItem> items = list.get(groupPosition).searchList;
        // A child index past the end yields null instead of throwing.
        return items != null && childPosition < items.size() ? items.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.overall_search_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_search_group_name)).setText(list.get(groupPosition).groupName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.overall_search_child_item, parent, false);
        }
        OverallSearchItem item = (OverallSearchItem) getChild(groupPosition, childPosition);
        ImageView head = (ImageView) convertView.findViewById(R.id.iv_search_item_head);
        // An Integer is treated as a drawable resource id, a String is loaded as an image URL
        // through ImageLoaderKit, and anything else, including null, shows the default avatar.
        if (item.urlHead instanceof Integer) {
            head.setImageResource((Integer) item.urlHead);
        } else if (item.urlHead instanceof String) {
            ImageLoaderKit.dispaly((String) item.urlHead, head);
        } else {
            head.setImageResource(R.drawable.default_avatar);
        }
        ((TextView) convertView.findViewById(R.id.tv_search_item_name)).setText(highlight(item.name));
        // An empty message hides the view, but its text is still set so a recycled row does not
        // keep an old message.
        TextView message = (TextView) convertView.findViewById(R.id.tv_search_item_message);
        message.setVisibility(TextUtils.isEmpty(item.message) ? View.GONE : View.VISIBLE);
        message.setText(highlight(item.message));
        return convertView;
    }

    private CharSequence highlight(String text) {
        // The text comes back unchanged when it or the keyword is empty; null text returns null.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // The search is case-sensitive and resumes after each match. For example, "abab" with "ab"
        // colours 0–2 and 2–4, while "aaa" with "aa" colours only 0–2.
        int index = text.indexOf(keyword);
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(keyword, index + keyword.length());
        }
        return span;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child click listeners receive taps on any row.
        return true;
    }
}
