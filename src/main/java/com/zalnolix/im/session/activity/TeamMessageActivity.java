/*
 * Team variant of P2PMessageActivity: it switches to the Team session type and a
 * TeamMessageFragment, and the account extra carries the team id. On every resume it passes team
 * data to the fragment up to twice. The first pass uses the local TeamDataCache entry when
 * present. The second uses the server query result when it arrives, so the server copy overwrites
 * the cached one.
 */
package com.zalnolix.im.session.activity;

import android.content.Context;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.R;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.session.SessionCustomization;
import com.zalnolix.im.session.fragment.MessageFragment;
import com.zalnolix.im.session.fragment.TeamMessageFragment;
import com.zalnolix.im.team.TeamDataCache;

/**
 * 群聊界面，承载 TeamMessageFragment，并把群资料交给它用于发送检查
 */
public class TeamMessageActivity extends P2PMessageActivity {

    public static void start(Context context, String tid, SessionCustomization customization) {
        start(context, TeamMessageActivity.class, tid, customization);
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }

    @Override
    protected MessageFragment createFragment() {
        return new TeamMessageFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String tid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        Team team = TeamDataCache.getInstance().getTeamById(tid);
        if (team != null) {
            updateTeam(team);
        }
        // 以服务端资料为准(被移出群后不能再发消息)
        NIMClient.getService(TeamService.class).queryTeam(tid).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team result, Throwable exception) {
                // A failed query leaves whatever the cache supplied in place; only a non-null
                // server result triggers another update.
                if (result != null) {
                    updateTeam(result);
                }
            }
        });
    }

    // 群资料交给会话做发送检查；标题显示群名；群发糖时抢糖人数不能大于本群人数
    private void updateTeam(Team team) {
        ((TeamMessageFragment) messageFragment).setTeam(team);
        // The title view is found by id and may be absent from the layout, so the name is set only
        // when it exists.
        TextView title = (TextView) findViewById(R.id.top_title_textview);
        if (title != null) {
            title.setText(team.getName());
        }
        // The member count goes into a static field on the application class, overwritten on each
        // update, so other screens read the count of the team updated last.
        UchatApplication.memberCount = team.getMemberCount();
    }
}
