/*
 * Shows a single red delete-friend row for the account passed in the account extra. Tapping the
 * row first checks connectivity, then asks for confirmation, then calls the NIM FriendService to
 * remove the friend. On success it also removes the recent-contact entry and clears the P2P chat
 * history for that account, then closes the screen. Failures are reported by toast.
 */
package com.zalnolix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialog;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.util.sys.NetworkUtil;

public class DeleteFriendActivity extends BaseActivity {
    private String friendAccount;

    /**
     * The account string is the only input; deleteFriend uses it both as the friend to remove and
     * as the P2P session id to clear.
     */
    public static void startDeleteActivity(Context context, String account) {
        Intent intent = new Intent(context, DeleteFriendActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_delete_friend_activity);
        // The account is read once here and kept for the delete call and the local cleanup after
        // it.
        friendAccount = getIntent().getStringExtra("account");
        setupItem(R.id.layout_delete, "删除好友", false);
        setTitle("更多");
    }

    /**
     * Fills an included row layout: id locates the row, lab becomes its red label, and showBottom
     * toggles its bottom line. Every row shares clickListener, which dispatches on the row id.
     */
    private void setupItem(int id, String lab, Boolean showBottom) {
        LinearLayout layout = (LinearLayout) findId(id);
        TextView labTextView = (TextView) layout.findViewById(R.id.tv_lable);
        layout.findViewById(R.id.bottom_line).setVisibility(showBottom ? View.VISIBLE : View.GONE);
        labTextView.setText(lab);
        labTextView.setTextColor(getResources().getColor(R.color.red_ff4876));
        layout.setOnClickListener(clickListener);
    }

    /**
     * A field initializer, so it is set when the activity is constructed, before onCreate calls
     * setupItem and attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_delete:
                    deleteFriend();
                    break;
            }

        }
    };

    private void deleteFriend() {
        // Checked before the dialog, so no confirmation appears while offline.
        if (!NetworkUtil.isNetAvailable(DeleteFriendActivity.this)) {
            Toast.makeText(DeleteFriendActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(DeleteFriendActivity.this, getString(R.string.remove_friend),
                getString(R.string.remove_friend_tip), true, new EasyAlertDialogHelper.OnDialogActionListener() {

                    @Override
                    public void doCancelAction() {

                    }

                    @Override
                    public void doOkAction() {
                        // The progress dialog shown here is closed in all three callbacks below.
                        progressShow();
                        NIMClient.getService(FriendService.class).deleteFriend(friendAccount).setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                DeleteFriendActivity.this.progressDismiss();
                                Toast.makeText(DeleteFriendActivity.this, R.string.remove_friend_success, Toast.LENGTH_SHORT).show();
                                MsgService msgService = NIMClient.getService(MsgService.class);
                                // Local cleanup happens only after the server confirms the
                                // removal: the recent-contact entry and the P2P history for the
                                // same account, then the screen closes.
                                msgService.deleteRecentContact2(friendAccount, SessionTypeEnum.P2P);
                                msgService.clearChattingHistory(friendAccount, SessionTypeEnum.P2P);
                                finish();
                            }

                            @Override
                            public void onFailed(int code) {
                                DeleteFriendActivity.this.progressDismiss();
                                // Code 408 reuses the offline message; any other code is shown
                                // raw, for example "on failed:500".
                                if (code == 408) {
                                    Toast.makeText(DeleteFriendActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DeleteFriendActivity.this, "on failed:" + code, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onException(Throwable exception) {
                                // An exception only closes the progress dialog; the user sees no
                                // message and the screen stays open.
                                DeleteFriendActivity.this.progressDismiss();
                            }
                        });

                    }

                });
        // The dialog is shown only while the activity is alive, since showing a dialog on a
        // finishing or destroyed activity can fail with a window error.
        if (!isFinishing() && !isDestroyedCompatible()) {
            dialog.show();
        }
    }
}
