/*
 * Shows a user's profile for the "account" extra and, when a system verification message is passed
 * in, lets the user pass or ignore it. Profile data comes from three places: a local database
 * record filled in first, a presenter request whose answer arrives in getSuccess or getFail and is
 * saved back to the database, and the NIM user cache read on every onResume. Passing sends the
 * matching team or friend request through the SDK and updates the message status. Ignoring only
 * changes the status locally. Changed messages go back to the caller through setResult under the
 * key "message".
 */
package com.zalnolix.im.contact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.common.util.log.LogUtil;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.UserInfoProtocol;
import com.zalnolix.im.iview.IGetUserInfoView;
import com.zalnolix.im.presenter.UserInfoDetailPresenter;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener, IGetUserInfoView {

    /**
     * Used as the log tag for errors raised in this activity.
     */
    private static final String TAG = UserProfileActivity.class.getSimpleName();

    private String account; // 帐号

    //view
    private HeadImageView headImage;
    private TextView nicknameText; // 昵称
    private TextView accountText; // 帐号
    private TextView verticalBar;//竖线
    private TextView identityText; // 身份
    private TextView ageText;//年龄
    private TextView signatureText; // 自定义个性签名文本
    private RelativeLayout signatureLayout; // 自定义个性签名布局

    private UserInfoDetailPresenter presenter;
    /**
     * Read once in showVerifyButtons and then shared by onClick and the SDK callbacks, which
     * change its status in place.
     */
    private SystemMessage systemMessage;
    /**
     * SINGLE_TOP reuses an instance already on top; the message travels as a Serializable extra
     * and is read back with getSerializableExtra.
     */
    public static void startForResult(Activity context, String account, String hintText, SystemMessage message, int reqesteCode) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("from", hintText);
        intent.putExtra("system_message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, reqesteCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);
        // May be null, in which case initPresenter sends no request.
        account = getIntent().getStringExtra("account");
        LogUtils.d("用户acctount--------"+account);
        // Set before bindViews and showVerifyButtons, which need the layout loaded by
        // setContentView.
        setTitle(R.string.user_detail_profile);
        initHintText();
        bindViews();
        initPresenter();
        showVerifyButtons();
    }

    /**
     * The presenter is created even when account is null, so onDestroy can always detach it.
     */
    private void initPresenter() {
        // 获取用户详细信息
        presenter = new UserInfoDetailPresenter();
        presenter.attach(this);
        if (account != null) {
            // The progress indicator is shown only when no local record exists, but the server
            // request is sent either way to refresh the data.
            if (!fillFromLocalDb()){
                progressShow();
            }
            presenter.getUserInfoIdentity(this, account);
        }
    }

    private void initHintText() {
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            setHintText(from);
        }
    }

    // 验证按钮
    private void showVerifyButtons() {
        systemMessage = (SystemMessage) getIntent().getSerializableExtra("system_message");
        // The buttons appear only for messages that are not yet passed, so an already accepted
        // request cannot be acted on again.
        if (systemMessage != null && systemMessage.getStatus() != SystemMessageStatus.passed) {
            LinearLayout layoutVerify = (LinearLayout) findId(R.id.layout_verfiry);
            layoutVerify.setVisibility(View.VISIBLE);
            TextView tvVerifyInfo = (TextView) layoutVerify.findViewById(R.id.tv_verify_info);
            tvVerifyInfo.setText(systemMessage.getContent());
            LinearLayout layoutVerifyButtons = (LinearLayout) findId(R.id.layout_two_button);
            layoutVerifyButtons.setVisibility(View.VISIBLE);
            layoutVerifyButtons.findViewById(R.id.bt_pass).setOnClickListener(this);
            layoutVerifyButtons.findViewById(R.id.bt_ignore).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen re-reads the NIM cache.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
    }

    private void bindViews() {
        headImage = (HeadImageView) findId(R.id.user_head_image);
        nicknameText = (TextView) findId(R.id.user_nickname);
        ImageView genderImage = (ImageView) findId(R.id.gender_img);
        accountText = (TextView) findId(R.id.user_account);
        verticalBar = (TextView) findId(R.id.tv_vertical_bar);
        identityText = (TextView) findId(R.id.user_identity);
        RelativeLayout email = (RelativeLayout) findId(R.id.email);
        ((TextView) email.findViewById(R.id.attribute)).setText(R.string.label_youtangnianling);
        email.setVisibility(View.VISIBLE);
        ageText = (TextView) email.findViewById(R.id.value);
        ageText.setText("");
        signatureLayout = (RelativeLayout) findId(R.id.signature);
        signatureLayout.setVisibility(View.VISIBLE);
        ((TextView) signatureLayout.findViewById(R.id.attribute)).setText(R.string.label_qiangming);
        signatureText = (TextView) signatureLayout.findViewById(R.id.value);
        signatureText.setText("");
    }

    private void loadUserInfo() {
        // Cached users are shown at once; otherwise the view refreshes after the remote fetch,
        // whether it succeeded or not.
        if (NimUserInfoCache.getInstance().hasUser(account)) {
            updateUserInfoView();
        } else {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new RequestCallbackWrapper() {
                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    handleUserInfoResult(code, (NimUserInfo) result, exception);
                }

                public void handleUserInfoResult(int code, NimUserInfo result, Throwable exception) {
                    updateUserInfoView();
                }
            });
        }
    }

    private void updateUserInfoView() {
        accountText.setVisibility(View.VISIBLE);
        // Name and avatar are set before the null check, so they update even when there is no
        // cached user info.
        nicknameText.setText(NimUserInfoCache.getInstance().getUserDisplayName(account));
        headImage.loadBuddyAvatar(account);

        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        if (user == null) {
            LogUtil.e(TAG, "userInfo is null when updateUserInfoView");
            return;
        }

        // 自定义个性签名不为空时显示
        if (!TextUtils.isEmpty(user.getSignature())) {
            signatureLayout.setVisibility(View.VISIBLE);
            signatureText.setText(user.getSignature());
        }
    }


    /**
     * Returns true whenever a record exists, even if every field is null, which is enough to skip
     * the progress indicator.
     */
    private boolean fillFromLocalDb(){
        boolean filled = false;
        UserInfoProtocol protocol = DbManagerHelper.getUserinfoProtocol(account);
        if (protocol != null){
            if (protocol.utouuage != null){
                // Age is shown in months, for example 18 becomes "18个月".
                ageText.setText(protocol.utouuage+"个月");
            }
            if (protocol.unit != null){
                accountText.setText(protocol.unit);
            }
            if (protocol.identity != null){
                identityText.setText(protocol.identity);
            }
            if (verticalBar != null){
                verticalBar.setVisibility(View.VISIBLE);
            }
            filled = true;
        }
        return filled;
    }

    @Override
    public void getSuccess(String jsonElement) {
        // The indicator is dismissed even when it was never shown because a local record existed.
        progressDismiss();
        if (jsonElement != null) {
            try {
                UserInfoProtocol protocol = GsonUtils.gson.fromJson(jsonElement, UserInfoProtocol.class);
                if (protocol != null){
                    if (account != null) {
                        // The account is written into the parsed object before saving, so
                        // fillFromLocalDb can find this record by account next time.
                        protocol.account = account;
                    }
                    DbManagerHelper.saveUserDetail(protocol);
                    if (protocol.utouuage != null){
                        ageText.setText(protocol.utouuage+"个月");
                    }
                    if (protocol.unit != null) {
                        accountText.setText(protocol.unit);
                    }
                    if (protocol.identity != null) {
                        identityText.setText(protocol.identity);
                    }
                    if (verticalBar != null){
                        verticalBar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                ToolUtils.toast(getString(R.string.label_parse_data_fail));
                CrashUtils.crash(e,"解析数据异常！");
            }
        } else {
            ToolUtils.toast("数据为空");
        }
    }

    @Override
    public void getFail(String message) {
        progressDismiss();
        // The separator is hidden only on failure, while success and local data make it visible.
        if (verticalBar != null){
            verticalBar.setVisibility(View.GONE);
        }
        ToolUtils.toast(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_pass:
                // Only the pass path calls the SDK, and it finishes the screen only for AddFriend;
                // see updateMessageStatus.
                handleSystemMessage(systemMessage, true);
                break;
            case R.id.bt_ignore:
                // Ignoring makes no SDK request; it stores the ignored status, updates the object
                // and returns it to the caller at once.
                NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessage.getMessageId(), SystemMessageStatus.ignored);
                systemMessage.setStatus(SystemMessageStatus.ignored);
                ToolUtils.toast("消息已忽略");
                Intent intent = new Intent();
                intent.putExtra("message", systemMessage);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 请求SDK，通过/拒绝SystemMessage
     * 若是群验证消息，同意/拒绝加群邀请，或是同意/拒绝入群申请
     * 若是好友验证消息，同意/拒绝好友请求
     */
    private void handleSystemMessage(final SystemMessage message, final boolean pass) {
        // All three request types share one callback; success records passed or declined, and a
        // failure code marks the message expired.
        RequestCallback<Void> callback = new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                updateMessageStatus(pass, message);
            }

            @Override
            public void onFailed(int code) {
                handleRequestError(code, message);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.e(TAG, "handleSystemMessage exception: " + exception);
                ToolUtils.toast("操作失败");
            }
        };

        // A message of any other type sends no request, so no callback runs and the screen stays
        // as it is.
        if (message.getType() == SystemMessageType.TeamInvite) {
            if (pass) {
                NIMClient.getService(TeamService.class).acceptInvite(message.getTargetId(), message.getFromAccount()).setCallback(callback); // 接受群邀请信息
            } else {
                NIMClient.getService(TeamService.class).declineInvite(message.getTargetId(), message.getFromAccount(), "").setCallback(callback); // 拒绝群邀请信息
            }
        } else if (message.getType() == SystemMessageType.ApplyJoinTeam) {
            if (pass) {
                NIMClient.getService(TeamService.class).passApply(message.getTargetId(), message.getFromAccount()).setCallback(callback); //接受群申请
            } else {
                NIMClient.getService(TeamService.class).rejectApply(message.getTargetId(), message.getFromAccount(), "").setCallback(callback); // 拒绝群申请
            }
        } else if (message.getType() == SystemMessageType.AddFriend) {
            // One call handles both accept and reject, with pass deciding which.
            NIMClient.getService(FriendService.class).ackAddFriendRequest(message.getFromAccount(), pass).setCallback(callback); // 通过/拒绝朋友请求
        }

    }

    private void updateMessageStatus(boolean pass, SystemMessage message) {
        // Both the stored status and the in-memory object are updated, so the message returned to
        // the caller carries the new status.
        SystemMessageStatus status = pass ? SystemMessageStatus.passed : SystemMessageStatus.declined;
        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(message.getMessageId(), status);
        message.setStatus(status);

        if (message.getStatus() == SystemMessageStatus.passed) {
            // A passed friend request opens that user's new profile screen and returns the message
            // to the caller.
            if (message.getType() == SystemMessageType.AddFriend) {
                //跳转至个人详情详情页面
                NewUserProfileActivity.start(this, message.getFromAccount());
                Intent intent = new Intent();
                intent.putExtra("message", message);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            if (message.getType() == SystemMessageType.TeamInvite) {
                // A passed team invite opens the team chat but leaves this screen open and sets no
                // result.
                SessionHelper.startTeamSession(this, message.getTargetId());
            }
        }
    }

    private void handleRequestError(int code, SystemMessage message) {
        // Codes 408 and 1000 get their own toast; other codes show nothing.
        if (code == 408) {
            Toast.makeText(this, "连接超时", Toast.LENGTH_LONG).show();
        } else if (code == 1000) {
            Toast.makeText(this, "本地操作异常", Toast.LENGTH_LONG).show();
        }
        // Every failure code marks the message expired, both in storage and in the object, but no
        // result is set for the caller.
        SystemMessageStatus status = SystemMessageStatus.expired;
        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(message.getMessageId(), status);
        message.setStatus(status);
    }
}
