/*
 * Registration screen that collects a phone number, password, a second cipher field, an image code
 * and an SMS code. It validates them in a fixed order and toasts the first problem found. As an
 * IRegisterView it receives registration and image-code results. A LoadingProgress dialog disables
 * the register button while it is shown and re-enables it on dismiss. uuid is regenerated on
 * refresh unless uuidLocked is set, and the image-code callbacks clear that lock.
 */
package com.zalnolix.im.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.callback.IChangeFragment;
import com.zalnolix.im.contants.ImConstant;
import com.zalnolix.im.entity.WebIntent;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.loginim.view.IRegisterView;
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.widget.LoadingProgress;

import java.util.UUID;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragment implements IRegisterView {

    /**
     * Equals Activity.RESULT_OK, which is also -1.
     */
    public static final int RESULT_OK = -1;

    /**
     * Asked to show fragment index 1 on back and after the success dialog is confirmed. Both calls
     * are skipped while it is null.
     */
    private IChangeFragment changeListener;

    private EditText phoneInput;
    private EditText passwordInput;

    /*
     *密码
    */
    private EditText cipherInput;
    private EditText imageCodeInput;
    private EditText noteCodeInput;
    private Button registerButton;
    private View rootView;
    private TextView protocolView;
    private ImageView showPasswordIcon, checkingCodeView;

    /*
     * 随机数
     */
    private String uuid;

    private String checkingKey;

    private LoadingProgress progress;

    /*
     * 为true时不刷新uuid
     */
    private volatile boolean uuidLocked = false;

    public void setIchangeFragment(IChangeFragment changeFragment) {
        this.changeListener = changeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_register, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getTopLayoutViewId(rootView);
        initViews();

        // Created after initViews, so its show and dismiss listeners can toggle registerButton;
        // the null checks cover a missing button.
        progress = new LoadingProgress(getActivity());

        progress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (registerButton != null) {
                    registerButton.setEnabled(false);
                }
            }
        });

        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (registerButton != null) {
                    registerButton.setEnabled(true);
                }
            }
        });

        // Produces the first uuid once the views and dialog exist.
        refreshUuid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 刷新用于获取验证码的uuid
     */
    private void refreshUuid() {
        // While uuidLocked is true the current uuid is kept, so a refresh tap leaves it unchanged.
        if (!uuidLocked) {
            uuid = UUID.randomUUID().toString();
        }
    }

    /**
     * 注册
     */
    public void register() {
        // Showing the progress dialog disables registerButton through its OnShowListener.
        // registerSuccess or registerFailure dismiss it, which re-enables the button.
        if (validateInput()) {
            progress.show(false);

            String imageChecking = imageCodeInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String noteChecking = noteCodeInput.getText().toString().trim();
            String telephone = phoneInput.getText().toString().trim();
            String cipher = cipherInput.getText().toString();
        }
    }


    /**
     * 获得相关控件信息并校验
     *
     * @return
     */
    private boolean validateInput() {

        // Stops at the first failing check, so only one toast appears. Example: an empty phone
        // field gives the first message and returns false without looking at the password. All
        // fields are trimmed, and cipherInput is not checked here.
        boolean validatePass = false;
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String imageCheck = imageCodeInput.getText().toString().trim();
        String noteCheck = noteCodeInput.getText().toString().trim();
        if (phone.equals("")) {
            ToolUtils.toast("请填写手机号！");
        } else if (!CheckUtils.checkMobile(phone)) {
            ToolUtils.toast("请填写正确的手机号！");
        } else if (password.equals("")) {
            ToolUtils.toast("请输入密码！");
        } else if (!CheckUtils.checkPass(password)) {
            ToolUtils.toast("密码长度为6~18位且不能有汉字或空格！");
        } else if ("".equals(imageCheck)) {
            ToolUtils.toast("请填写图片验证码！");
        } else if ("".equals(noteCheck)) {
            ToolUtils.toast("请填写短信验证码！");
        } else {
            validatePass = true;
        }
        return validatePass;
    }

    private void initViews() {
        // Makes the shared title bar transparent and hides its top divider when the layout has
        // one.
        findId(R.id.include_title_bar).setBackgroundColor(getResources().getColor(R.color.transparent));
        View viewById = findId(R.id.include_title_bar).findViewById(R.id.title_layout_top_line);
        if (viewById != null) {
            viewById.setVisibility(View.GONE);
        }

        showPasswordIcon = (ImageView) findId(R.id.iv_show_password);
        showPasswordIcon.setOnClickListener(clickListener);
        phoneInput = (EditText) findId(R.id.et_telephone);
        passwordInput = (EditText) findId(R.id.et_input_password);
        cipherInput = (EditText) findId(R.id.et_input_cipher);
        imageCodeInput = (EditText) findId(R.id.et_image_checking);
        noteCodeInput = (EditText) findId(R.id.et_note_checking);
        registerButton = (Button) findId(R.id.bt_register);
        registerButton.setOnClickListener(clickListener);
        checkingCodeView = (ImageView) findId(R.id.iv_checking_code);
        checkingCodeView.setOnClickListener(clickListener);

        protocolView = (TextView) findId(R.id.tv_server_protocol);
        protocolView.setOnClickListener(clickListener);

        findId(R.id.top_layout_back).setOnClickListener(clickListener);

        findId(R.id.left_hint_textview).setVisibility(View.GONE);
        TextView title = (TextView) findId(R.id.top_title_textview);
        title.setText("注册");
        title.setTextColor(getResources().getColor(R.color.white));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.top_layout_back:
                    if (changeListener != null) {
                        changeListener.changeOtherFragment(1);
                    }
                    break;
                case R.id.iv_show_password:
                    // 改变明暗眼图标,EditText为密文模式
                    ToolUtils.showOrHidePassword(passwordInput, showPasswordIcon);
                    // After toggling visibility the caret is put back at the end of the password
                    // text.
                    CharSequence text = passwordInput.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    break;
                // 注册按钮点击事件
                case R.id.bt_register:
                    register();
                    break;
                // 前往服务协议页面
                case R.id.tv_server_protocol:
                    if (protocolView != null) {
                        // Opens the service agreement in WebActivity with the protocol address
                        // from ImConstant.
                        WebActivity.startActivity(getActivity(), new WebIntent("U聊服务协议", ImConstant.PROTOCOL_URL, 5, true));
                    }
                    break;
                // 刷新图形验证码
                case R.id.iv_checking_code:
                    // Only replaces uuid, and only when it is not locked.
                    refreshUuid();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void registerSuccess(String msg) {
        // The dialog cannot be cancelled, so OK is the only way out, and OK switches to fragment
        // 1. An empty msg falls back to the default text.
        new AlertDialog.Builder(getActivity(), R.style.style_dialog_title_center)
                .setTitle("提示")
                .setMessage(TextUtils.isEmpty(msg) ? "注册成功." : msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (changeListener != null) {
                            changeListener.changeOtherFragment(1);
                        }
                    }
                })
                .show();
        // Dismissing here fires the dismiss listener and re-enables the register button.
        progress.dismiss();
    }

    @Override
    public void registerFailure(String errormsg) {
        ToolUtils.toast(errormsg);
        progress.dismiss();
    }

    /**
     * 验证码生成成功，展示该验证码
     *
     * @param checking
     */
    @Override
    public void imageCheckSuccess(Bitmap checking) {

        // A null bitmap or a missing view goes to the failure path with a default message. Both
        // paths reset uuidLocked to false.
        if (checking != null && checkingCodeView != null) {
            checkingCodeView.setScaleType(ImageView.ScaleType.FIT_XY);
            checkingCodeView.setImageBitmap(checking);
            uuidLocked = false;
        } else {
            imageCheckFailure("未能获取到验证码...");
        }
    }

    @Override
    public void imageCheckFailure(String errormsg) {

        ToolUtils.toast(errormsg);
        uuidLocked = false;

    }


}
