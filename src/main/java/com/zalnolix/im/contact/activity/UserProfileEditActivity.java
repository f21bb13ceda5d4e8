/*
 * Edits one profile field picked by the launch key: the nickname when the key equals KEY_NICKNAME,
 * otherwise the signature. onCreate pre-fills the text, caps its length and applies
 * ToolUtils.emojiFilter. The "保存" action trims the text and passes it to save. A nickname goes to
 * a new MyProfilePresenter for a server check; any other key updates the signature through
 * UserUpdateHelper. Both paths set RESULT_OK and finish on success, and the presenter is detached
 * when it is replaced and in onDestroy.
 */
package com.zalnolix.im.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contact.helper.UserUpdateHelper;
import com.zalnolix.im.contact.presenter.MyProfilePresenter;
import com.zalnolix.im.contact.viewinterface.MyProfileViewIml;
import com.zalnolix.im.util.ToolUtils;

/**
 * 编辑一项个人资料：昵称（先向服务器校验）或签名
 */
public class UserProfileEditActivity extends BaseActivity {

    public static final int KEY_NICKNAME = 1;
    public static final int KEY_SIGNATURE = 6;

    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_DATA = "EXTRA_DATA";

    private int key;
    private EditText editText;
    private MyProfilePresenter presenter;

    public static void startActivity(Context context, int key, String data) {
        Intent intent = new Intent(context, UserProfileEditActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_edit_activity);
        // A missing key defaults to KEY_SIGNATURE, and every value other than 1 takes the
        // signature path below.
        key = getIntent().getIntExtra(EXTRA_KEY, KEY_SIGNATURE);
        setTitle(key == KEY_NICKNAME ? "修改昵称" : "修改签名");
        editText = (EditText) findViewById(R.id.et_profile_edit);
        // Length caps are 16 characters for a nickname and 30 for a signature; the emoji filter
        // runs first.
        editText.setFilters(new InputFilter[]{ToolUtils.emojiFilter, new InputFilter.LengthFilter(key == KEY_NICKNAME ? 16 : 30)});
        String data = getIntent().getStringExtra(EXTRA_DATA);
        if (data != null) {
            editText.setText(data);
            // Puts the cursor after the pre-filled text instead of at position 0.
            editText.setSelection(editText.length());
        }
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so an all-space nickname arrives as "" and is rejected in
                // save.
                save(editText.getText().toString().trim());
            }
        });
    }

    private void save(String value) {
        if (key == KEY_NICKNAME) {
            if (value.isEmpty()) {
                ToolUtils.toast("昵称不能为空");
                return;
            }
            // A repeated tap creates a new presenter, so the previous one is detached first and
            // only the latest callback stays attached.
            if (presenter != null) {
                presenter.dettach();
            }
            presenter = new MyProfilePresenter();
            presenter.attach(new MyProfileViewIml() {
                @Override
                public void changeNickNameResult(boolean isSuccess, String message) {
                    // When isSuccess is false this callback does nothing, and the screen stays
                    // open for another try.
                    if (isSuccess) {
                        ToolUtils.toast("修改成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void tgtInvalid(String msg) {
                    // An invalid-ticket report is handed to BaseActivity.showLoginOther with the
                    // presenter's message.
                    showLoginOther(msg);
                }
            });
            presenter.checkChangeNickName(this, value);
        } else {
            // This branch has no empty check, so saving a blank signature sends an empty string.
            UserUpdateHelper.update(UserInfoFieldEnum.SIGNATURE, value, new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void result, Throwable exception) {
                    if (code == ResponseCode.RES_SUCCESS) {
                        ToolUtils.toast("修改成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToolUtils.toast("修改失败");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // presenter is null if only a signature was saved or nothing was saved; otherwise the last
        // nickname presenter is detached.
        if (presenter != null) {
            presenter.dettach();
        }
        super.onDestroy();
    }
}
