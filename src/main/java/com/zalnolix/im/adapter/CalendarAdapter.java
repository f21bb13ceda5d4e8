/*
 * Lays out the day cells of a sign-in calendar from SignProtocol entries. Each cell shows its day
 * text, or "今天" in a highlight color for today. A cell is hidden when isShow is false, and it gets
 * the signed background whenever issign is set.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.entity.SignProtocol;

import java.util.List;

public class CalendarAdapter extends CommonAdapter<SignProtocol> {

    public CalendarAdapter(Context context, List<SignProtocol> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells reuse the holder from the tag, so any attribute not reset below keeps the
        // value from its previous use.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_calendar_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.dayView = (TextView) convertView.findViewById(R.id.item_day);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is read without a null check, so the data list must not contain null entries.
        SignProtocol mSigniProtocol = getItem(position);
        // A null day clears the text; color and visibility stay as the recycled cell had them.
        if(mSigniProtocol.day != null){
            // Today replaces the day number with "今天" in color_fb7545. Other days show their day
            // value in color_grey_999999.
            if(mSigniProtocol.isToday) {
                holder.dayView.setText("今天");
                holder.dayView.setTextColor(mContext.getResources().getColor(R.color.color_fb7545));
            }else {
                holder.dayView.setText(mSigniProtocol.day);
                holder.dayView.setTextColor(mContext.getResources().getColor(R.color.color_grey_999999));
            }

            if(mSigniProtocol.isShow){
                holder.dayView.setVisibility(View.VISIBLE);
            }else{
                holder.dayView.setVisibility(View.GONE);
            }

        }else{
            holder.dayView.setText("");
        }

        // This is applied even when day is null, so a blank cell can still show the signed
        // background.
        if(mSigniProtocol.issign) {
            holder.dayView.setBackgroundResource(R.drawable.signed_bg);
        }else{
            holder.dayView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    private static class ViewHolder {
        private LinearLayout layout;
        private TextView dayView;
    }
}
