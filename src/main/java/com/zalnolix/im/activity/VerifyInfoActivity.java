/*
 * Collects the note sent with a friend request and submits it through the NIM FriendService.
 * Callers open the screen with startVerifyActivity, which stores the target account in the intent.
 * onCreate reads the account back, prefills the note and keeps the top-right submit button enabled
 * only while the note is non-empty. Both click paths end in sendFriendRequest, which checks the
 * network and shows progress, and on success posts an EventBus event and returns to MainActivity.
 */
package com.zalnolix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.util.sys.NetworkUtil;
import com.zalnolix.im.uinfo.UserInfoHelper;

import org.simple.eventbus.EventBus;

/**
 * 好友验证信息填写界面
 */
public class VerifyInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The "account" extra key must match the one onCreate reads; opening the activity any other
     * way leaves account null when the request is built.
     */
    public static void startVerifyActivity(Context context, String account) {
        Intent intent = new Intent(context, VerifyInfoActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    private EditText verifyInput;
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_info);
        setTitle(R.string.verify_info_title);
        // Submit starts enabled, with this activity as its listener, and is greyed out below when the
        // field starts empty. onClick then routes it to sendFriendRequest.
        setRightText("提交", this);
        account = getIntent().getStringExtra("account");
        topRightText.setTextColor(getResources().getColor(R.color.red_ff4876));
        verifyInput = (EditText) findId(R.id.et_fill_verify_submit);
        // The note is prefilled only when a current account is cached; for a user named X it
        // becomes "我是X,加个好友吧". Without a cached account the field starts empty and submit starts
        // disabled.
        if (DemoCache.getAccount() != null) {
            String userName = UserInfoHelper.getUserName(DemoCache.getAccount());
            verifyInput.setText("我是" + userName + ",加个好友吧");
        }
        if (verifyInput.getText().length() == 0) {
            topRightText.setTextColor(getResources().getColor(R.color.gray_cccccc));
            topRightText.setOnClickListener(null);
        }
        // Each edit re-evaluates the button. Emptying the field greys it and drops its listener.
        // Any other text turns it red and installs a fresh listener that calls sendFriendRequest
        // directly, bypassing the id check in onClick.
        verifyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() == 0) {
                    topRightText.setTextColor(getResources().getColor(R.color.gray_cccccc));
                    topRightText.setOnClickListener(null);
                } else {
                    topRightText.setTextColor(getResources().getColor(R.color.red_ff4876));
                    topRightText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendFriendRequest(verifyInput.getText().toString(), false);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Moves the cursor after the prefilled text, so typing appends to it instead of inserting
        // at the start.
        int length = verifyInput.getText().length();
        verifyInput.setSelection(length);
    }

    @Override
    public void onClick(View view) {
        // Only the listener installed by setRightText reaches this; a click from a view with any
        // other id does nothing.
        switch (view.getId()) {
            case R.id.top_right_textview:
                sendFriendRequest(verifyInput.getText().toString(), false);
                break;
        }
    }

    /**
     * Both callers pass directAdd as false, so the request always goes out as VERIFY_REQUEST with
     * the typed note.
     */
    private void sendFriendRequest(String verifyText, boolean directAdd) {
        // The check returns before progressShow, so no progress dialog is left open when offline.
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        VerifyType verifyType = directAdd ? VerifyType.DIRECT_ADD : VerifyType.VERIFY_REQUEST;
        progressShow();
        NIMClient.getService(FriendService.class)
                .addFriend(new AddFriendData(account, verifyType, verifyText)) //创建AddFriendData，内容为待添加用户的账号、验证类型和附言
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        progressDismiss();
                        Toast.makeText(VerifyInfoActivity.this, R.string.label_tianjiahaoyouqingqiu, Toast.LENGTH_SHORT).show();
                        // Notifies subscribers of the "com.zalnolix.activity.changesession" tag with
                        // an empty payload. It then returns to MainActivity and closes this
                        // screen.
                        EventBus.getDefault().post("", "com.zalnolix.activity.changesession");
                        MainActivity.start(VerifyInfoActivity.this);
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        progressDismiss();
                        if (code == 408) {
                            Toast.makeText(VerifyInfoActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(VerifyInfoActivity.this, "on failed:" + code, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        progressDismiss();
                    }
                });
    }
}
