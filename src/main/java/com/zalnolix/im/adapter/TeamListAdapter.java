/*
 * Feeds an expandable list of team members grouped under headers, with each group's member list as
 * its children. Each group picks one of two header layouts by its style value, and the expandable
 * layout adds an arrow that follows the expanded state. Child rows show an avatar, a badge for
 * managers and owners, and a name taken from the team nickname, the account, or the team data
 * cache for the team id given at construction. Views are recycled through holders kept in view
 * tags.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.entity.CustomTeamMember;
import com.zalnolix.im.entity.TeamMemberProtocol;
import com.zalnolix.im.team.TeamDataCache;

import java.util.List;

public class TeamListAdapter extends BaseExpandListAdapter<TeamMemberProtocol> {

    /**
     * Team id passed to the team data cache when a member's nickname equals the account.
     */
    private String teamId;

    public TeamListAdapter(Context context, List<TeamMemberProtocol> mParentProtocols, String teamId) {
        super(context, mParentProtocols);
        this.teamId = teamId;
    }

    @Override
    public Object getCustomChild(int groupPostion, int childPosition) {
        // Indexes directly, so an out-of-range group or child position throws
        // IndexOutOfBoundsException.
        return parentProtocols.get(groupPostion).list.get(childPosition);
    }

    @Override
    public int getCustomChildCount(int groupPosition) {

        // Returns 0 when the list is null, empty, or the position is past the end, so a stale
        // position yields no children instead of an exception.
        return (parentProtocols != null && parentProtocols.size() > 0
                && groupPosition < parentProtocols.size()) ? parentProtocols
                .get(groupPosition).list.size() : 0;
    }

    @Override
    public View getCustomGroupView(int groupPosition, boolean isExpanded,
                                   View convertView, ViewGroup parent) {
        TeamGroupHolder groupHolder = null;
        TeamGroupExpandHolder groupExpandHolder = null;
        // Type 0 is the plain header and type 1 the expandable header with an arrow; the holder in
        // a recycled view must be of this same type or the cast below fails with
        // ClassCastException.
        int type = getGroupType(groupPosition);
        if (convertView == null) {
            if (type == 0) {
                groupHolder = new TeamGroupHolder();
                convertView = inflater.inflate(
                        R.layout.item_team_member_group_layout, null);
                groupHolder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_group_name);
                convertView.setTag(groupHolder);
            } else {
                groupExpandHolder = new TeamGroupExpandHolder();
                convertView = inflater.inflate(
                        R.layout.item_team_member_group_expand_layout, null);
                groupExpandHolder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_group_name);
                groupExpandHolder.arrowView = (ImageView) convertView
                        .findViewById(R.id.item_arrow);
                convertView.setTag(groupExpandHolder);
            }
        } else {
            if (type == 0) {
                groupHolder = (TeamGroupHolder) convertView.getTag();
            } else {
                groupExpandHolder = (TeamGroupExpandHolder) convertView
                        .getTag();
            }
        }
        TeamMemberProtocol parentProtocol = getGroup(groupPosition);
        // A null group or group name leaves the recycled header showing its old title and arrow.
        if (parentProtocol != null && parentProtocol.groupName != null) {
            if (type == 0) {
                groupHolder.titleView.setText(parentProtocol.groupName);
            } else {
                groupExpandHolder.titleView.setText(parentProtocol.groupName);
                // The arrow points right while collapsed and down while expanded, and it is reset
                // on every bind rather than only on inflation.
                if (!isExpanded) {
                    groupExpandHolder.arrowView
                            .setBackgroundResource(R.drawable.arrow_right);
                } else {
                    groupExpandHolder.arrowView
                            .setBackgroundResource(R.drawable.arrow_down);
                }
            }

        }
        return convertView;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Style 0 maps to type 0 and any other style, such as 2, maps to type 1; a null list or
        // out-of-range position also yields 0.
        int vPosition = 0;
        if (parentProtocols != null && groupPosition < parentProtocols.size()) {
            int style = parentProtocols.get(groupPosition).viewsStyle;
            if (style == 0) {
                vPosition = 0;
            } else {
                vPosition = 1;
            }
        }
        return vPosition;
    }

    @Override
    public int getGroupTypeCount() {
        // Covers the two values getGroupType returns, 0 and 1.
        return 2;
    }

    @Override
    public View getCustomChildView(int groupPosition, int childPosition,
                                   boolean isLastChild, View convertView, ViewGroup parent) {
        TeamChildHolder childHolder;
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_team_member_child, null);
            childHolder = new TeamChildHolder();
            childHolder.avatarView = (CustomHeadImageView) convertView.findViewById(R.id.chv_member_img);
            childHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_member_name);
            childHolder.identityView = (ImageView) convertView
                    .findViewById(R.id.iv_member_identity);
            convertView.setTag(childHolder);
        } else {
            childHolder = (TeamChildHolder) convertView.getTag();
        }
        // The child is cast to CustomTeamMember, so every member list must hold that type.
        CustomTeamMember teamMember = (CustomTeamMember)getCustomChild(groupPosition, childPosition);
        if(teamMember != null){
            // Managers and owners get their badge made visible; any other type hides it with GONE
            // so a recycled row does not keep a stale badge.
            if(teamMember.getType() == TeamMemberType.Manager){
                childHolder.identityView.setBackgroundResource(R.drawable.team_manager);
                childHolder.identityView.setVisibility(View.VISIBLE);
            } else if(teamMember.getType() == TeamMemberType.Owner){
                childHolder.identityView.setBackgroundResource(R.drawable.team_owner);
                childHolder.identityView.setVisibility(View.VISIBLE);
            } else {
                childHolder.identityView.setVisibility(View.GONE);
            }
            // When the nickname is just the account, the name comes from the team data cache for
            // this team's id; otherwise the nickname is shown, falling back to the account when it
            // is null.
            if(teamMember.getAccount().equals(teamMember.getTeamNick())){
                childHolder.nameView.setText(TeamDataCache.getInstance().getDisplayNameWithoutMe(teamId, teamMember.getAccount()));
            } else{
                if(teamMember.getTeamNick() != null){
                    childHolder.nameView.setText(teamMember.getTeamNick());
                } else{
                    childHolder.nameView.setText(teamMember.getAccount());
                }
            }
            // The avatar load is skipped for a null account, leaving the previous image in a
            // recycled row.
            if(teamMember.getAccount() != null){
                childHolder.avatarView.loadBuddyAvatar(teamMember.getAccount());
            }
        }
        return convertView;
    }

    private class TeamGroupHolder {
        public TextView titleView;
    }

    private class TeamChildHolder {
        private CustomHeadImageView avatarView;
        private TextView nameView;
        private ImageView identityView;
    }

    private class TeamGroupExpandHolder {
        public TextView titleView;
        private ImageView arrowView;
    }
}
