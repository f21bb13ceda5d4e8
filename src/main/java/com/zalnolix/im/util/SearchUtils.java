/*
 * Builds results for a global search from cached friends, teams and messages.
 * getSearchRelationProtocols matches a key against friend names and signatures and team names from
 * the NimUserInfoCache and TeamDataCache singletons. It returns one OverallSearchItem per hit,
 * friends first. getOverallSearchItem reduces one contact's messages to a single result row that
 * shows either the only matching text or a count of matches.
 */
package com.zalnolix.im.util;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.android.commons.utils.StringUtils;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.entity.OverallSearchItem;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchUtils {
    /**
     * 搜索联系人
     * 搜索好友表
     */
    public static List<OverallSearchItem> getSearchRelationProtocols(String key) {
        List<OverallSearchItem> relationProtocols = new ArrayList<>();
        // A null or empty key returns an empty list without touching the caches.
        if (!TextUtils.isEmpty(key)) {
            List<NimUserInfo> userInfo = NimUserInfoCache.getInstance().getUsersOfMyFriend();
            for (NimUserInfo info : userInfo) {
                // Null names and signatures become empty strings so contains cannot fail. Matching
                // is a case-sensitive substring test.
                String userName = StringUtils.defaultString(info.getName(), "");
                String signature = StringUtils.defaultString(info.getSignature(), "");
                String account = info.getAccount();
                // A friend matching both name and signature is still added only once.
                if (userName.contains(key) || signature.contains(key)) {
                    OverallSearchItem item = new OverallSearchItem();
                    item.message = signature;
                    item.name = userName;
                    item.urlHead = UserInfoHelper.getAvatarUrl(account);
                    item.contactId = account;
                    item.sessionTypeEnum = SessionTypeEnum.P2P;
                    relationProtocols.add(item);
                }
            }
            List<Team> teamList = TeamDataCache.getInstance().getAllTeams();
            for (Team team : teamList) {
                String teamName = StringUtils.defaultString(team.getName(), "");
                if (teamName.contains(key)) {
                    OverallSearchItem item = new OverallSearchItem();
                    // Type values other than 0 to 3 leave message unset on the item.
                    int type = TeamUtils.getTeamType(team);
                    if (type == 3) {
                        item.message = "来自:讨论组";
                    } else if (type == 2) {
                        item.message = "来自:群";
                    } else if (type == 0) {
                        item.message = "来自:府群";
                    } else if (type == 1) {
                        item.message = "来自:官方群";
                    }
                    item.name = teamName;
                    item.urlHead = TeamUtils.getTeamImageurl(team);
                    item.sessionTypeEnum = SessionTypeEnum.Team;
                    item.contactId = team.getId();
                    relationProtocols.add(item);
                }
            }
        }
        return relationProtocols;
    }


    /**
     * 总搜索，列表中显示的{@link OverallSearchItem}
     *
     * @return OverallSearchItem
     */
    public static OverallSearchItem getOverallSearchItem(List<IMMessage> imMessages, CharSequence key, IContact iContact) {
        List<IMMessage> imMessagesTem = new ArrayList<>();
        int number = 0;
        String content = null;
        String uuid = null;
        for (IMMessage imMessage : imMessages) {
            // Null entries and all non-text messages are skipped, so number always equals the size
            // of imMessagesTem.
            if (null != imMessage && imMessage.getMsgType() == MsgTypeEnum.text) {
                if (imMessage.getContent().contains(key)) {
                    number++;
                    imMessagesTem.add(imMessage);
                }
            }
        }
        // With no matches, content and uuid stay null and number is 0, but a row is still built.
        if (imMessagesTem.size() > 1) {
            content = "共有" + number + "条相关聊天记录";
            // There is no single message to jump to, so uuid stays null.
            uuid = null;
        } else if (imMessagesTem.size() == 1) {
            content = imMessagesTem.get(0).getContent();
            try {
                int contentNumber = content.indexOf(key.toString());
                // A long prefix is trimmed so the key stays visible. A key found at index 20 keeps
                // the text from index 14 on, shown as "..." plus that tail. A key at index 12 or
                // earlier keeps the whole text.
                if (contentNumber > 12) {
                    content = content.substring(contentNumber - 6, content.length());
                    content = "..." + content;
                }
                uuid = imMessagesTem.get(0).getUuid();
            } catch (Exception e) {
                // On an exception, content keeps the full text and uuid may stay null.
                e.printStackTrace();
            }
        }
        OverallSearchItem overallSearchItem = null;
        // Type 1 builds a P2P row from the user cache, and type 2 builds a team row from the team
        // cache. Any other type returns null.
        if (iContact.getContactType() == 1) {
            NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(iContact.getContactId());
            overallSearchItem = new OverallSearchItem(user.getAvatar(), iContact.getDisplayName(), content, iContact.getContactId(), SessionTypeEnum.P2P, number);
            overallSearchItem.uuid = uuid;
        } else if (iContact.getContactType() == 2) {
            Team team = TeamDataCache.getInstance().getTeamById(iContact.getContactId());
            overallSearchItem = new OverallSearchItem(TeamUtils.getTeamImageurl(team), team.getName(), content, team.getId(), SessionTypeEnum.Team, number);
            overallSearchItem.uuid = uuid;
        }
        return overallSearchItem;
    }
}
