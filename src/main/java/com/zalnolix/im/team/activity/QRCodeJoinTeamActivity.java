/*
 * Shows a team invitation screen and sends the join request through QRCodeJoinPresenter. onCreate
 * reads the extras and picks the layout by type; for type 0 it takes the team from TeamDataCache
 * or searches for it through the IM SDK, then reads the inviter from NimUserInfoCache, fetching
 * remotely if needed, to fill the hint and avatar. The button passes team id and inviter to the
 * presenter, whose joinTeamResult callback stores the outcome in preferences and closes the
 * screen.
 */
package com.zalnolix.im.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.presenter.QRCodeJoinPresenter;
import com.zalnolix.im.team.viewinterface.QRCodeJoinViewInterface;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;

/* apply for enter team*/
public class QRCodeJoinTeamActivity extends BaseActivity implements View.OnClickListener, QRCodeJoinViewInterface {
    /**
     * Type 0 uses the apply layout and loads team and inviter details; type 1 uses the invite
     * layout and skips that loading. Type 0 is also the default when the extra is missing.
     */
    public static final int type_join_team = 0;
    public static final int type_can_not_join_team = 1;

    private Team team;// 根据tid搜索到的群
    private String teamId;// 群的id
    private int joinType;// 加入的类型,是邀请加入还申请加入
    private String identity;// 发起的身份：群主，百夫长
    private String inviterAccount; // 我的百夫长ID

    private TextView hintView;// 邀请提示
    private ImageView avatarView;// 邀请人的头像
    private QRCodeJoinPresenter presenter;// p层

    public static void start(Context context, String teamId, int type, String identity, String BFZ) {
        // The BFZ extra carries the inviter's account, read back into inviterAccount.
        Intent intent = new Intent();
        intent.setClass(context, QRCodeJoinTeamActivity.class);
        intent.putExtra("teamid", teamId);
        intent.putExtra("type", type);
        intent.putExtra("identity", identity);
        intent.putExtra("BFZ", BFZ);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // The layout must be set before checkDestroyed, which binds views from it.
        if (joinType == type_join_team) {
            setContentView(R.layout.apply_for_enter);
        } else if (joinType == type_can_not_join_team) {
            setContentView(R.layout.invite_enter);
        }
        setTitle("邀请入府");
        checkDestroyed();
        // The presenter's joinTeamResult callback only comes after the apply button is pressed.
        presenter = new QRCodeJoinPresenter();
        presenter.attach(this);
    }

    /**
     * 加入群时根据tid读取本地群信息，本地没有则从云端搜索，取到后加载邀请信息
     */
    private void checkDestroyed() {
        if (joinType == type_join_team) {
            // A cached team is used directly; otherwise a server search fills team before the
            // views are bound.
            team = TeamDataCache.getInstance().getTeamById(teamId);
            if (team == null) {
                NIMClient.getService(TeamService.class).searchTeam(teamId)
                        .setCallback(new RequestCallbackWrapper<Team>() {

                            @Override
                            public void onResult(int i, Team team, Throwable throwable) {
                                handleTeamResult(i, team, throwable);
                            }

                            public void handleTeamResult(int code, Team t, Throwable exception) {
                                if (code == 200) {
                                    // Assigns the activity's team field; the parameter is named t
                                    // so it does not shadow that field.
                                    team = t;
                                    markFragmentStateUnsaved();
                                } else {
                                    ToolUtils.toast("未获取到群信息");
                                }
                            }
                        });
            } else {
                markFragmentStateUnsaved();
            }
        }
    }

    private void markFragmentStateUnsaved() {
        // Views are bound only once team is known, so showInviteHint can build its text from the
        // team's name.
        hintView = (TextView) findId(R.id.tv_join_team_hint);
        avatarView = (ImageView) findId(R.id.iv_team_image);
        Button button = (Button) findId(R.id.btn_apply_for_enter);
        button.setOnClickListener(this);

        if (identity == null) {
        } else if (inviterAccount != null) {
            // identity是群主|百夫长，inviterAccount群的百夫长
            NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(inviterAccount);
            if (userInfo == null) {
                // An uncached inviter is fetched; a failed fetch toasts and closes the screen.
                NimUserInfoCache.getInstance().getUserInfoFromRemote(inviterAccount,
                        new RequestCallbackWrapper<NimUserInfo>() {
                            @Override
                            public void onResult(int i, NimUserInfo nimUserInfo, Throwable throwable) {
                                handleUserInfoResult(i, nimUserInfo, throwable);
                            }

                            public void handleUserInfoResult(int code, NimUserInfo userInfoTemp, Throwable exception) {
                                if (code == 200 && userInfoTemp != null) {
                                    showInviteHint(userInfoTemp);
                                } else {
                                    ToolUtils.toast("获取信息失败");
                                    finish();
                                }
                            }
                        });
            } else {
                showInviteHint(userInfo);
            }
        }
    }

    private void showInviteHint(NimUserInfo nimUserInfo) {
        if (nimUserInfo == null) {
            return;
        }
        // Avatar and hint are set independently; a null team or team name leaves the layout's hint
        // text unchanged.
        if (nimUserInfo.getAvatar() != null) {
            ImageLoaderKit.dispaly(nimUserInfo.getAvatar(), avatarView);
        }
        if (team != null && team.getName() != null) {
            String joinText = nimUserInfo.getName() + " 邀请你加入 " + team.getName();
            hintView.setText(joinText);
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            teamId = getIntent().getStringExtra("teamid");
            joinType = getIntent().getIntExtra("type", type_join_team);
            identity = getIntent().getStringExtra("identity");
            inviterAccount = getIntent().getStringExtra("BFZ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attach in onCreate.
        presenter.dettach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_apply_for_enter:
            presenter.getJoinTeamResult(this, teamId, inviterAccount);
            break;
        }
    }

    @Override
    public void joinTeamResult(boolean result, String content) {
        // Stores the result under the join_team preference key and closes the screen in both
        // outcomes.
        PreUtils.setBoolean("join_team", result);
        finish();
    }
}
