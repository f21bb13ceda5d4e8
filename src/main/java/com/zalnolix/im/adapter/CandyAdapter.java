/*
 * Lists who received candy from a grab, one row per GrabCandyPersonProtocol with avatar, name,
 * time and count. setMaxUserid names one receiver whose row shows the good-luck badge. Rows
 * compare against that id each time they are drawn, so the badge follows whatever id is set when
 * getView runs.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.R;
import com.zalnolix.im.entity.GrabCandyPersonProtocol;
import com.zalnolix.im.view.RoundImageView;
import com.zalnolix.im.zxing.ImageLoaderOptionUtils;

import java.util.List;

public  class CandyAdapter extends CommonAdapter<GrabCandyPersonProtocol> {

    public CandyAdapter(Context context, List mDatas) {
        super(context, mDatas);
    }

    private String maxUserId;
    /**
     * This setter does not notify the adapter, so rows already on screen keep their badge state
     * until they are redrawn. A null id hides the badge on every row.
     */
    public void setMaxUserid(String maxUserId){
        this.maxUserId = maxUserId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its views are cached in a tagged holder; recycled rows
        // skip the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_candy_detail_info, null);
            holder = new ViewHolder();
            holder.headImage = (RoundImageView) convertView.findViewById(R.id.list_item_riv_head_Img);
            holder.nameView = (TextView) convertView.findViewById(R.id.list_item_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.list_item_time);
            holder.countView = (TextView) convertView.findViewById(R.id.list_item_count);
            holder.luckLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_luck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GrabCandyPersonProtocol mGrabCandyPersonProtocol = getItem(position);

        // A null entry returns the recycled row unchanged.
        if(mGrabCandyPersonProtocol != null) {
            // A missing time or name is cleared and a missing photo shows the default avatar; a
            // missing count leaves the recycled row's previous value.
            if (mGrabCandyPersonProtocol.createTime != null) {
                holder.timeView.setText(mGrabCandyPersonProtocol.createTime);
            } else {
                holder.timeView.setText("");
            }
            ImageLoaderKit.dispaly(mGrabCandyPersonProtocol.photo, holder.headImage, ImageLoaderOptionUtils.displayImageOptions);
            if (mGrabCandyPersonProtocol.name != null) {
                // Each "\r\n" pair is removed from the name before it is displayed.
                holder.nameView.setText(mGrabCandyPersonProtocol.name.replace("\r\n", ""));
            } else {
                holder.nameView.setText("");
            }
            if (mGrabCandyPersonProtocol.receiveNum != null) {
                // The count gets a unit suffix; for example, 3 is shown as "3颗".
                holder.countView.setText(mGrabCandyPersonProtocol.receiveNum + "颗");
            }
            // Only a row whose receiveUserId equals maxUserId shows the badge. INVISIBLE rather
            // than GONE keeps the badge's space, so the row layout does not shift between rows.
            if (maxUserId != null && maxUserId.equals(mGrabCandyPersonProtocol.receiveUserId)) {
                holder.luckLayout.setVisibility(View.VISIBLE);
            }else{
                holder.luckLayout.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private RoundImageView headImage;
        private TextView nameView;
        private TextView timeView;
        private TextView countView;
        private LinearLayout luckLayout;
    }
}
