/*
 * Backs a multi-select list of recent contacts for forwarding: a "more contacts" row, a "recent
 * contacts" title row, and then contact rows that each have a checkbox. The selection is kept in
 * selectedContacts. A checkbox tap toggles that contact in the list and then notifies the optional
 * CheckClickListener. cancelItem removes a contact matched by id from outside the adapter and
 * redraws. A row at position 2 or above reads data index position minus 2.
 */
package com.zalnolix.im.session.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.CommonAdapter;
import com.zalnolix.im.common.ui.dialog.ShareEditDialog;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.uinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class MsgTransmitSelectAdapter extends CommonAdapter<RecentContact> {

    private CheckClickListener checkListener;
    private static final int TYPE_CREATE_SESSION = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_RECENT_CONTACT = 2;
    /**
     * Selected contacts in tap order; contains and remove compare entries with equals, so a
     * selection carries across setList only for equal objects.
     */
    private List<RecentContact> selectedContacts = new ArrayList<>();
    private ShareEditDialog shareDialog;

    public MsgTransmitSelectAdapter(Context context, List<RecentContact> datas) {
        super(context, datas);
    }

    public void setCheckListener(CheckClickListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * 设置数据源
     */
    public void setList(List<RecentContact> list) {
        // Replaces the data but keeps the current selection.
        this.mDatas = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the checkbox state;
     * the list is recreated if it is null.
     */
    public List<RecentContact> getSelectRecentContact() {
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        return selectedContacts;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Item 类型：
     * 0、更多联系人（第一行）
     * 1、标题（第二行）
     * 2、最近联系人
     */
    @Override
    public int getItemViewType(int position) {
        // For example, position 0 is "more contacts", position 1 is the title, and position 4
        // reads data index 2.
        int type = TYPE_RECENT_CONTACT;
        if (position == 0) {
            type = TYPE_CREATE_SESSION;
        } else if (position == 1) {
            type = TYPE_TITLE;
        }
        return type;
    }

    @Override
    public int getCount() {
        // Adds the two header rows to the count that CommonAdapter reports.
        return super.getCount() + 2;
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View view = null;
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_CREATE_SESSION) {
            view = buildCreateSessionView(convertView);
        } else if (itemViewType == TYPE_TITLE) {

            // ListView recycles views by type, so a non-null convertView here was a title row and
            // can be relabelled.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_title_layout, null);
            }

            TextView label = (TextView) convertView.findViewById(R.id.tv_group_name);
            label.setText("最近联系人");
            view = convertView;

        } else {
            ViewHolder holder;
            if (convertView != null) {
                // The tag was set when this contact row was first inflated below.
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recent_session_layout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            RecentContact finalRecentContact = null;
            // If the lookup fails, the exception is printed, the contact stays null and the row is
            // returned without rebinding.
            try {
                finalRecentContact = mDatas.get(position - 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (holder != null && finalRecentContact != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The checked state comes from the selection list on every bind, because a
                // recycled checkbox still shows the previous row's state.
                holder.checkBox.setChecked(selectedContacts.contains(finalRecentContact));
                final RecentContact clickedContact = finalRecentContact;
                // The listener is replaced on each bind, so a recycled checkbox toggles the
                // contact it currently shows.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBoxClick(clickedContact);
                    }
                });
                if (finalRecentContact.getSessionType() == SessionTypeEnum.P2P) {
                    if (finalRecentContact.getContactId().equals(NimUIKit.getAccount())) {
                        holder.avatarView.setImageResource(R.drawable.ic_my_computer);
                    } else {
                        holder.avatarView.loadBuddyAvatar(finalRecentContact.getContactId());
                    }
                } else {
                    holder.avatarView.loadTeamIcon(finalRecentContact.getContactId());
                }

                String titleTxt = UserInfoHelper.getUserTitleName(finalRecentContact.getContactId(), finalRecentContact.getSessionType());
                holder.titleView.setText(TextUtils.isEmpty(titleTxt) ? finalRecentContact.getContactId() : titleTxt);

            }

            view = convertView;
        }


        return view;
    }

    /**
     * Toggles membership. The listener fires after the list changes, so getSelectRecentContact
     * already reflects this tap.
     */
    private void checkBoxClick(RecentContact finalRecentContact) {
        if (!selectedContacts.contains(finalRecentContact)) {
            selectedContacts.add(finalRecentContact);
        } else {
            selectedContacts.remove(finalRecentContact);

        }
        if (checkListener != null) {
            checkListener.checkListener(finalRecentContact);
        }

    }

    @NonNull
    private View buildCreateSessionView(View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.create_new_session_layout, null);

        }
        TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
        tvLabel.setText("更多联系人");
        convertView.findViewById(R.id.in_line).setVisibility(View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        private TextView titleView;
        private CustomHeadImageView avatarView;
        private CheckBox checkBox;


        public ViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_label);
            avatarView = (CustomHeadImageView) convertView.findViewById(R.id.iv_left_img);
            checkBox = (CheckBox) convertView.findViewById(R.id.iv_select_contact);
        }
    }

    /**
     * Called after each toggle with the contact whose checkbox was tapped.
     */
    public interface CheckClickListener {
        void checkListener(RecentContact contact);
    }

    /**
     * Matches on contact id because IContact and RecentContact are different types. Only the first
     * match is removed, and the method returns at once so the loop never continues over the list
     * it just changed. A null argument or no match leaves the selection and view unchanged.
     */
    public final void cancelItem(IContact contact) {
        if (selectedContacts == null || contact == null) {
            return;
        }

        for (RecentContact element : selectedContacts) {
            if (contact.getContactId().equals(element.getContactId())) {
                selectedContacts.remove(element);
                notifyDataSetChanged();
                return;
            }
        }
    }
}
