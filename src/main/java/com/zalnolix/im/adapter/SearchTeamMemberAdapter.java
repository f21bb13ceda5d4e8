/*
 * Lists team members found by a search, one flat row per CustomTeamMember, with each row showing
 * the member's team nick and an avatar loaded by account. Rows reuse a holder kept in the view
 * tag, and setList swaps the data and redraws.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.entity.CustomTeamMember;

import java.util.List;

public class SearchTeamMemberAdapter extends CommonAdapter<CustomTeamMember> {
	
	private String keyword;

	public SearchTeamMemberAdapter(Context context, List<CustomTeamMember> mDatas, String keyword) {
		super(context, mDatas);
		this.keyword = keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Replaces the backing list reference, then notifies so the rows are rebuilt from the new
	 * list.
	 */
	public void setList(List<CustomTeamMember> list){
		this.mDatas=list;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			// Passing the parent with attachToRoot false lets the row take its layout params from
			// the parent without being added to it here.
			convertView = mInflater.inflate(R.layout.item_team_member_child, parent, false);
			holder = new Holder();
			holder.image = (CustomHeadImageView) convertView.findViewById(R.id.chv_member_img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_member_name);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		CustomTeamMember member = (CustomTeamMember) this.getItem(position);
		if(member != null){
			// The name is set when a team nick exists. Otherwise it is cleared so a recycled
			// row does not keep its previous text.
			if(member.getTeamNick() != null){
				holder.name.setText(member.getTeamNick());
			}else{
				holder.name.setText("");
			}
			// The avatar is loaded only when an account exists; otherwise a recycled row keeps its
			// previous image.
			if(member.getAccount() != null){
				holder.image.loadBuddyAvatar(member.getAccount());
			}
		}
		return convertView;
	}
	
	private class Holder{
		private CustomHeadImageView image;
		private TextView name;
	}

}
