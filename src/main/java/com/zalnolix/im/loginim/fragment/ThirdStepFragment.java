/*
 * Third screen of password recovery: it takes the mobile number and key handed over by
 * newInstance, lets the user type and confirm a new password, checks both fields locally, and
 * posts mobile, key and password to the reset endpoint. initView binds the views first, then
 * onActivityCreated reads the arguments, so both fields are set before the next button can send
 * anything. On success the login screen is started and the host activity finished. On failure the
 * progress dialog is dismissed and the button re-enabled so the user can try again.
 */
package com.zalnolix.im.loginim.fragment;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.loginim.activity.LoginActivity;
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 登录模块 找回密码第三步
 */
public class ThirdStepFragment extends AppFragment {
    private EditText newPasswordInput;
    private ImageView showPasswordIcon;
    private EditText confirmPasswordInput;
    private Button nextButton;
    private TextView showPasswordView;
    /**
     * Filled from the "mobile" argument in onActivityCreated. It stays null if the fragment was
     * created without arguments.
     */
    private String mobile;
    /**
     * Read from the "data" argument and sent as idenKey in the reset request.
     */
    private String idenKey;

    /**
     * The key is stored under "data", not "idenKey". onActivityCreated must read back the same two
     * names.
     */
    public static ThirdStepFragment newInstance(String mobile, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("data", data);
        ThirdStepFragment fragment = new ThirdStepFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        // Only the two inputs, the next button and the show-password label are bound. Clicks on
        // the bound label and button reach onClick, which routes by view id.
        newPasswordInput = (EditText) view.findViewById(R.id.et_new_passowrd);
        confirmPasswordInput = (EditText) view.findViewById(R.id.et_config_new_password);
        nextButton = (Button) view.findViewById(R.id.next_step);
        showPasswordView = (TextView) view.findViewById(R.id.tv_show_password);
        showPasswordView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The fragment is also the touch listener for the whole root view.
        view.setOnTouchListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_third_step_retrieve_password;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            idenKey = getArguments().getString("data");
        }
        // Starting with HideReturnsTransformationMethod leaves the new password readable, so the
        // first tap on the label hides it.
        newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        newPasswordInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_password:
            case R.id.tv_show_password:
                // The layout has no icon, so the label toggles the visibility itself.
                newPasswordInput.setTransformationMethod(newPasswordInput.getTransformationMethod() instanceof PasswordTransformationMethod
                        ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // After the transformation swap, the cursor is put back at the end of the text.
                // EditText text is Editable, which extends Spannable, so the cast holds.
                CharSequence password = newPasswordInput.getText();
                if (password != null) {
                    Spannable spanText = (Spannable) password;
                    Selection.setSelection(spanText, password.length());
                }
                break;
            case R.id.next_step:
                if (validate()) {
                    progressShow();
                    // The button stays disabled until one of the callbacks re-enables it, so a
                    // second tap cannot send another request while one is pending.
                    nextButton.setEnabled(false);
                    // The password is trimmed exactly as validate trimmed it, so leading or
                    // trailing spaces are never sent.
                    resetPassword(mobile, idenKey, newPasswordInput.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the checks in order and toasts only the first that fails: empty password,
     * CheckUtils.checkPass, empty confirmation, then mismatch. Both values are trimmed first, so
     * "abc123 " and "abc123" count as equal.
     */
    public boolean validate() {
        boolean passwordValidate = false;
        String password = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (password.equals("")) {
            ToolUtils.toast("请输入密码！");
        } else if (!CheckUtils.checkPass(password)) {
            ToolUtils.toast("密码长度为6~18位且不能有汉字或空格！");
        } else if (confirmPassword.equals("")) {
            ToolUtils.toast("请确认密码！");
        } else if (!password.equals(confirmPassword)) {
            ToolUtils.toast("两次的密码不一致，请重新输入！");
        } else {
            passwordValidate = true;
        }
        return passwordValidate;
    }

    /**
     * Nothing is posted when the fragment is no longer attached to an activity.
     */
    private void resetPassword(String mobileNum, String idenKeyValue, String newPassword) {
        if (getActivity() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", mobileNum);
            map.put("idenKey", idenKeyValue);
            map.put("password", newPassword);
            AppNetUtils.post(getActivity(), "https://passport.example/api/user/forget-mod-pwd", map, new UchatCallBack() {
                @Override
                public void tgtInvalid(String errorMsg) {
                    // A tgtInvalid result shows no message here. It only clears the busy state.
                    if (getActivity() != null) {
                        progressDismiss();
                        nextButton.setEnabled(true);
                    }
                }

                @Override
                public void failure(String errorCode, String errorMsg) {
                    LogUtils.d("密码失败找回" + errorMsg);
                    if (getActivity() != null) {
                        progressDismiss();
                        nextButton.setEnabled(true);
                        ToolUtils.toast(errorMsg);
                    }
                }

                @Override
                public void success(String data) {
                    LogUtils.d("回调结果找回密码第三步" + data);
                    // The dialog is dismissed before the activity check, unlike in the other two
                    // callbacks.
                    progressDismiss();
                    if (getActivity() != null) {
                        LogUtils.d("密码 200成功" + data);
                        nextButton.setEnabled(true);
                        ToolUtils.toast("找回密码成功!");
                        // Opens the login screen and then finishes the activity hosting the
                        // recovery steps.
                        LoginActivity.start(getActivity());
                        getActivity().finish();
                    }
                }
            });
        }
    }


}
