/*
 * Renders each detail record as a list row with a title, a shortened timestamp and a signed count.
 * Rows reuse recycled views through a holder kept in the view tag, and a leading plus sign on the
 * count decides its color.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.entity.SugarBowlDetail;

import java.util.List;

public class SugarDetailAdapter extends CommonAdapter<SugarBowlDetail> {
    public SugarDetailAdapter(Context context, List<SugarBowlDetail> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SugarDetailViewHolder viewHolder;
        // A fresh row is inflated and its three text views are looked up once; a recycled row
        // returns the holder saved by setTag, so the lookups are skipped.
        if (convertView == null) {
            viewHolder = new SugarDetailViewHolder();
            convertView = mInflater.inflate(R.layout.layout_sugar_detail_list_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_sugar_item_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_sugar_item_time);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_sugar_bowl_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SugarDetailViewHolder) convertView.getTag();
        }
        SugarBowlDetail item = getItem(position);
        if (item.createTime != null) {
            try {
                // Drops the last eight characters of the time, so a 19-character value keeps its
                // first 11. A value shorter than eight characters throws, the exception is
                // printed, and the view keeps whatever text it last showed.
                viewHolder.timeView.setText(item.createTime.substring(0, item.createTime.length() - 8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.timeView.setText("");
        }
        if (item.title != null) {
            // Removes CRLF pairs so a multi-line title shows on one line; a null title leaves the
            // previous text in a recycled row.
            String title = item.title.replace("\r\n","");
            viewHolder.nameView.setText(title);
        }
        if (item.num != null) {
            viewHolder.countView.setText(item.num + "颗");
            // Any count not starting with a plus sign, including an empty one, gets the green
            // color.
            if (item.num.startsWith("+")) {
                viewHolder.countView.setTextColor(mContext.getResources().getColor(R.color.red_ff4876));
            } else {
                viewHolder.countView.setTextColor(mContext.getResources().getColor(R.color.green_4DC0A4));
            }
        }
        return convertView;
    }

    private class SugarDetailViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView countView;
    }

}
