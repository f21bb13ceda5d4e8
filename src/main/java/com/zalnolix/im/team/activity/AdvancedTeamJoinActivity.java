/*
 * Looks up a team by id with the SDK's searchTeam and shows its name, id and member count. The
 * user can then open the team chat, when already a member, or apply to join. The single button's
 * action depends on team, which stays null until the search succeeds. Any failed search closes the
 * screen with a message.
 */
package com.zalnolix.im.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.ToolUtils;

/**
 * 申请加入群：显示群信息，已在群中则进入群聊
 */
public class AdvancedTeamJoinActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_ID = "EXTRA_ID";

    private String teamId;
    private Team team;
    private TextView nameText;
    private TextView infoText;
    private Button joinButton;

    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, AdvancedTeamJoinActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_advanced_team_join_activity);
        setTitle("加入群");
        teamId = getIntent().getStringExtra(EXTRA_ID);
        nameText = (TextView) findViewById(R.id.team_join_name);
        infoText = (TextView) findViewById(R.id.team_join_info);
        joinButton = (Button) findViewById(R.id.btn_team_join);
        joinButton.setOnClickListener(this);
        NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team t) {
                team = t;
                updateUI();
            }

            @Override
            public void onFailed(int code) {
                // One specific code gets the team_number_not_exist string; any other code is shown
                // in the text.
                ToolUtils.toast(code == 803 ? getString(R.string.team_number_not_exist) : "获取群信息失败，code=" + code);
                finish();
            }

            @Override
            public void onException(Throwable exception) {
                ToolUtils.toast("获取群信息失败");
                finish();
            }
        });
    }

    private void updateUI() {
        nameText.setText(team.getName());
        infoText.setText("群号：" + team.getId() + "    成员：" + team.getMemberCount() + "人");
        // The button label follows isMyTeam, and onClick branches on the same flag.
        joinButton.setText(team.isMyTeam() ? "进入群聊" : "申请加入");
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before the search result are ignored.
        if (team == null) {
            return;
        }
        if (team.isMyTeam()) {
            SessionHelper.startTeamSession(this, teamId);
            finish();
            return;
        }
        // Applies with no extra message, and the returned team decides the outcome. If it already
        // counts as the user's team, the join was immediate: the team is cached at once for other
        // screens and the chat opens. Otherwise the request waits for approval. On success the
        // screen closes either way, while failures leave it open for another try.
        NIMClient.getService(TeamService.class).applyJoinTeam(teamId, null).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team t) {
                if (t != null && t.isMyTeam()) {
                    TeamDataCache.getInstance().addOrUpdateTeam(t);
                    ToolUtils.toast("已加入群");
                    SessionHelper.startTeamSession(AdvancedTeamJoinActivity.this, teamId);
                } else {
                    ToolUtils.toast("申请已发出，等待群主或管理员同意");
                }
                finish();
            }

            @Override
            public void onFailed(int code) {
                ToolUtils.toast("申请加入失败，code=" + code);
            }

            @Override
            public void onException(Throwable exception) {
                ToolUtils.toast("申请加入失败");
            }
        });
    }
}
