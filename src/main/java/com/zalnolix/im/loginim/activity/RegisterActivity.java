/*
 * Runs the phone sign-up screen. The user requests an SMS code, which starts a 60-second countdown
 * on the get-code label; register() then validates the form and submits it through
 * RegisterAccount. VerifyPresenter reports back through the VerifyView callbacks at the bottom of
 * the class. showImgVerifyDialog collects an image code whose UUID key is stored in imageCheckKey
 * and sent with the next SMS request. The timer and the presenter are shared across these methods,
 * and finish() releases both.
 */
package com.zalnolix.im.loginim.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.android.commons.http.ZalnolixHttpUtils;
import com.zalnolix.android.commons.presenter.model.impl.RegisterAccount;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatBaseCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contants.ImConstant;
import com.zalnolix.im.entity.WebIntent;
import com.zalnolix.im.loginim.presenter.VerifyPresenter;
import com.zalnolix.im.loginim.view.VerifyView;
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.view.ImTextWatcher;

import java.util.UUID;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener, VerifyView {
    /**
     * 验证按钮点击时间
     */
    private final static int COUNTDOWN_SECONDS = 60;
    /**
     * cipherEdit holds an extra key that register() sends untrimmed; the other three fields are
     * trimmed and validated before submit.
     */
    private EditText phoneEdit, smsCodeEdit, passwordEdit, cipherEdit;
    // 图片验证码对话框
    private Dialog imageCodeDialog;
    // 图片验证imagekey
    private String imageCheckKey;
    // 帐号提交对象
    private RegisterAccount registerAccount;
    // 验证对象
    private VerifyPresenter verifyPresenter;
    // 获取/重新获取
    private TextView getCodeText;
    // 图片验证码
    private ImageView checkingCodeImage;
    // 注册按钮
    private Button registerButton;
    // 显示密码
    private ImageView showPasswordImage;
    // 倒计时
    private CountDownTimer countDownTimer;
    // 服务协议
    private TextView protocolText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_register);
        // Views must be found before bindListeners attaches click handlers to them.
        initViews();
        bindListeners();
        // Creates the account model and attaches the presenter; every click that uses
        // verifyPresenter depends on this having run.
        checkDestroyed();
    }

    /**
     * 创建注册对象和验证对象
     */
    private void checkDestroyed() {
        registerAccount = new RegisterAccount();
        verifyPresenter = new VerifyPresenter();
        verifyPresenter.attach(this);
    }

    @Override
    public void finish() {
        // Detaching the presenter and cancelling the timer stop results and ticks from reaching
        // this screen after it closes.
        verifyPresenter.dettach();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.finish();
    }

    /**
     * 注册
     */
    public void register() {
        // Stops before the progress indicator appears, so a rejected form only shows a toast.
        if (!markFragmentStateUnsaved())
            return;
        // -验证码
        String verifyCode = smsCodeEdit.getText().toString().trim();
        // -密码
        String password = passwordEdit.getText().toString().trim();
        // 手机号
        String mobile = phoneEdit.getText().toString().trim();
        String emKey = cipherEdit.getText().toString();

        progressShow();
        // Both callbacks dismiss the progress shown above. Success hands the server message to
        // registerSuccess, and failure toasts the server's msg.
        registerAccount.register(RegisterActivity.this, mobile, password, "12", "", emKey, verifyCode, new UchatBaseCallBack() {
            @Override
            public void success(String message) {
                RegisterActivity.this.progressDismiss();
                registerSuccess(message);
            }

            @Override
            public void failure(String code, String msg) {
                progressDismiss();
                ToolUtils.toast(msg);
            }
        });
    }

    /**
     * 注册之前，检验输入
     *
     * @return true，通过检验
     */
    private boolean markFragmentStateUnsaved() {
        String username = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String checkingCode = smsCodeEdit.getText().toString().trim();
        // Checks run in order: empty phone, phone format, empty password, password rule, empty SMS
        // code. Only the first failing rule is reported.
        if (username.equals("")) {
            ToolUtils.toast("请填写手机号！");
            return false;
        } else if (!CheckUtils.checkMobile(username)) {
            ToolUtils.toast("请填写正确的手机号！");
            return false;
        } else if (password.equals("")) {
            ToolUtils.toast("请输入密码！");
            return false;
        } else if (!CheckUtils.checkPass(password)) {
            ToolUtils.toast("密码长度为6~18位且不能有汉字或空格！");
            return false;
        } else if ("".equals(checkingCode)) {
            ToolUtils.toast("请填写短信验证码！");
            return false;
        }
        return true;
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        registerButton.setOnClickListener(this);
        // topLayoutBack is not assigned in this class, so it must already be set when this runs.
        topLayoutBack.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        showPasswordImage.setOnClickListener(this);
        // The null check lets layouts without a protocol link reuse this screen.
        if (protocolText != null) {
            protocolText.setOnClickListener(this);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 显示密码
        showPasswordImage = (ImageView) findId(R.id.iv_show_password);
        // 手机号
        phoneEdit = (EditText) findId(R.id.et_telephone);
        // 密码
        passwordEdit = (EditText) findId(R.id.et_input_password);
        cipherEdit = (EditText) findId(R.id.et_input_cipher);
        /**
         * 短信验证码
         */
        smsCodeEdit = (EditText) findId(R.id.et_note_checking);
        /**
         * 注册按钮
         */
        registerButton = (Button) findId(R.id.bt_register);
        // 验证码获取/重新获取
        getCodeText = (TextView) findId(R.id.tv_note_time);
        // 服务协议
        protocolText = (TextView) findId(R.id.tv_server_protocol);
        setTitle("手机快速注册");
    }

    /**
     * 显示成功信息，点确定按钮后，发送本界面注册的用户名——即手机号
     */
    public void registerSuccess(String message) {
        // The dialog cannot be cancelled, so the user must press OK. That returns RESULT_OK with
        // the phone text under "loginname" to the calling screen and then closes this one.
        new AlertDialog.Builder(this,
                R.style.style_dialog_title_center)
                .setTitle("提示")
                .setMessage(TextUtils.isEmpty(message) ? "注册成功." : message)
                .setCancelable(false)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.putExtra("loginname", phoneEdit.getText().toString());
                                RegisterActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).show();
        progressDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_back:
                // 返回到登录界面
                finish();
                break;
            case R.id.iv_show_password:
                // After the password is shown or hidden, the selection is set to the text length
                // so the cursor sits after the last character.
                ToolUtils.showOrHidePassword(passwordEdit, showPasswordImage);
                Editable etext = passwordEdit.getText();
                if (etext instanceof Spannable) {
                    Selection.setSelection((Spannable) passwordEdit.getText(),
                            etext.length());
                }
                break;
            case R.id.tv_note_time://获取验证码
                // While the countdown runs the label reads like "42秒", so taps are ignored. Both
                // "获取验证码" and "重新获取验证码" contain the phrase, so taps work before the first send and
                // after a reset.
                if (getCodeText.getText().toString().contains("获取验证码")) {
                    String mobile = this.phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(mobile)) {
                        ToolUtils.toast("请输入手机号码");
                        return;
                    } else if (!CheckUtils.checkMobile(mobile)) {
                        ToolUtils.toast("请填写正确的手机号！");
                        return;
                    }
                    /**
                     * 发送短信
                     */
                    verifyPresenter.sendSmsCode(RegisterActivity.this, mobile, "", "");
                    startCountDown();
                }
                break;
            case R.id.bt_register://注册
                register();
                break;
            case R.id.tv_server_protocol://服务协议
                String title = "U聊服务协议";
                WebActivity.startActivity(RegisterActivity.this, new WebIntent(title, ImConstant.PROTOCOL_URL, 5, true));
                break;
        }
    }


    /**
     * 开启倒计时
     */
    private void startCountDown() {
        // Runs for 60 × 1000 = 60000 ms with one tick per second. Integer division turns 42500 ms
        // left into "42秒".
        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long l) {
                if (getCodeText != null) {
                    getCodeText.setText(l / 1000 + "秒");
                }
            }

            @Override
            public void onFinish() {
                // On expiry the label becomes "重新获取验证码", which re-enables requests through the
                // contains check in onClick.
                resetGetCodeState();
            }
        };
        countDownTimer.start();
    }

    /**
     * 重新设置获取验证码按钮
     */
    private void resetGetCodeState() {
        if (getCodeText != null) {
            getCodeText.setText("重新获取验证码");
            getCodeText.setTextColor(Color.parseColor("#4C9BFF"));
            // Undoes the setClickable(false) in requestSmsCode. Cancelling the timer lets failure
            // callbacks stop a running countdown early.
            getCodeText.setClickable(true);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * 显示图片验证码对话框
     */
    @Override
    public void showImgVerifyDialog() {
        // Stops any running countdown first, so the label is usable again whether or not the
        // dialog opens.
        resetGetCodeState();
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToolUtils.toast("请输入手机号码...");
            return;
        }
        imageCodeDialog = new Dialog(this, R.style.zalnolixDialog);
        View dialogView = LayoutInflater.from(RegisterActivity.this)
                .inflate(R.layout.register_image_checking_dialog, null);
        final Button btnCancel = (Button) dialogView
                .findViewById(R.id.btn_cancel);
        final Button btnConfirm = (Button) dialogView
                .findViewById(R.id.btn_confirm);
        final EditText verificationEdit = (EditText) dialogView
                .findViewById(R.id.et_input_image_code);
        /*
          验证码输入框内容改变监听
         */
        verificationEdit.addTextChangedListener(new ImTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Confirm is enabled only while the image-code field has text.
                btnConfirm.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        checkingCodeImage = (ImageView) dialogView
                .findViewById(R.id.iv_checking_code);
        checkingCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap makes a new key and fetches a new image. Only the newest key stays in
                // imageCheckKey, so the typed code must match the image last shown.
                imageCheckKey = UUID.randomUUID().toString();
                verifyPresenter.getNoteImageCheckCode(RegisterActivity.this,
                        imageCheckKey);
            }
        });

        imageCodeDialog.setContentView(dialogView);
        imageCodeDialog.setCanceledOnTouchOutside(false);
        imageCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Fetches the first image once the dialog is visible, under a fresh key.
                imageCheckKey = UUID.randomUUID().toString();
                verifyPresenter.getNoteImageCheckCode(RegisterActivity.this, imageCheckKey);
            }
        });
        // 如果用户取消图形验证码，取消请求
        imageCodeDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back-button cancels and the Cancel button both drop pending HTTP
                        // requests tied to this activity.
                        ZalnolixHttpUtils.cancelRequests(RegisterActivity.this);
                    }
                });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalnolixHttpUtils.cancelRequests(RegisterActivity.this);
                imageCodeDialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable phoneNumber = phoneEdit.getText();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToolUtils.toast("请输入手机号");
                    return;
                }
                Editable verificationCode = verificationEdit.getText();
                if (TextUtils.isEmpty(verificationCode)) {
                    ToolUtils.toast("请输入图片验证码");
                    return;
                }
                // 获取短信验证码
                requestSmsCode(phoneNumber.toString(), verificationCode
                        .toString());
            }
        });
        imageCodeDialog.show();

    }

    /**
     * 发送短信验证码
     *
     * @param phone
     */
    private void requestSmsCode(String phone, String verificationCode) {
        if (TextUtils.isEmpty(verificationCode)) {
            ToolUtils.toast("请输入验证码...");
        } else {
            // 控制点击间隔
            getCodeText.setClickable(false);
            ToolUtils.toast("短信验证码获取中...");
            // Sends the key and code of the image last fetched.
            verifyPresenter.sendSmsCode(RegisterActivity.this, phone, imageCheckKey, verificationCode);
            startCountDown();
            // dismiss() does not fire the OnCancelListener, so the SMS request just sent is not
            // cancelled.
            imageCodeDialog.dismiss();
        }
    }

    /**
     * 图形验证码结果
     *
     * @param bitmap
     * @param resultKey
     */
    @Override
    public void imgVerifyResult(Bitmap bitmap, String resultKey) {
        // A null bitmap leaves the previous image in place.
        if (bitmap != null)
            /**
             * 显示图像验证码
             */
            checkingCodeImage.setImageBitmap(bitmap);
    }

    /**
     * 短信验证码发送结果
     *
     * @param resultFlag
     * @param resultKey
     */
    @Override
    public void smsCodeVerifyResult(boolean resultFlag, String resultKey) {
        // On success the presenter's resultKey text is toasted. On failure the countdown stops and
        // the label returns to "重新获取验证码".
        if (resultFlag) {
            ToolUtils.toast(resultKey);
        } else {
            resetGetCodeState();
        }
    }
}
