/*
 * Supplies suggestion strings to an autocomplete view. Callers fill the public mList directly.
 * getView draws each entry as a plain TextView. The filter returns that same list without
 * narrowing it by the typed text, then tells observers whether there is anything to show.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalnolix.im.util.CrashUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能提示Adapter
 */
public class AutoTextViewAdapter extends BaseAdapter implements Filterable {
    /**
     * 提示列表中的内容
     */
    public List<String> mList;

    private Context context;

    public AutoTextViewAdapter(Context context) {
        this.context = context;
        mList = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view requests no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are built in code rather than inflated, with 20 px padding on every side and
        // black 20 sp text; recycled rows only get new text.
        if (convertView == null) {
            TextView tv = new TextView(context);
            convertView = tv;
            tv.setPadding(20, 20, 20, 20);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(20f);
        }
        TextView tvt = (TextView) convertView;
        tvt.setText(mList.get(position));
        return convertView;
    }

    private TextFilter filter;

    @Override
    public Filter getFilter() {
        // The filter is created on the first request and reused for every later filtering pass.
        if (filter == null)
            filter = new TextFilter();
        return filter;
    }

    private class TextFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (mList == null){
                mList =  new ArrayList<String>();
            }
            filterResults.values = mList;
            filterResults.count = mList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // Any entries mark the data as changed so the list redraws; an empty result
                // reports the data set as invalidated instead.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            } catch (Exception e) {
                CrashUtils.crash(e,"AutoTextViewAdapter:第89行");
            }
        }
    }


}
