/*
 * Supplies an expandable list of team groups, where each header shows a group name and each child
 * row shows one team from that group's teams list. Child lookup and counts index parentProtocols
 * first by group position, then by child position. Header and row views are inflated once and then
 * reused through holder objects stored in the view tag. A row's avatar comes either from a
 * drawable resource or from an image loaded by URL, and teams of type 0 get a visible flag icon.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.entity.TeamGroupProtocol;
import com.zalnolix.im.entity.TeamProtocol;

import java.util.List;

public class NewTeamAdapter extends BaseExpandListAdapter<TeamGroupProtocol> {

	public NewTeamAdapter(Context context,
			List<TeamGroupProtocol> parentProtocols) {
		super(context, parentProtocols);
	}
	@Override
	public Object getCustomChild(int groupPostion, int childPosition) {
		return parentProtocols.get(groupPostion).teams.get(childPosition);
	}


	@Override
	public int getCustomChildCount(int groupPosition) {
		return (parentProtocols != null && parentProtocols.size() > 0 && groupPosition < parentProtocols.size()) ? parentProtocols.get(groupPosition).teams.size() : 0;
	}

	@Override
	public View getCustomGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentHolder holder = null;
		getGroupType(groupPosition);

		// A new view gets a holder of its subviews stored as its tag, and a recycled view reuses
		// that tag, so findViewById runs only once per view.
		if (convertView == null) {
			holder = new ParentHolder();
			convertView = inflater.inflate(R.layout.item_team_member_group_layout, null);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			convertView.setTag(holder);
		} else {
			holder = (ParentHolder) convertView.getTag();
		}
		TeamGroupProtocol groupProtocol = getGroup(groupPosition);
		if (groupProtocol != null) {
			holder.groupName.setText(groupProtocol.groupName);
		}
		return convertView;
	}
	@Override
	public View getCustomChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, 
			ViewGroup parent) {
		ChildHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_team_child, null);
			holder = new ChildHolder();
			holder.headImage = (CustomHeadImageView) convertView.findViewById(R.id.chv_member_img);
			holder.memberName = (TextView) convertView.findViewById(R.id.tv_member_name);
			holder.identity = (ImageView) convertView.findViewById(R.id.iv_member_identity);
			holder.teamIdentity = (ImageView) convertView.findViewById(R.id.iv_flag);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		// The child comes from getCustomChild, so the cast to TeamProtocol holds only while the
		// teams lists contain TeamProtocol objects.
		TeamProtocol team = (TeamProtocol) getCustomChild(groupPosition, childPosition);
		if(team != null){
			holder.memberName.setText(team.teamName);
			// imageUrl holds either an Integer drawable resource id, which is shown directly, or
			// any other value, which is cast to String and fetched by ImageLoader.
			if(team.imageUrl instanceof Integer){
				holder.headImage.setImageResource((Integer)team.imageUrl);
			}else{
				ImageLoader.getInstance().displayImage((String)team.imageUrl, holder.headImage);
			}
			// The flag is hidden for every other teamType, which also clears a flag left on a
			// recycled row.
			if(team.teamType==0){
				holder.teamIdentity.setImageResource(R.drawable.team_identity);
				holder.teamIdentity.setVisibility(View.VISIBLE);
			}else{
				holder.teamIdentity.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	private class ParentHolder {
		public TextView groupName;  
	}

	private class ChildHolder {
		private CustomHeadImageView headImage;
		private TextView memberName;
		private ImageView identity;
		private ImageView teamIdentity;
	}

}
