package com.zalnolix.im.main.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.R;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建讨论组/高级群，成功后进入群聊
 */
public class TeamCreateHelper {

    public static void createNormalTeam(Activity context, ArrayList<String> memberAccounts, int capacity, RequestCallback<Team> callback) {
        createNormalTeam(context, memberAccounts, capacity, TeamUtils.getDiscussName(memberAccounts), callback);
    }

    public static void createNormalTeam(Activity context, ArrayList<String> memberAccounts, int capacity, String name,
                                        RequestCallback<Team> callback) {
        createTeam(context, memberAccounts, capacity, TextUtils.isEmpty(name) ? "讨论组" : name, TeamTypeEnum.Normal, callback);
    }

    public static void createAdvancedTeam(Activity context, ArrayList<String> memberAccounts, int capacity) {
        // 每人最多创建5个群
        if (!TeamUtils.isCanCreateAdvanceTeam()) {
            ToolUtils.toast(R.string.label_create_advace_team_size_over_hint);
            return;
        }
        String name = TeamUtils.getDiscussName(memberAccounts);
        createTeam(context, memberAccounts, capacity, TextUtils.isEmpty(name) ? "群聊" : name, TeamTypeEnum.Advanced, null);
    }

    private static void createTeam(final Activity context, ArrayList<String> memberAccounts, int capacity, String name,
                                   TeamTypeEnum type, final RequestCallback<Team> callback) {
        if (memberAccounts == null || memberAccounts.isEmpty()) {
            ToolUtils.toast("请选择至少一个联系人！");
            return;
        }
        if (memberAccounts.size() + 1 > capacity) {
            ToolUtils.toast("群人数不能超过" + capacity + "人");
            return;
        }
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        NIMClient.getService(TeamService.class).createTeam(fields, type, "", memberAccounts)
                .setCallback(new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable exception) {
                        LogUtils.d("create team code = " + code);
                        if (code == 200 && team != null) {
                            TeamDataCache.getInstance().addOrUpdateTeam(team);
                            ToolUtils.toast("创建成功");
                            if (callback != null) {
                                callback.onSuccess(team);
                            } else {
                                SessionHelper.startTeamSession(context, team.getId());
                            }
                        } else {
                            ToolUtils.toast("创建失败，code=" + code);
                            if (callback != null) {
                                callback.onFailed(code);
                            }
                        }
                    }
                });
    }
}
