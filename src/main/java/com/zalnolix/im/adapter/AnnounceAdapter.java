/*
 * Binds team announcements to list rows, each showing title, creator, a friendly form of the time
 * and the content. Rows are recycled with a ViewHolder stored in the view's tag, and setList swaps
 * in a whole new data set.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.team.model.Announcement;

import java.util.List;

public class AnnounceAdapter extends CommonAdapter<Announcement> {

    public AnnounceAdapter(Context context, List<Announcement> datas) {
        super(context, datas);
    }

    /**
     * Stores the passed list reference in mDatas rather than copying its items, then asks the list
     * to redraw.
     */
    public void setList(List<Announcement> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries the holder in its tag, which was set below when the row
        // was first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.nim_advanced_team_announce_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.announce_title);
            holder.teamNameView = (TextView) convertView.findViewById(R.id.team_name);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.announce_create_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.announce_content);
            convertView.setTag(holder);
        }

        Announcement a = getItem(position);
        // A null item leaves the recycled row's previous texts in place. The team-name view is
        // filled with the announcement's creator.
        if (a != null) {
            holder.titleView.setText(a.getTitle());
            holder.teamNameView.setText(a.getCreator());
            holder.createTimeView.setText(TimeUtil.getFriendlyTime(a.getTime()));
            holder.contentView.setText(a.getContent());
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView titleView;
        private TextView teamNameView;
        private TextView createTimeView;
        private TextView contentView;
    }
}
