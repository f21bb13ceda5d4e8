/*
 * A phone-number registration screen that collects the phone, password, an extra cipher field and
 * an image captcha answer, checks them locally and hands them to RegisterPresenter. The presenter
 * reports back through the IRegisterView methods below. A captcha image is requested on creation
 * and on each tap of the image, keyed by a fresh random UUID that is sent again with the
 * registration. A loading dialog disables the register button while it is shown and re-enables it
 * on dismissal. On success, the entered phone number is returned to the caller as the activity
 * result.
 */
package com.zalnolix.im.loginim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.widget.LoadingProgress;

import java.util.UUID;

public class RegisterActivity extends TActionActivity implements IRegisterView {
    private EditText telephone;
    private EditText password;
    private EditText cipher;
    private EditText verificationCode;
    private Button register;
    private TextView topLeftText;
    private TextView topRightText;
    private TextView topCenterText;
    private ImageView verificationImg;
    private RegisterPresenter registerPresenter;
    private TextView attension;
    /**
     * Toggle state for the eye icon: while false, the next tap masks the password; while true, it
     * unmasks it. It flips after every tap.
     */
    private boolean isHindden;
    private TextView serverProtocol;
    private LoadingProgress loadingProgress;
    /**
     * Key of the most recently requested captcha, sent with the registration so the answer is
     * checked against the image that was last shown.
     */
    private String vifyKey;
    /**
     * Set while a captcha request is in flight, so repeated taps don't start parallel requests.
     * Both captcha callbacks clear it, and without that no further image could be requested.
     */
    private volatile boolean vifyLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_register);
        // findView must run before setListener, because the listeners attach to the views it looks
        // up.
        findView();
        setListener();
        registerPresenter = new RegisterPresenter(this);
        loadingProgress = new LoadingProgress(this);
        // Showing and dismissing the dialog locks and unlocks the button, which blocks double
        // submission while a request runs.
        loadingProgress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (register != null) {
                    register.setEnabled(false);
                }
            }
        });
        loadingProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (register != null) {
                    register.setEnabled(true);
                }
            }
        });
        // Runs last because it needs registerPresenter, which is created above.
        getVify();
    }

    private void getVify() {
        if (!vifyLoading) {
            vifyLoading = true;
            // A new UUID for each request ties the server-side answer to this image only.
            vifyKey = UUID.randomUUID().toString();
            registerPresenter.getImageVify(this, vifyKey);
        }
    }

    public void register() {
        if (validate()) {
            loadingProgress.show(false);
            String vifyValue = verificationCode.getText().toString().trim();
            String pwd = password.getText().toString().trim();
            String tel = telephone.getText().toString().trim();
            // The cipher is sent as typed, without trimming, unlike the other fields.
            String cipher_str = cipher.getText().toString();
            registerPresenter.register(this, tel, pwd, cipher_str, vifyKey, vifyValue);
        }
    }

    /**
     * Checks run in order, and only the first failing rule shows a toast. For example, an empty
     * password with a valid phone shows only the password prompt. The cipher is not among the
     * checks.
     */
    private boolean validate() {
        boolean result = false;
        String phone = telephone.getText().toString().trim();
        String pass = password.getText().toString().trim();
        String inCipher = cipher.getText().toString().trim();
        String vifytValue = verificationCode.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtils.showShortToast(this, "请填写手机号！");
        } else if (!CheckUtils.checkMobile(phone)) {
            ToastUtils.showShortToast(this, "请填写正确的手机号！");
        } else if (pass.equals("")) {
            ToastUtils.showShortToast(this, "请输入密码！");
        } else if (!CheckUtils.checkPass(pass)) {
            ToastUtils.showShortToast(this, "密码长度为6~18位且不能有汉字或空格！");
        } else if ("".equals(vifytValue)) {
            ToastUtils.showShortToast(this, "请填写验证码！");
        } else {
            result = true;
        }
        return result;
    }

    private void setListener() {
        verificationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVify();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        topLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        attension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHindden) {
                    //隐藏密码
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    attension.setText(R.string.iconfontnew_attention);
                    attension.setTextColor(getResources().getColor(R.color.gray_cccccc));
                } else {
                    //显示密码
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    attension.setTextColor(getResources().getColor(R.color.textcolor_fd4876));
                    attension.setText(R.string.iconfontnew_attention_fill);
                }
                isHindden = !isHindden;
                password.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = password.getText();
                // Only Spannable text can hold a selection, hence the check before the cast.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        // Guarded because findViewById returns null when the layout has no view with that id.
        if (serverProtocol != null) {
            serverProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.startActivity(RegisterActivity.this, "U聊用户注册协议", "http://cdn1.company.example/ui/pc/agreement/im-agreement.html", false, false);
                }
            });
        }
    }

    private void findView() {
        attension = (TextView) findViewById(R.id.show_password);
        telephone = (EditText) findViewById(R.id.et_telephone);
        password = (EditText) findViewById(R.id.et_input_password);
        cipher = (EditText) findViewById(R.id.et_cipher);
        verificationCode = (EditText) findViewById(R.id.verification_code);
        register = (Button) findViewById(R.id.bt_register);
        verificationImg = (ImageView) findViewById(R.id.verification_code_img);
        serverProtocol = (TextView) findViewById(R.id.tv_server_protocol);
        topLeftText = (TextView) findViewById(R.id.top_left_textivew);
        topLeftText.setText(R.string.iconfont_back);
        topLeftText.setVisibility(View.VISIBLE);
        topRightText = (TextView) findViewById(R.id.top_right_textview);
        topCenterText = (TextView) findViewById(R.id.top_title_textview);
        topCenterText.setText("手机快速注册");
    }

    @Override
    public void registerSuccess(String message) {
        // The dialog cannot be cancelled, so its OK button is the only way out. That button
        // returns the phone number under "loginname" with RESULT_OK. An empty message falls back
        // to default text.
        new AlertDialog.Builder(this, R.style.style_dialog_title_center).setTitle("提示").setMessage(TextUtils.isEmpty(message) ? "注册成功." : message)
                .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent data = new Intent();
                data.putExtra("loginname", telephone.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        }).show();
        // Dismissing the dialog re-enables the register button through the listener set in
        // onCreate.
        loadingProgress.dismiss();
    }

    @Override
    public void registerFailure(String message) {
        ToastUtils.showLongToast(this, message);
        loadingProgress.dismiss();
    }

    @Override
    public void imageVifySuccess(Bitmap bitmap) {
        // decodeByteArray returns null for undecodable bytes; that case goes to imageVifyFailure,
        // which also clears the loading flag.
        if (bitmap != null && verificationImg != null) {
            verificationImg.setScaleType(ImageView.ScaleType.FIT_XY);
            verificationImg.setImageBitmap(bitmap);
            vifyLoading = false;
        } else {
            imageVifyFailure("未能获取到验证码..");
        }
    }

    @Override
    public void imageVifyFailure(String message) {
        ToastUtils.showShortToast(this, message);
        // Clearing the flag here lets the user retry by tapping the image.
        vifyLoading = false;
    }
}
