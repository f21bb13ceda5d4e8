/*
 * Binds one announcement to a list row: getResId supplies the layout, inflate looks up and keeps
 * the four text views, and refresh fills them from the item. inflate must run before refresh,
 * since refresh writes to those fields.
 */
package com.zalnolix.im.team.viewholder;

import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.adapter.TViewHolder;
import com.zalnolix.im.team.model.Announcement;

public class TeamAnnounceHolder extends TViewHolder {

    private TextView titleView;
    private TextView teamNameView;
    private TextView createTimeView;
    private TextView contentView;

    @Override
    protected int getResId() {
        return R.layout.nim_advanced_team_announce_list_item;
    }

    @Override
    protected void inflate() {
        titleView = (TextView) view.findViewById(R.id.announce_title);
        teamNameView = (TextView) view.findViewById(R.id.team_name);
        createTimeView = (TextView) view.findViewById(R.id.announce_create_time);
        contentView = (TextView) view.findViewById(R.id.announce_content);

    }

    @Override
    protected void refresh(Object item) {
        // The item must be an Announcement; any other type fails this cast.
        Announcement announcement = (Announcement) item;

        titleView.setText(announcement.getTitle());
        teamNameView.setText(announcement.getCreator());
        createTimeView.setText(announcement.getTime());
        contentView.setText(announcement.getContent());

    }

}
