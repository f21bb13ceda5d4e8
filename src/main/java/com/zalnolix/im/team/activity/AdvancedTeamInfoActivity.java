/*
 * Shows a team's profile screen and routes each row to its action: member list, announcements,
 * files, QR code, inviting contacts, message muting, a team-wide ban switch and the join
 * verification type. Team data comes from TeamDataCache. Mute, ban and verification changes go
 * through AdvancedTeamInfoPresenter. The presenter reports back through the
 * AdvancedTeamInfoViewInterface callbacks, which update the check boxes and the text. The
 * presenter is attached in onCreate and detached in onDestroy.
 */
package com.zalnolix.im.team.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contact.activity.QrCodeDetailsActivity;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.file.activity.NewFileActivity;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.helper.TeamHelper;
import com.zalnolix.im.team.presenter.AdvancedTeamInfoPresenter;
import com.zalnolix.im.team.viewinterface.AdvancedTeamInfoViewInterface;
import com.zalnolix.im.util.TeamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群资料：成员、公告、文件、二维码、邀请成员、消息免打扰、全员禁言、身份验证
 */
public class AdvancedTeamInfoActivity extends BaseActivity implements View.OnClickListener, AdvancedTeamInfoViewInterface {

    private static final String EXTRA_ID = "EXTRA_ID";
    private static final int REQUEST_INVITE = 1;
    private static final int REQUEST_MEMBER = 2;
    /**
     * Indexed by VerifyTypeEnum ordinal in both directions. The dialog maps a picked row to
     * VerifyTypeEnum.values()[which], and setAuthenticationSuccess maps a type back with
     * ordinal(). The array therefore needs one entry per enum constant, in declaration order.
     */
    private static final String[] VERIFY_NAMES = {"允许任何人加入", "需要验证", "不允许任何人加入"};

    private String teamId;
    private Team team;
    private AdvancedTeamInfoPresenter presenter;
    private CheckBox muteCheck;
    private CheckBox banCheck;
    private TextView verifyText;

    public static void start(Context context, String tid) {
        Intent intent = new Intent(context, AdvancedTeamInfoActivity.class);
        intent.putExtra(EXTRA_ID, tid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_advanced_team_info_activity);
        setTitle("群资料");
        teamId = getIntent().getStringExtra(EXTRA_ID);
        // An unknown team closes the screen before the presenter is created, which is why
        // onDestroy checks presenter for null.
        team = TeamDataCache.getInstance().getTeamById(teamId);
        if (team == null) {
            finish();
            return;
        }
        presenter = new AdvancedTeamInfoPresenter();
        presenter.attach(this);
        ((TextView) findViewById(R.id.team_info_name)).setText(team.getName());
        ((TextView) findViewById(R.id.team_info_id)).setText("群号：" + teamId + "    成员：" + team.getMemberCount() + "人");
        muteCheck = (CheckBox) findViewById(R.id.team_info_mute);
        banCheck = (CheckBox) findViewById(R.id.team_info_ban);
        verifyText = (TextView) findViewById(R.id.team_info_verify);
        muteCheck.setChecked(team.mute());
        // The verification text is filled from the team's current type whenever it has one, even
        // though only the owner sees that row.
        if (team.getVerifyType() != null) {
            setAuthenticationSuccess(team.getVerifyType());
        }
        for (int id : new int[]{R.id.team_info_members, R.id.team_info_announce, R.id.team_info_files, R.id.team_info_qrcode,
                R.id.team_info_invite, R.id.team_info_mute, R.id.team_info_ban, R.id.team_info_verify}) {
            findViewById(id).setOnClickListener(this);
        }
        // Owners and managers see the ban switch and fetch its current state; only the owner sees
        // the verification row.
        boolean manager = TeamUtils.isTeamOwnerOrManager(teamId, NimUIKit.getAccount());
        banCheck.setVisibility(manager ? View.VISIBLE : View.GONE);
        verifyText.setVisibility(TeamUtils.isTeamOwner(teamId) ? View.VISIBLE : View.GONE);
        if (manager) {
            presenter.getBanedInfo(this, teamId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_info_members:
                NewAdvancedTeamMemberActivity.startActivityForResult(this, teamId, 0, null, REQUEST_MEMBER);
                break;
            case R.id.team_info_announce:
                AdvancedTeamAnnounceActivity.start(this, teamId);
                break;
            case R.id.team_info_files:
                NewFileActivity.start(this, teamId, SessionTypeEnum.Team, null, 1);
                break;
            case R.id.team_info_qrcode:
                QrCodeDetailsActivity.startActivity(this, teamId, "team");
                break;
            case R.id.team_info_invite:
                // Members are re-read from the SDK, and 500 is passed as the capacity, so with 120
                // members at most 380 more can be picked.
                ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(memberAccounts(), 500);
                option.title = "邀请成员";
                NimUIKit.startContactSelect(this, option, REQUEST_INVITE);
                break;
            case R.id.team_info_mute:
                muteCheck.setChecked(!muteCheck.isChecked());
                presenter.changeNotification(teamId, !muteCheck.isChecked());
                break;
            case R.id.team_info_ban:
                AdvancedTeamInfoPresenter.openForbidTeam(this, teamId, banCheck.isChecked());
                break;
            case R.id.team_info_verify:
                // The dialog lists VERIFY_NAMES in order, and the picked row index becomes the
                // enum constant.
                new AlertDialog.Builder(this).setItems(VERIFY_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.setAuthentication(AdvancedTeamInfoActivity.this, teamId, VerifyTypeEnum.values()[which]);
                    }
                }).show();
                break;
        }
    }

    /**
     * Builds a fresh list of the accounts whose isInTeam is true, which also refreshes
     * TeamDataCache's member map for this team; the list is empty when the query returns null.
     */
    private ArrayList<String> memberAccounts() {
        ArrayList<String> accounts = new ArrayList<>();
        List<TeamMember> members = TeamDataCache.getInstance().getTeamMemberListById(teamId);
        if (members != null) {
            for (TeamMember member : members) {
                if (member.isInTeam()) {
                    accounts.add(member.getAccount());
                }
            }
        }
        return accounts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful invite result is handled. Accounts already in the team are removed
        // from the selection, and nothing is sent if none remain.
        if (requestCode == REQUEST_INVITE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
            if (selected != null) {
                selected.removeAll(memberAccounts());
                if (!selected.isEmpty()) {
                    AdvancedTeamInfoPresenter.inviteMembers(teamId, selected);
                }
            }
        }
    }

    @Override
    public void getBanInfoResult(boolean isBan) {
        banCheck.setChecked(isBan);
    }

    @Override
    public void changeTeamOwnerResult(String account) {
    }

    /**
     * Also called from onCreate with the team's stored type.
     */
    @Override
    public void setAuthenticationSuccess(VerifyTypeEnum type) {
        verifyText.setText("身份验证：" + VERIFY_NAMES[type.ordinal()]);
    }

    @Override
    public void setAuthenticationFail() {
    }

    @Override
    public void changeNotificationResult(boolean on) {
        muteCheck.setChecked(on);
    }

    @Override
    public void tgtInvalid(String message) {
        showLoginOther(message);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.dettach();
        }
        super.onDestroy();
    }
}
