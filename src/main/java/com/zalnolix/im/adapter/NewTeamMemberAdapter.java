/*
 * Drives an expandable list of team member groups, where each child is a CustomTeamMember. Each
 * group's viewsStyle picks one of two header layouts: a plain name header, or an expandable header
 * whose arrow follows the expanded state. Header and child views are inflated once and reused
 * through holder objects kept in the view tag. Child rows show an owner or manager badge, a
 * display name chosen from the team nick, the account or the team data cache, and an avatar built
 * either from the member's picture value or from the account. setList swaps in a new group list
 * and triggers a redraw.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.entity.CustomTeamMember;
import com.zalnolix.im.entity.TeamMemberProtocol;
import com.zalnolix.im.team.TeamDataCache;

import java.text.MessageFormat;
import java.util.List;

public class NewTeamMemberAdapter extends BaseExpandListAdapter<TeamMemberProtocol> {

	/**
	 * Team id passed to TeamDataCache when a member's display name has to be resolved there.
	 */
	private String teamId;

	private int teamType;

	public NewTeamMemberAdapter(Context context, List<TeamMemberProtocol> parentProtocols, String teamId, int teamtype) {
		super(context, parentProtocols);
		this.teamId = teamId;
		this.teamType = teamtype;
	}

	/**
	 * Replaces the list reference rather than copying it, then notifies so the list asks again for
	 * counts and views.
	 */
	public void setList(List<TeamMemberProtocol> list){
		this.parentProtocols=list;
		notifyDataSetChanged();
	}


	@Override
	public Object getCustomChild(int groupPostion, int childPosition) {
		return parentProtocols.get(groupPostion).list.get(childPosition);
	}


	@Override
	public int getGroupType(int groupPosition) {
		return parentProtocols != null && groupPosition < parentProtocols.size() ?
				(parentProtocols.get(groupPosition).viewsStyle == 0 ? 0:1) : 0;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getCustomChildCount(int groupPosition) {
		return (parentProtocols != null && parentProtocols.size() > 0 && groupPosition < parentProtocols.size()) ? parentProtocols.get(groupPosition).list.size() : 0;
	}

	@Override
	public View getCustomGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentHolder holder = null;
		ParentExpandHolder expandHolder = null;
		int type = getGroupType(groupPosition);

		if (convertView == null) {
			if (type == 0) {
				holder = new ParentHolder();
				convertView = inflater.inflate(R.layout.item_team_member_group_layout, null);
				holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
				convertView.setTag(holder);
			} else {
				expandHolder = new ParentExpandHolder();
				convertView = inflater.inflate(R.layout.item_team_member_group_expand_layout, null);
				expandHolder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
				expandHolder.arrow = (ImageView) convertView.findViewById(R.id.item_arrow);
				convertView.setTag(expandHolder);
			}
		} else {
			// The tag is cast according to the current type, so this relies on a recycled header
			// having been built for the same type.
			if (type == 0) {
				holder = (ParentHolder) convertView.getTag();
			} else {
				expandHolder = (ParentExpandHolder) convertView.getTag();
			}

		}
		TeamMemberProtocol groupProtocol = getGroup(groupPosition);
		// Headers with a null group name are left as inflated or recycled, with their text and
		// arrow untouched.
		if (groupProtocol != null && groupProtocol.groupName != null) {
			if (type == 0) {
				holder.groupName.setText(groupProtocol.groupName);
			} else {
				expandHolder.groupName.setText(groupProtocol.groupName);
				// Collapsed groups show a right arrow and expanded ones a down arrow; the arrow is
				// set as the background, not the image source.
				if (!isExpanded) {
					expandHolder.arrow.setBackgroundResource(R.drawable.arrow_right);
				} else {
					expandHolder.arrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		}
		return convertView;
	}
	@Override
	public View getCustomChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, 
			ViewGroup parent) {
		ChildHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_team_member_child, null);
			holder = new ChildHolder();
			holder.headImage = (CustomHeadImageView) convertView.findViewById(R.id.chv_member_img);
			holder.memberName = (TextView) convertView.findViewById(R.id.tv_member_name);
			holder.identity = (ImageView) convertView.findViewById(R.id.iv_member_identity);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		CustomTeamMember  customMember = (CustomTeamMember) getCustomChild(groupPosition, childPosition);
		if(customMember != null){
			// Managers and owners each get their own badge, and any other type hides the badge so
			// a recycled row drops an earlier one.
			if(customMember.getType() == TeamMemberType.Manager){
				holder.identity.setBackgroundResource(R.drawable.team_manager);
				holder.identity.setVisibility(View.VISIBLE);
			}else if(customMember.getType() == TeamMemberType.Owner){
				holder.identity.setBackgroundResource(R.drawable.team_owner);
				holder.identity.setVisibility(View.VISIBLE);
			}else{
				holder.identity.setVisibility(View.GONE);
			}
			// When the team nick equals the account, the name comes from TeamDataCache for this
			// team instead; otherwise a non-null nick is shown, and the raw account is the last
			// resort.
			if(customMember.getAccount().equals(customMember.getTeamNick())){
				holder.memberName.setText(TeamDataCache.getInstance().getDisplayNameWithoutMe(teamId,
						customMember.getAccount()));
			}else if(customMember.getTeamNick() != null){
				holder.memberName.setText(customMember.getTeamNick());
			}else{
				holder.memberName.setText(customMember.getAccount());
			}
			if(customMember.getAccount() != null){
				// A non-null picture value is placed into a fixed URL pattern by MessageFormat and
				// loaded by ImageLoader; without it, the avatar is loaded from the account.
				if(customMember.picture!=null){
					String imageurl = MessageFormat.format("http://cdn1.photo-host.example/picture/userphoto/{0}_S.jpg", customMember.picture);
					ImageLoader.getInstance().displayImage(imageurl, holder.headImage);
				}else{
					holder.headImage.loadBuddyAvatar(customMember.getAccount());
				}
			}
		}
		return convertView;
	}

	private class ParentHolder {
		public TextView groupName;  
	}

	private class ParentExpandHolder {
		public TextView groupName;
		private ImageView arrow;
	}

	private class ChildHolder {
		private CustomHeadImageView headImage;
		private TextView memberName;
		private ImageView identity;
	}

}
