/*
 * Launches screens and returns results from member lists. List positions pick a member from a
 * grouped List<TeamMemberProtocol>, whose entry's list field holds the CustomTeamMember rows, and
 * the member's account goes into an IntentProtocol. Positions past the end, null lists or a null
 * account make the two list methods do nothing.
 */
package com.zalnolix.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.activity.LookOtherLuckActivity;
import com.zalnolix.im.contact.activity.NewUserProfileActivity;
import com.zalnolix.im.entity.CustomTeamMember;
import com.zalnolix.im.entity.IntentProtocol;
import com.zalnolix.im.entity.TeamMemberProtocol;

import java.util.List;

public class IntentUtils {

    /**
     * 启群成员信息
     *
     * @param activity
     * @param groupPosition 1-群主，2-群管理员，3-普通成员 标签
     * @param childPosition 成员list 选中item项
     * @param teamId        群id
     */
    public static void startTeamMemberInfoActivity(Activity activity, List<TeamMemberProtocol> list, int groupPosition, int childPosition, String teamId) {
        if (list != null && groupPosition < list.size()) {
            List<CustomTeamMember> protocols = list.get(groupPosition).list;
            if (protocols != null && protocols.size() > childPosition) {
                CustomTeamMember protocol = protocols.get(childPosition);
                if (protocol != null && protocol.account != null) {
                    IntentProtocol p = new IntentProtocol();
                    p.account = protocol.account;
                    p.teamId = teamId;
                    NewUserProfileActivity.start(activity, p);
                }
            }
        }
    }

    /**
     * 艾特某某
     *
     * @param activity
     * @param groups
     * @param groupPosition
     * @param childPosition
     * @param teamId
     * @param cids          艾特列表
     */
    public static void setCallFriendResult(Activity activity, List<TeamMemberProtocol> groups, int groupPosition, int childPosition, String teamId, String cids) {
        if (groups != null && groupPosition < groups.size()) {
            List<CustomTeamMember> protocols = groups.get(groupPosition).list;
            if (protocols != null && protocols.size() > childPosition) {
                CustomTeamMember protocol = protocols.get(childPosition);
                if (protocol != null && protocol.account != null) {
                    // Padding both sides with spaces makes the match whole-word: with cids "abc
                    // def", account def matches " abc def " but account ab does not. A match only
                    // shows a toast.
                    if (cids != null && (" " + cids + " ").contains(" " + protocol.account + " ")) {
                        ToolUtils.toast("不能选择重复联系人");
                    } else if (NimUIKit.getAccount() != null && NimUIKit.getAccount().equals(protocol.account)) {
                        ToolUtils.toast("不能@自己");
                    } else {
                        IntentProtocol p = new IntentProtocol();
                        // The trailing space lets the caller append this account to a
                        // space-separated list like cids, and hintText gives the "@name " text to
                        // insert.
                        p.account = protocol.account + " ";
                        p.teamId = teamId;
                        p.hintText = "@" + protocol.getTeamNick() + " ";
                        Intent data = new Intent();
                        data.putExtra("intent", p);
                        // The selected member goes back to the calling screen as the "intent"
                        // extra, and the screen closes.
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 查看他人手气
     *
     * @param code
     * @param count
     */
    public static void startLookOtherLuckActivity(String code, String count) {
        Intent intent = new Intent(NimUIKit.getContext(), LookOtherLuckActivity.class);
        // The context from NimUIKit need not be an Activity, so starting a screen from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("code", code);
        intent.putExtra("count", count);
        NimUIKit.getContext().startActivity(intent);

    }

    /**
     * Unlike startLookOtherLuckActivity, no NEW_TASK flag is added, so context should be an
     * Activity.
     */
    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
