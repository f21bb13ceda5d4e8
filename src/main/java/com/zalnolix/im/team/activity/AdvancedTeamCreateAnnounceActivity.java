/*
 * Lets a team owner or manager write a new team announcement or edit an existing one, then publish
 * it. The two launchers pass the team id and, for editing, a serialized Announcement; onCreate
 * reads these before building the views so the fields can be prefilled. The publish button checks
 * permission, title and body lengths, whether anything changed and whether the network is up, then
 * posts the fields to a server endpoint. On success it loads the team to keep its current
 * announcement text, may push a merged announcement into the team through the IM SDK for
 * non-owners, stores the new-announce flag and the returned notice locally, and closes.
 */
package com.zalnolix.im.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.util.sys.NetworkUtil;
import com.zalnolix.im.db.DbFileHelper;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.file.presenter.AnnouncePresenter;
import com.zalnolix.im.file.view.AnnounceView;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.helper.AnnouncementHelper;
import com.zalnolix.im.team.model.Announcement;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群公告创建修改
 */
public class AdvancedTeamCreateAnnounceActivity extends BaseActivity implements AnnounceView {
    /**
     * Intent extra key used by both launchers and by markFragmentStateUnsaved; the announcement
     * itself travels under the literal key "announcement".
     */
    private static final String teamIdExtraKey = "EXTRA_TID";
    private String teamId;
    private EditText titleEdit;//标题内容
    private EditText contentEdit;//编辑内容
    /**
     * Announcement text read from the team in applyTeam; updateTeamAnnounce hands it to
     * AnnouncementHelper with the edited fields, so it must be loaded before that call.
     */
    private String teamAnnouncement;//群公告原始数据
    /**
     * Set only when an Announcement extra arrives; it enables the unchanged-content check and
     * makes the success handler return the notice to the caller.
     */
    private boolean isEditing;//是否是编辑模式
    private Announcement announcement;//公告实体类
    private AnnouncePresenter announcePresenter;
    /**
     * Last value parsed in getCheckExistNewAnnounce, which also writes it to local storage.
     */
    private boolean hasNewAnnounce;

    /**
     * Create mode: with no announcement extra, isEditing stays false and both fields start empty.
     */
    public static void startActivityForResult(Activity activity, String teamId, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AdvancedTeamCreateAnnounceActivity.class);
        intent.putExtra(teamIdExtraKey, teamId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Edit mode: Announcement must be Serializable, since it is read back with
     * getSerializableExtra.
     */
    public static void startActivityForResult(Activity activity, String teamId, int requestCode, Announcement announcement) {
        Intent intent = new Intent();
        intent.setClass(activity, AdvancedTeamCreateAnnounceActivity.class);
        intent.putExtra(teamIdExtraKey, teamId);
        intent.putExtra("announcement", announcement);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_advanced_team_create_announce);
        setTitle(R.string.edit_team_annourcement);
        // Must run before initViews, which reads announcement to prefill the fields.
        markFragmentStateUnsaved();
        initViews();
        if (topRightText != null) {
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setTextSize(16);
            topRightText.setText("发布");
            topRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //提交数据
                    showKeyboard(false);
                    //判断权限
                    if (TeamUtils.isTeamOwnerOrManager(teamId, NimUIKit.getAccount())) {
                        checkDestroyed();
                    } else {
                        ToolUtils.toast("无权限");
                    }
                }
            });
        }
        // Hides the publish button for members who are neither owner nor manager.
        if (teamId != null) {
            //判断权限
            if (!TeamUtils.isTeamOwnerOrManager(teamId, NimUIKit.getAccount())) {
                topRightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Despite its name, validates the input and then publishes; each failed check shows a message
     * and stops.
     */
    private void checkDestroyed() {
        String title = titleEdit.getText().toString().trim();
        int titleLength = title.length();

        // Lengths are counted after trim: a 3-character title fails, a 4-character one passes, and
        // 41 characters fail again.
        if (titleLength > 40 || titleLength < 4) {
            EasyAlertDialogHelper.showOneButtonDiolag(this, "", "标题必须为4~40字", "确定", false, null);
            return;
        }

        String content = contentEdit.getText().toString().trim();
        int contentLength = content.length();

        // The body must be 15 to 500 characters after trimming, so 14 fails and 15 passes.
        if (contentLength < 15 || contentLength > 500) {
            EasyAlertDialogHelper.showOneButtonDiolag(this, "", "正文（必填）" + " 15~500字", "确定", false, null);
            return;
        }

        //其他判断
        //比较修改后的内容跟原来的内容，是否一致
        if (isEditing && announcement != null && title.equals(announcement.getTitle()) && content.equals(announcement.getContent())) {
            ToolUtils.toast("公告内容没有变化，发布失败");
        } else {
            //多判断的网络
            if (!NetworkUtil.isNetAvailable(AdvancedTeamCreateAnnounceActivity.this)) {
                Toast.makeText(AdvancedTeamCreateAnnounceActivity.this, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
            } else {
                createAnnounce(title, content);
            }
        }
    }

    private void markFragmentStateUnsaved() {
        if (getIntent() != null) {
            teamId = getIntent().getStringExtra(teamIdExtraKey);
            announcement = (Announcement) getIntent().getSerializableExtra("announcement");
            if (announcement != null) {
                isEditing = true;
            }
        }
    }

    private void initViews() {
        titleEdit = (EditText) findId(R.id.team_announce_title);
        // setFilters replaces the whole filter array, so the emoji filter is the only one left on
        // each field.
        titleEdit.setFilters(new InputFilter[]{ToolUtils.emojiFilter});
        contentEdit = (EditText) findId(R.id.team_announce_content);
        contentEdit.setFilters(new InputFilter[]{ToolUtils.emojiFilter});
        if (announcement != null) {
            contentEdit.setText(announcement.getContent() != null ? announcement.getContent() : "");
            titleEdit.setText(announcement.getTitle() != null ? announcement.getTitle() : "");
            //设置光标
            contentEdit.setSelection(contentEdit.getText().toString().trim().length());
            titleEdit.setSelection(titleEdit.getText().toString().trim().length());
        }
        //presenter 用于判断是否需要更新小红点的数据
        announcePresenter = new AnnouncePresenter();
        //传递View
        announcePresenter.attach(this);
    }

    /**
     * 发布公告
     *
     * @param title   标题
     * @param content 内容
     */
    private void createAnnounce(String title, String content) {
        // Request body: team id, trimmed title and content, and the current account from
        // DemoCache.
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", teamId);
        params.put("title", title);
        params.put("content", content);
        params.put("account", DemoCache.getAccount());
        // Dismissed in both failure and success; the tgtInvalid path leaves it to showLoginOther.
        progressShow();


        AppNetUtils.post(this, "https://app.im.example/api/v1/group/create-notice", params, new UchatCallBack() {
            @Override
            public void failure(String errorCode, String repMsg) {
                //失败
                progressDismiss();
                ToolUtils.toast(repMsg);
            }

            @Override
            public void tgtInvalid(String invalidMsg) {
                //凭证过期，重新去登录
                showLoginOther(invalidMsg);
            }

            @Override
            public void success(String result) {
                LogUtils.d("公告发布成功返回结果：teamcreate-----" + result);
                progressDismiss();
                ToolUtils.toast("发布成功");
                //加载群信息
                loadTeam();
                //如果不是群主，判断更新公告
                if (!TeamUtils.isTeamOwner(teamId) && TeamDataCache.getInstance().getTeamById(teamId) != null) {
                    // Runs after loadTeam applied the cached team; an uncached team is updated
                    // from the loadTeam callback instead.
                    updateTeamAnnounce();
                }
                // Stores false as this team's new-announce flag in both create and edit mode.
                DbFileHelper.saveAnnounceEntity(teamId, false);

                // Edit mode: swaps in the server's "notice" object when present and returns it
                // with RESULT_OK; without "notice" the announcement that was passed in goes back
                // unchanged.
                if (isEditing) {
                    Intent intent = new Intent();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        //notice
                        if (jsonObject.has("notice")) {
                            announcement = GsonUtils.gson.fromJson(jsonObject.getString("notice"), Announcement.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("announcement", announcement);
                        intent.putExtras(bundle);
                        //传递上个Activity的内容
                        setResult(Activity.RESULT_OK, intent);
                        LogUtils.d("编辑后发布的公告内容--" + announcement.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Create mode: only parses the returned notice for local storage and sets no
                // result.
                if (!isEditing) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("notice")) {
                            announcement = GsonUtils.gson.fromJson(jsonObject.getString("notice"), Announcement.class);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // In create mode announcement stays null unless the reply carried a "notice", so
                // nothing is saved then.
                if (announcement != null) {
                    DbManagerHelper.saveAnnouncements(announcement);
                }
                // Closes at once, while the SDK calls started by loadTeam and updateTeamAnnounce
                // may still complete afterwards.
                finish();

            }
        });
    }

    /**
     * 加载群
     */
    private void loadTeam() {
        // A cache hit applies the team synchronously, so teamAnnouncement is set before
        // createAnnounce continues.
        Team team = TeamDataCache.getInstance().getTeamById(teamId);
        if (team != null) {
            applyTeam(team);
        } else {
            // A cache miss asks the SDK, then applies the team and caches it; failure and
            // exception are ignored, leaving teamAnnouncement unchanged.
            NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallback<Team>() {
                @Override
                public void onSuccess(Team team) {
                    applyTeam(team);
                    //如果不是群主，判断更新公告
                    if (!TeamUtils.isTeamOwner(teamId)) {
                        // This path runs updateTeamAnnounce once the team is fetched; createAnnounce
                        // only calls it for a cached team.
                        updateTeamAnnounce();
                    }
                    TeamDataCache.getInstance().addOrUpdateTeam(team);
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
    }

    //保存群的原始公告，群不存在时关闭页面
    private void applyTeam(Team team) {
        // A null team shows a not-exist toast and closes the page instead of storing any text.
        if (team == null) {
            Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
            showKeyboard(false);
            finish();
        } else {
            teamAnnouncement = team.getAnnouncement();
        }
    }

    /**
     * 修改先前的数据
     */
    private void updateTeamAnnounce() {
        // Builds the announcement JSON from the team id, the previous text and the current
        // untrimmed field contents.
        String announce = AnnouncementHelper.makeAnnounceJson(teamId, teamAnnouncement, titleEdit.getText().toString(),
                contentEdit.getText().toString());
        LogUtils.d(announce + "群公告");
        // Writes that JSON into the team's Announcement field through the SDK's TeamService.
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Announcement, announce).setCallback(new
                RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        onUpdateSuccess(param);
                    }

                    public void onUpdateSuccess(Void param) {
                        LogUtils.d("更新群公告成功");
                        progressDismiss();
                        setResult(Activity.RESULT_OK);
                        showKeyboard(false);
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        progressDismiss();
                        LogUtils.d("更新群公告失败onFailed" + code);
                        Toast.makeText(AdvancedTeamCreateAnnounceActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        progressDismiss();
                        LogUtils.d("更新群公告异常");
                        Toast.makeText(AdvancedTeamCreateAnnounceActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the default back handling closes the page.
        showKeyboard(false);
        super.onBackPressed();
    }

    @Override
    public void getCheckExistNewAnnounce(String result) {
        //新的公告提示
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("result")) {
                    hasNewAnnounce = jsonObject.getBoolean("result");
                    DbFileHelper.saveAnnounceEntity(teamId, hasNewAnnounce);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
