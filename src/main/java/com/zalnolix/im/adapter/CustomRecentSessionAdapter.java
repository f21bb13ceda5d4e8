package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.session.extension.CustomAttachment;
import com.zalnolix.im.session.extension.GuessAttachment;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;
import com.zalnolix.im.session.helper.SystemMessageDescBuilder;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.MessageUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;

import java.util.List;

/**
 * Adapter for the recent-session list. Each row shows the avatar, a name, the last-message digest,
 * the unread count, the send status and the time for one RecentContact.
 */
public class CustomRecentSessionAdapter extends CommonAdapter<RecentContact> {

    public CustomRecentSessionAdapter(Context context, List<RecentContact> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and the Holder lives in the view tag. Any field a branch below does
        // not set keeps the previous row's value.
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.uchat_recent_contact_list_item, null);
            holder = inflate(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        RecentContact recent = (RecentContact) getItem(position);
        if (recent != null) {
            // 头像
            if (recent.getSessionType() == SessionTypeEnum.P2P) {
                holder.teamIdentity.setVisibility(View.GONE);
                // A session whose contact is the current account shows a fixed computer icon
                // instead of a loaded avatar.
                if(recent.getContactId().equals(NimUIKit.getAccount())){
                    holder.imgHead.setImageResource(R.drawable.ic_my_computer);
                }else{
                    holder.imgHead.loadBuddyAvatar(recent.getContactId());
                }
                // The badge depends on the sender of the last message (getFromAccount), not on the
                // contact id.
                if(TeamUtils.isUbeMember(recent.getFromAccount())){
                    holder.teamIdentity.setBackgroundResource(R.drawable.umei_authen);
                    holder.teamIdentity.setVisibility(View.VISIBLE);
                }else {
                    holder.teamIdentity.setVisibility(View.GONE);
                }
            } else if (recent.getSessionType() == SessionTypeEnum.Team) {
                holder.imgHead.loadTeamIcon(recent.getContactId());
                Team team = TeamDataCache.getInstance().getTeamById(recent.getContactId());
                // The identity mark is shown only for teams that ToolUtils treats as system teams.
                // Other teams hide it.
                if(ToolUtils.isSystemTeam(team)){
                    holder.teamIdentity.setVisibility(View.VISIBLE);
                }else{
                    holder.teamIdentity.setVisibility(View.GONE);
                }
            }
            int unreadNum = recent.getUnreadCount();
            // 未读数
            if(recent.getUnreadCount() > 0) {
                // The displayed text comes from unreadCountShowRule, not the raw number.
                holder.tvUnread.setText(ToolUtils.unreadCountShowRule(unreadNum));
                holder.tvUnread.setVisibility(View.VISIBLE);
            } else {
                holder.tvUnread.setVisibility(View.GONE);
            }
            //昵称
            String nick = null;
            if(recent.getContactId()!=null){
                nick = UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType());
            }
            if(nick!=null){
                ToolUtils.updateNickLabel(holder.tvNickname, nick);
            }
            String content = getDefaultDigest(recent);
            // A null or blank digest shows "[通知]". getDefaultDigest returns "" when the sender or
            // contact is null, and for red-packet hints that do not involve the current user.
            if(content != null && content.trim().length() > 0) {
                holder.tvMessage.setText(content);
            } else {
                holder.tvMessage.setText("[通知]");
            }
            // 状态
            MsgStatusEnum status = recent.getMsgStatus();
            if(status != null) {
                // Only fail and sending show an icon. Every other status hides it.
                switch (status) {
                    case fail:
                        holder.imgMsgStatus.setImageResource(R.drawable.nim_g_ic_failed_small);
                        holder.imgMsgStatus.setVisibility(View.VISIBLE);
                        break;
                    case sending:
                        holder.imgMsgStatus.setImageResource(R.drawable.nim_recent_contact_ic_sending);
                        holder.imgMsgStatus.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.imgMsgStatus.setVisibility(View.GONE);
                }
            }
            String time = TimeUtil.getTimeShowString(recent.getTime(), true);
            holder.tvDatetime.setText(time);
            if(mDatas!=null){
                // The divider under the last row is hidden so the list does not end with a line.
                holder.bottomLine.setVisibility(position==mDatas.size()-1?View.GONE:View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * View holder cached in the row's tag so views are looked up once per inflated row.
     */
    private class Holder {
        private FrameLayout portraitPanel;
        private CustomHeadImageView imgHead;
        private TextView tvNickname;
        private TextView tvMessage;
        private TextView tvUnread;
        private View unreadIndicator;
        private TextView tvDatetime;
        private ImageView imgMsgStatus;
        private RecentContact recent;
        private View bottomLine;
        private View topLine;
        private ImageView teamIdentity;
    }

    /**
     * Called only for freshly inflated rows. It binds each view id from
     * uchat_recent_contact_list_item.
     */
    private Holder inflate(View view) {
        Holder holder = new Holder();
        holder.portraitPanel = (FrameLayout) view.findViewById(R.id.portrait_panel);
        holder.imgHead = (CustomHeadImageView) view.findViewById(R.id.img_head);
        holder.tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        holder.tvMessage = (TextView) view.findViewById(R.id.tv_message);
        holder.tvUnread = (TextView) view.findViewById(R.id.unread_number_tip);
        holder.unreadIndicator = view.findViewById(R.id.new_message_indicator);
        holder.tvDatetime = (TextView) view.findViewById(R.id.tv_date_time);
        holder.imgMsgStatus = (ImageView) view.findViewById(R.id.img_msg_status);
        holder.bottomLine = view.findViewById(R.id.bottom_line);
        holder.topLine = view.findViewById(R.id.top_line);
        holder.teamIdentity = (ImageView) view.findViewById(R.id.iv_team_identity);
        return holder;
    }

    /**
     * 生成自定义的最近联系人消息摘要
     */
    private String getDefaultDigest(RecentContact recent) {
        // An empty result here is later displayed as "[通知]" by getView.
        if (recent.getFromAccount() == null)
            return "";
        if (recent.getContactId() == null) return "";
        StringBuilder digest = new StringBuilder();
        String account = NimUIKit.getAccount();
        // 群聊非己方发出消息
        if (recent.getSessionType() == SessionTypeEnum.Team || recent.getSessionType() == SessionTypeEnum.System) { // 群消息前处理
            if (account != null) {
                if (!recent.getFromAccount().equals(account))
                    digest.append(TeamDataCache.getInstance().getTeamMemberDisplayName(
                            recent.getContactId(), recent.getFromAccount())).append(":");
            }
        } else {
            // 单聊中他人发出的消息加上发送者名称
            if(!recent.getFromAccount().equals(account)){
                String name = UserInfoHelper.getUserName(recent.getFromAccount());
                digest.append(name).append(":");
            }
            // 官方账号不显示发送者
            if(ToolUtils.isOfficialAccount(recent.getFromAccount())){
                digest.delete(0, digest.length());
            }
        }

        String content = "";
        MsgAttachment attachment = recent.getAttachment();
        // The digest is the prefix followed by the content. For example, an image from another
        // user gives "<name>:[图片]".
        switch (recent.getMsgType()) {
            case text:
                content = recent.getContent();
                break;
            case image:
                content = "[图片]";
                break;
            case video:
                content = "[视频]";
                break;
            case audio:
                content = "[语音消息]";
                break;
            case location:
                content = "[位置]";
                break;
            case file:
                content = "[文件]";
                break;
            case tip:
                String tip = MessageUtils.getTipDefaultDigest(recent);
                content = "" + tip;
                break;
            case notification:
                // Notifications return the notification text directly, with no sender prefix.
                return SystemMessageDescBuilder.getTeamNotificationText(recent.getContactId(),recent.getFromAccount(),(NotificationAttachment)recent.getAttachment());
            case avchat:
                AVChatAttachment avatt = (AVChatAttachment) attachment;
                // "未接" is used only when the missed call came from the other side. A missed call
                // placed by the current user falls through to the plain label.
                if (avatt.getState() == AVChatRecordState.Missed && !recent.getFromAccount().equals(NimUIKit.getAccount())) {
                    StringBuilder sb = new StringBuilder("[未接");
                    if (avatt.getType() == AVChatType.VIDEO) {
                        sb.append("视频电话]");
                    } else {
                        sb.append("音频电话]");
                    }
                    content = sb.toString();
                } else if (avatt.getState() == AVChatRecordState.Success) {
                    StringBuilder sb = new StringBuilder();
                    if (avatt.getType() == AVChatType.VIDEO) {
                        sb.append("[视频电话]: ");
                    } else {
                        sb.append("[音频电话]: ");
                    }
                    // A completed call appends its duration as formatted by secToTime after the
                    // "[视频电话]: " or "[音频电话]: " label.
                    sb.append(TimeUtil.secToTime(avatt.getDuration()));
                    content = sb.toString();
                } else {
                    if (avatt.getType() == AVChatType.VIDEO)
                        content = "[视频电话]";
                    else
                        content = "[音频电话]";
                }
                break;
            case custom:
                CustomAttachment customAttachment = attachment instanceof CustomAttachment ? (CustomAttachment) attachment : null;
                // The custom type codes follow the casts and comments below: 1 is a guess message,
                // 3 is a sticker, 5 shows "[发糖啦]", and 6 is a red-packet hint. Anything else,
                // including a null attachment or one that is no CustomAttachment, is "[自定义消息]".
                if (customAttachment != null && customAttachment.getType() == 1) {
                    //划拳消息
                    GuessAttachment guess = (GuessAttachment) customAttachment;
                    content = "[" + guess.getValue().getDesc() + "]";
                }else if (customAttachment != null && customAttachment.getType() == 3) {
                    //贴图消息
                    content = "[贴图]";
                }else if (customAttachment != null && customAttachment.getType() == 5) {
                    content = "[发糖啦]";
                }else if (customAttachment != null && customAttachment.getType() == 6) {
                    //红包领取消息
                    RedPacketHintAttachment rpAttachment = (RedPacketHintAttachment) customAttachment;
                    // The red-packet hint is visible only to its sender or to the account that
                    // grabbed it.
                    if(account!=null && (account.equals(rpAttachment.getFrom()) || account.equals(rpAttachment.getGrabAccount()))){
                        content = "[通知]";
                    }else{
                        // Returning here discards any sender prefix already built, so the row
                        // falls back to "[通知]".
                        return "";
                    }
                } else {
                    content = "[自定义消息]";
                }
                break;
            default:
                content = "[自定义消息]";
                break;
        }
        digest.append(content);
        return digest.toString();
    }

}
