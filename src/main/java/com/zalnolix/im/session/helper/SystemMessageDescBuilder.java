/*
 * Builds the display line for a team notification. The sender is turned into a name, and so are
 * the target accounts when the attachment is a member change. The notification type then picks the
 * sentence template. For each account the name is "你" if it is the logged-in user, otherwise the
 * member's team nickname, otherwise the name from UserInfoHelper.
 */
package com.zalnolix.im.session.helper;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;

import java.util.List;

/**
 * 群通知消息的显示文字
 */
public class SystemMessageDescBuilder {

    public static String getTeamNotificationText(String tid, String fromAccount, NotificationAttachment attachment) {
        // A null attachment gives empty text.
        if (attachment == null) {
            return "";
        }
        String from = getName(tid, fromAccount);
        // For attachments that are not MemberChangeAttachment the targets stay empty, so templates
        // that use them show only their fixed words.
        String targets = "";
        if (attachment instanceof MemberChangeAttachment) {
            targets = getNames(tid, ((MemberChangeAttachment) attachment).getTargets());
        }
        NotificationType type = attachment.getType();
        // Any type without a case here falls to the default text.
        switch (type) {
            case InviteMember:
                return from + "邀请" + targets + "加入了群聊";
            case KickMember:
                return targets + "已被移出群聊";
            case LeaveTeam:
                return from + "退出了群聊";
            case DismissTeam:
                return "群聊已被解散";
            case UpdateTeam:
                return from + "更新了群资料";
            case PassTeamApply:
                return targets + "加入了群聊";
            case TransferOwner:
                return from + "将群转移给了" + targets;
            case AddTeamManager:
                return targets + "被任命为管理员";
            case RemoveTeamManager:
                return targets + "被撤销管理员身份";
            case AcceptInvite:
                return targets + "接受邀请加入了群聊";
            case MuteTeamMember:
                return targets + "的禁言状态已更改";
            default:
                return "未知通知";
        }
    }

    /**
     * Joins names with "、", e.g. three accounts give "A、B、C"; a null or empty list gives "".
     */
    private static String getNames(String tid, List<String> accounts) {
        StringBuilder sb = new StringBuilder();
        if (accounts != null) {
            for (String account : accounts) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(getName(tid, account));
            }
        }
        return sb.toString();
    }

    private static String getName(String tid, String account) {
        if (account == null) {
            return "";
        }
        // The logged-in account is shown as "你" before any nickname lookup.
        if (account.equals(NimUIKit.getAccount())) {
            return "你";
        }
        TeamMember member = TeamDataCache.getInstance().getTeamMember(tid, account);
        // A member with a null team nickname falls through to the general user name.
        if (member != null && member.getTeamNick() != null) {
            return member.getTeamNick();
        }
        return UserInfoHelper.getUserName(account);
    }
}
