/*
 * Shows a contact's profile page for the account passed in the "account" extra: name and avatar, a
 * do-not-disturb switch, entries to view or clear the one-to-one chat history, and a button that
 * starts creating a discussion group with that contact. onCreate reads the extra first, then binds
 * the views and reads the notify setting from FriendService, then loads the display data from
 * NimUserInfoCache, fetching it remotely when it is not cached. When the account is the logged-in
 * user's own, the header and the notify row are hidden and a fixed title is shown. Contacts picked
 * for the new group come back through onActivityResult and are passed on to this screen's caller.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialog;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.common.ui.widget.SwitchButton;
import com.zalnolix.im.config.preference.UserPreferences;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.db.DbFileHelper;
import com.zalnolix.im.file.activity.NewFileActivity;
import com.zalnolix.im.session.activity.MessageHistoryActivity;
import com.zalnolix.im.team.helper.TeamHelper;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * 个人信息界面，查看聊天记录，清空聊天记录
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * use account to start
     */
    public static void start(Context context, String accocunt) {
        // Both launchers store the account under the "account" key, which checkDestroyed reads
        // back.
        Intent intent = new Intent(context, PersonInfoActivity.class);
        intent.putExtra("account", accocunt);
        context.startActivity(intent);
    }

    // 查看用户返回跳转
    public static void startActivityForResult(Context context, String accocunt, int requestCode) {
        // The context must be an Activity for the cast below to succeed; the caller then receives
        // the RESULT_DATA list that onActivityResult forwards.
        Intent intent = new Intent();
        intent.putExtra("account", accocunt);
        intent.setClass(context, PersonInfoActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private final String TAG = PersonInfoActivity.class.getSimpleName();

    /**
     * Request code for the contact picker; onActivityResult does not check it and acts on any
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT_CONTACTS = 3;
    private HeadImageView headImage;
    private TextView nameText;
    private String account;
    private ImageView bellImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uchat_person_info_activity);
        // Must run before findViewId and markFragmentStateUnsaved, because both use account for
        // the notify query, the own-account check and the cache lookup.
        checkDestroyed();
        findViewId();
        markFragmentStateUnsaved();
    }

    private void checkDestroyed() {
        if (getIntent() != null) {
            account = getIntent().getStringExtra("account");
        }
    }

    @Override
    protected void findViewId() {
        super.findViewId();
        headImage = (HeadImageView) findId(R.id.person_head_img);
        nameText = (TextView) findId(R.id.person_name);
        findId(R.id.create_discuss_team).setOnClickListener(this);
        // Only the history item shows its divider line, and each item routes its clicks to
        // onClick.
        setupItem(R.id.look_message_record, getString(R.string.label_chakanliaotianji), true);
        setupItem(R.id.clear_message_record, getString(R.string.label_qingkongliaotianji), false);
        setupItem(R.id.chat_file_layout, "聊天文件", false);
        bellImage = (ImageView) findId(R.id.iv_small_bell);
        View layout = findId(R.id.notify_layout);
        layout.findViewById(R.id.line).setVisibility(View.GONE);
        TextView textView = (TextView) layout.findViewById(R.id.user_profile_title);
        textView.setText(R.string.team_discuss_no_disturb);
        SwitchButton switchButton = (SwitchButton) layout.findViewById(R.id.user_profile_toggle);
        switchButton.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // The switch is inverted relative to the SDK flag: checked means do-not-disturb,
                // so notify is passed as !checkState.
                setMessageNotify2(!checkState);
            }
        });
        // 查询当前消息提醒设置状态
        boolean needMessageNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
        LogUtils.d(needMessageNotify + "--------------");
        // true 开启通知，false 关闭通知
        if (needMessageNotify) {
            // The switch is set opposite to the notify flag, matching the inversion in the
            // listener above.
            switchButton.setCheck(false);
        } else {
            switchButton.setCheck(true);
        }
        if (bellImage != null) {
            // The bell shows only when this contact's notifications are off and the global
            // notification toggle in UserPreferences is on.
            bellImage.setVisibility(!needMessageNotify && UserPreferences.getNotificationToggle() ? View.VISIBLE : View.GONE);
        }
        // For one's own account, compared with DemoCache.getAccount(), the profile header and the
        // no-disturb row are hidden and the title bar shows a fixed label instead of a name.
        if (account != null && account.equals(DemoCache.getAccount())) {
            findViewById(R.id.head_layout).setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            if (topCenterText != null) {
                topCenterText.setText("我的电脑");
            }
        }
    }

    private void setupItem(int resId, String labelTitle, boolean line) {
        LinearLayout view = findId(resId);
        TextView textView = findId(view, R.id.item_title);
        textView.setText(labelTitle);
        View lineView = findId(view, R.id.team_info_line);
        lineView.setVisibility(line ? View.VISIBLE : View.GONE);
        view.setOnClickListener(this);
        // The chat-file row is always hidden here; its hint image is still set visible only when
        // DbFileHelper reports a stored file for this account.
        if (resId == R.id.chat_file_layout) {
            ImageView imageView = findId(view, R.id.item_hint_img);
            imageView.setVisibility(DbFileHelper.getExistFile(account) ? View.VISIBLE : View.INVISIBLE);
            view.setVisibility(View.GONE);
        }
    }

    private void markFragmentStateUnsaved() {
        // A cached user is drawn at once; otherwise the view is redrawn from the remote callback
        // whatever its result code, so a failed fetch still triggers a refresh.
        if (NimUserInfoCache.getInstance().hasUser(account)) {
            refreshUserView();
        } else {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new RequestCallbackWrapper() {
                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    handleUserInfo(code, (NimUserInfo) result, exception);
                }

                public void handleUserInfo(int i, NimUserInfo nimUserInfo, Throwable throwable) {
                    refreshUserView();
                }
            });
        }
    }

    private void refreshUserView() {
        // 昵称
        String name = NimUserInfoCache.getInstance().getUserDisplayName(account);
        if (name != null) {
            nameText.setText(name);
            // The title becomes the name only for other users, which keeps the fixed own-account
            // title set in findViewId.
            if (account != null && !account.equals(DemoCache.getAccount())) {
                setTitle(name);
            }
        }
        // 用户头像
        headImage.loadBuddyAvatar(account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_message_record:
                if (account != null) {
                    MessageHistoryActivity.start(PersonInfoActivity.this, account, SessionTypeEnum.P2P);
                }
                break;
            case R.id.clear_message_record:
                if (account != null) {
                    EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(PersonInfoActivity.this, getString(R.string.label_tishi), getString(R.string.label_clear_message_dialog_content), false, new EasyAlertDialogHelper.OnDialogActionListener() {
                        @Override
                        public void doCancelAction() {
                        }

                        @Override
                        public void doOkAction() {
                            // The empty-payload event on this tag is posted before the SDK clears
                            // the history, so subscribers to that tag learn of the clear.
                            EventBus.getDefault().post("", "com.zalnolix.activity.clear_message_record");
                            NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.chat_file_layout:
                NewFileActivity.start(PersonInfoActivity.this, account, SessionTypeEnum.P2P, null, 1);
                break;
            case R.id.create_discuss_team:
                // The new group's member list starts with this contact. TeamHelper builds the
                // picker option from it with 50 as the second argument, and the picker reports
                // back under REQUEST_CODE_SELECT_CONTACTS.
                ArrayList<String> memberAccounts = new ArrayList<>();
                memberAccounts.add(account);
                ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(memberAccounts, 50);
                option.title = "邀请组成员";
                NimUIKit.startContactSelect(PersonInfoActivity.this, option, REQUEST_CODE_SELECT_CONTACTS);
                break;
            default:
                break;
        }
    }

    private void setMessageNotify2(final boolean notify) {
        NIMClient.getService(FriendService.class).setMessageNotify(account, notify).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Void) o);
            }

            public void handleSuccess(Void param) {
                // notify false means do-not-disturb was just switched on; each case shows its own
                // string resource as a toast.
                if (!notify) {
                    ToolUtils.toast(R.string.lable_message_notify_open);
                } else {
                    ToolUtils.toast(R.string.label_team_message_notify_close);
                }
                // The bell's visibility is recomputed from the new state through
                // NimUIKit.smallBellShow.
                bellImage.setVisibility(NimUIKit.smallBellShow(!notify) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int code) {
                // Failures and exceptions only show a toast; the switch keeps its new position.
                Log.d(TAG, "muteTeam failed code:" + code);
                ToolUtils.toast(R.string.label_message_operate_fail);
            }

            @Override
            public void onException(Throwable exception) {
                ToolUtils.toast(R.string.label_message_operate_exception);
            }
        });
    }

    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, from any request code, copies the "RESULT_DATA" string list into a fresh
        // intent, sets it as this screen's result and finishes, so a caller that used
        // startActivityForResult receives it.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("RESULT_DATA", data.getStringArrayListExtra("RESULT_DATA"));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
