/*
 * Static entry points for display names, avatar URLs and conversation titles, read from
 * NimUserInfoCache and TeamDataCache. A shared UserInfoObservable broadcasts account changes to
 * registered listeners.
 */
package com.zalnolix.im.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.team.TeamDataCache;

import java.util.List;

/**
 * 用户名、头像、会话标题的取法
 */
public class UserInfoHelper {

    private static final UserInfoObservable observable = new UserInfoObservable();

    public static String getUserName(String account) {
        return NimUserInfoCache.getInstance().getUserDisplayName(account);
    }

    /**
     * Null when getUserInfo has nothing for the account.
     */
    public static String getAvatarUrl(String account) {
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        return user != null ? user.getAvatar() : null;
    }

    /**
     * 会话标题：单聊是对方名字（自己时为"我的电脑"），群聊是群名
     */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        // A team title may trigger a blocking SDK query through getTeamById on a cache miss, and
        // falls back to the id when the team is unknown or unnamed; any other session type returns
        // the id.
        if (sessionType == SessionTypeEnum.P2P) {
            if (id != null && id.equals(NimUIKit.getAccount())) {
                return "我的电脑";
            }
            return getUserName(id);
        } else if (sessionType == SessionTypeEnum.Team) {
            Team team = TeamDataCache.getInstance().getTeamById(id);
            return team != null && !TextUtils.isEmpty(team.getName()) ? team.getName() : id;
        }
        return id;
    }

    public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
        observable.registerObserver(observer);
    }

    public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Hands the changed accounts to the shared observable's listeners.
     */
    public static void notifyChanged(List<String> accounts) {
        observable.notifyObservers(accounts);
    }
}
