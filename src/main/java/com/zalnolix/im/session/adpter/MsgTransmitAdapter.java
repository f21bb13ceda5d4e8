/*
 * Feeds a list view for choosing where to forward a message. The first two rows are fixed action
 * rows ("create new chat" and "choose a group"), the third is a title row, and each later row is a
 * recent contact. A row at position 3 or above reads data index position minus 3. A contact row
 * shows an avatar chosen by session type and a display title that falls back to the contact id.
 * setList swaps the backing list and redraws.
 */
package com.zalnolix.im.session.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.CommonAdapter;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.uinfo.UserInfoHelper;

import java.util.List;

public class MsgTransmitAdapter extends CommonAdapter<RecentContact> {

    public MsgTransmitAdapter(Context mContext, List<RecentContact> mDatas) {
        super(mContext, mDatas);
    }

    /**
     * Type shared by both action rows at positions 0 and 1; contact rows use the literal type 2.
     */
    private static final int TYPE_CREATE_SESSION = 0;
    private static final int TYPE_TITLE = 1;

    @Override
    public int getViewTypeCount() {
        // Three types: action rows, title row and contact rows, matching the values 0 to 2 that
        // getItemViewType returns.
        return 3;
    }

    /**
     * 设置数据源
     */
    public void setList(List<RecentContact> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    /**
     * Item 类型：
     * 0、创建新聊天 / 选择一个群（前两行）
     * 1、标题（第三行）
     * 2、最近联系人
     */
    @Override
    public int getItemViewType(int position) {
        // Starts as the contact type; for example, position 5 stays type 2 and later reads data
        // index 2.
        int type = 2;
        if (position == 0 || position == 1) {
            type = TYPE_CREATE_SESSION;
        } else if (position == 2) {
            type = TYPE_TITLE;
        }
        return type;
    }

    @Override
    public int getCount() {
        // Adds the three header rows to the count that CommonAdapter reports.
        return super.getCount() + 3;
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {


        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_CREATE_SESSION) {
            // Action rows are inflated fresh on every call instead of reusing convertView, and
            // their label and divider are set from the position.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.create_new_session_layout, null);
            TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            tvLabel.setText(position == 0 ? "创建新聊天" : "选择一个群");
            // The divider shows only under the first action row.
            convertView.findViewById(R.id.in_line).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        } else if (itemViewType == TYPE_TITLE) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_title_layout, null);

        } else {
            ViewHolder holder;
            // A reused contact row carries the ViewHolder that was stored in its tag when it was
            // first inflated below.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recent_session_layout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // Skips the three header rows, so position 3 reads the first contact.
            RecentContact customRecentContact = mDatas.get(position - 3);
            if (holder != null && customRecentContact != null) {
                if (customRecentContact.getSessionType() == SessionTypeEnum.P2P) {
                    // A P2P session with the user's own account gets a fixed computer icon instead
                    // of a buddy avatar; session types other than P2P and Team leave the avatar
                    // unchanged.
                    if (customRecentContact.getContactId().equals(NimUIKit.getAccount())) {
                        holder.avatarView.setImageResource(R.drawable.ic_my_computer);
                    } else {
                        holder.avatarView.loadBuddyAvatar(customRecentContact.getContactId());
                    }
                } else if (customRecentContact.getSessionType() == SessionTypeEnum.Team) {
                    holder.avatarView.loadTeamIcon(customRecentContact.getContactId());
                }

                String titleTxt = UserInfoHelper.getUserTitleName(customRecentContact.getContactId(), customRecentContact.getSessionType());
                // An empty display name falls back to the raw contact id.
                holder.titleView.setText(TextUtils.isEmpty(titleTxt) ? customRecentContact.getContactId() : titleTxt);

            } else {
                // When the holder or contact is null, the row is returned unbound and only a debug
                // line is logged.
                LogUtils.d("holder==null postion" + position);
            }

        }
        return convertView;
    }

    /**
     * Holds the label and avatar views, which are looked up once per inflated contact row.
     */
    private static class ViewHolder {
        private TextView titleView;
        private CustomHeadImageView avatarView;

        public ViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_label);
            avatarView = (CustomHeadImageView) convertView.findViewById(R.id.iv_left_img);
        }
    }
}
