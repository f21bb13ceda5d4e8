/*
 * Shows one team announcement passed in through the launching Intent and lets permitted users
 * delete or edit it. onCreate runs a fixed order: read the extras, bind the views and the
 * top-right delete label, fill the views from the announcement (which also caches its author
 * account in accId), then set the visibility of the edit row and the delete label. The visibility
 * step reads accId, so it must run after the announcement is shown. Deleting asks for
 * confirmation, posts the id to the server, and on success removes the local copy and closes the
 * screen. Editing opens the create screen for a result and refreshes the views from the
 * announcement it returns.
 */
package com.zalnolix.im.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.team.model.Announcement;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

public class AdvancedTeamAnnounceDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private TextView creatorView;

    private Announcement announcement;
    private String teamId;
    private boolean isMember;
    private View editView;
    private String creator;
    private String accId;
    /**
     * Request code that ties the edit screen's reply back to onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 100;

    /**
     * The extra keys written here must match the ones readIntentExtras reads. The announcement is
     * read back with getSerializableExtra.
     */
    public static void startDetail(Context context, String teamId, boolean isMember, Announcement announcement) {
        Intent intent = new Intent(context, AdvancedTeamAnnounceDetailActivity.class);
        intent.putExtra("teamid", teamId);
        intent.putExtra("ismember", isMember);
        intent.putExtra("announcement", announcement);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_advanced_team_detail_announce);
        readIntentExtras();
        findViewId();
        showAnnouncement();
        isShowEdit();
    }

    /**
     * If the Intent is absent, teamId and announcement stay null and isMember stays false.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            teamId = getIntent().getStringExtra("teamid");
            isMember = getIntent().getBooleanExtra("ismember", false);
            announcement = (Announcement) getIntent().getSerializableExtra("announcement");
        }

    }

    @Override
    protected void findViewId() {
        super.findViewId();
        setTitle("公告详情");
        if (topRightText != null) {
            topRightText.setText("删除");
            topRightText.setTextSize(16);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setOnClickListener(this);
        }
        // Hides the delete label for anyone who is not the team owner; isShowEdit later decides
        // its visibility again.
        if (teamId != null) {
            if (!TeamUtils.isTeamOwner(teamId)) {//团队拥有者显示
                topRightText.setVisibility(View.GONE);
            }
        }
        editView = findViewById(R.id.ll_edit_announce);
        editView.setOnClickListener(this);
        titleView = (TextView) findId(R.id.team_announce_title);
        contentView = (TextView) findId(R.id.team_announce_content);
        timeView = (TextView) findId(R.id.announce_create_time);
        creatorView = (TextView) findId(R.id.tv_creator);


    }

    /**
     * Handles three cases. The owner sees both the edit row and the delete label. When isMember is
     * false, the edit row is shown either way, and the delete label is shown only if the current
     * account equals the announcement's author account. When isMember is true, both are hidden.
     * onClick checks permissions again, so visibility alone does not grant an action.
     */
    public void isShowEdit() {
        if (TeamUtils.isTeamOwner(teamId)) {
            editView.setVisibility(View.VISIBLE);
            topRightText.setVisibility(View.VISIBLE);
        } else {
            if (isMember == false) {
                String account = NimUIKit.getAccount();
                Log.i("debug===", "account:" + account);
                Log.i("debug===", "announce_accid:" + accId);
                // equals returns false when accId is null, for example when no announcement was
                // passed in, so the delete label is hidden in that case.
                if (account.equals(accId)) {
                    topRightText.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.VISIBLE);
                } else {
                    topRightText.setVisibility(View.GONE);
                    editView.setVisibility(View.VISIBLE);
                }

            } else {
                editView.setVisibility(View.GONE);
                topRightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing for a null announcement, leaving the views empty and accId and creator null.
     */
    private void showAnnouncement() {
        if (announcement != null) {
            titleView.setText(announcement.getTitle());
            contentView.setText(announcement.getContent());
            creatorView.setText(announcement.getCreator());
            accId = announcement.getAccId();
            creator = announcement.getCreator();
            // Converts the stored time to relative display text through TimeUtil.
            timeView.setText(TimeUtil.getFriendlyTime(announcement.getTime()));

        }

    }


    /**
     * 视图监听方法
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_right_textview:
                // A delete also requires the owner or manager role, even when the label is visible
                // to the announcement's author.
                if (TeamUtils.isTeamOwnerOrManager(teamId, NimUIKit.getAccount())) {
                    //公告删除
                    EasyAlertDialogHelper.createOkCancelDiolag(AdvancedTeamAnnounceDetailActivity.this, "", "确定要删除吗？", false, new EasyAlertDialogHelper.OnDialogActionListener() {

                        @Override
                        public void doCancelAction() {
                        }

                        @Override
                        public void doOkAction() {

                            // The request needs the announcement id; without it the delete stops
                            // with a failure toast before any progress indicator appears.
                            if (announcement == null || announcement.getId() == null) {
                                ToolUtils.toast("操作失败");
                                return;
                            }

                            // This progress indicator is dismissed by the failure and success
                            // callbacks in deleteAnnouncement.
                            progressShow();
                            deleteAnnouncement(announcement.getId());


                        }
                    }).show();
                } else {
                    ToolUtils.toast("无权限删除");
                }

                break;
            case R.id.ll_edit_announce:
                //公告修改
                if (teamId != null) {
                    //成员不能编辑
                    if (isMember) {
                        // Members are refused here, before the role check below runs.
                        ToolUtils.toast("无权限编辑");
                        return;
                    }
                    if (TeamUtils.isTeamOwnerOrManager(teamId, NimUIKit.getAccount())) {
                        if (announcement != null) {
                            // Starts the edit screen with REQUEST_CODE_EDIT; its returned
                            // announcement is handled in onActivityResult.
                            AdvancedTeamCreateAnnounceActivity.startActivityForResult(this, teamId, REQUEST_CODE_EDIT, announcement);
                        }

                    } else {
                        ToolUtils.toast("无权限编辑");
                    }
                }

                break;
            default:
                break;

        }

    }


    //删除公告
    private void deleteAnnouncement(String noticeId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", noticeId);

        // Sends the announcement id as the only form parameter.
        AppNetUtils.post(this, "https://app.im.example/api/v1/group/del-notice", params, new UchatCallBack() {
            @Override
            public void failure(String status, String msg) {
                progressDismiss();
                ToolUtils.toast(msg);
            }

            @Override
            public void tgtInvalid(String msg) {
                // Passes the server message to showLoginOther from the base activity.
                showLoginOther(msg);
            }

            @Override
            public void success(String s) {
                progressDismiss();

                // The local database row, keyed by team id and announcement id, is removed only
                // after the server confirms the delete; the screen then closes.
                if (teamId != null && announcement != null && announcement.getId() != null) {
                    DbManagerHelper.deleteAnnounceMents(teamId, announcement.getId());
                }
                ToolUtils.toast("删除成功");
                finish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the edit request that carries extras replaces the
        // announcement. creator and accId are re-derived the same way showAnnouncement does, but
        // isShowEdit is not run again.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT && data != null) {
                if (data != null && data.getExtras() != null) {
                    // If the reply lacks the "announcement" extra, the field becomes null and the
                    // views keep their old text. A later delete is then refused by the null check
                    // in doOkAction.
                    announcement = null;
                    announcement = (Announcement) data.getExtras().getSerializable("announcement");
                    if (announcement != null) {
                        titleView.setText(announcement.getTitle());
                        creatorView.setText(announcement.getCreator());
                        creator = announcement.getCreator();
                        accId = announcement.getAccId();
                        timeView.setText(TimeUtil.getFriendlyTime(announcement.getTime()));
                        contentView.setText(announcement.getContent());

                    }

                }
            }
        }
    }
}
