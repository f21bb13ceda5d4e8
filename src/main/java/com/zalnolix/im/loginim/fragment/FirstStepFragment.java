/*
 * First step of password recovery. It fetches an image captcha under a fresh UUID key, validates
 * the phone and the typed captcha, and then posts both to the forget/sendSms endpoint. On success
 * it pushes SecondStepFragment with the phone. The image view is disabled while a fetch is in
 * flight, and the next button is disabled while the SMS request runs. Every callback checks
 * getActivity() before touching the UI.
 */
package com.zalnolix.im.loginim.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnolix.android.commons.presenter.model.IVerificationCode;
import com.zalnolix.android.commons.presenter.model.impl.VerificationCode;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatBaseCallBack;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 找回密码，第一步
 */
public class FirstStepFragment extends AppFragment {

    private Button nextButton;

    private EditText phoneEdit, imageCheckEdit;

    private ImageView imageCheckImage;
    private String imageCheckKey;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_retrieve_password;
    }

    public static FirstStepFragment newInstance() {
        return new FirstStepFragment();
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        phoneEdit = (EditText) view.findViewById(R.id.et_telephone);
        imageCheckEdit = (EditText) view.findViewById(R.id.et_image_checking);
        imageCheckImage = (ImageView) view.findViewById(R.id.iv_checking_code);
        imageCheckImage.setOnClickListener(this);
        nextButton = (Button) view.findViewById(R.id.next_step);
        nextButton.setOnClickListener(this);
        view.setOnTouchListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this step becomes visible again, a new image is fetched and the next button
        // re-enabled.
        if (!hidden) {
            reGetImageCheck();
        }
    }

    private VerificationCode verificationCode;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before any getImageCheck call, since the fetch goes through this object.
        verificationCode = new VerificationCode();
        getImageCheck();
    }

    public void reGetImageCheck() {
        nextButton.setEnabled(true);
        loadingProgress.setMessage("重新获取验证码中，请稍后...");
        progressShow();
        getImageCheck();
    }

    public void getImageCheck() {
        // The key is replaced before the activity check, so a skipped fetch still leaves a key the
        // shown image does not match.
        imageCheckKey = UUID.randomUUID().toString();
        if (getActivity() == null) {
            return;
        }
        // Disabling the image blocks repeated taps until one of the callbacks re-enables it.
        imageCheckImage.setEnabled(false);
        verificationCode.getImageVify(getActivity(), imageCheckKey, "12", new IVerificationCode.Callback() {
            @Override
            public void failure(String message) {
                if (getActivity() == null) {
                    return;
                }
                // Both callbacks dismiss the progress that reGetImageCheck may have shown and
                // re-enable the image for another try.
                progressDismiss();
                imageCheckImage.setEnabled(true);
                ToolUtils.toast(R.string.get_pic_code_fail);
            }

            @Override
            public void success(Bitmap bitmap) {
                if (getActivity() == null) {
                    return;
                }
                progressDismiss();
                imageCheckImage.setEnabled(true);
                try {
                    imageCheckImage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    ToolUtils.toast(R.string.get_pic_code_fail);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_checking_code:
                getImageCheck();
                break;
            case R.id.next_step: {
                if (validateInput()) {
                    // The button stays disabled until the SMS request returns, which blocks
                    // duplicate sends.
                    nextButton.setEnabled(false);
                    requestSmsCode(phoneEdit.getText().toString().trim(), imageCheckKey, imageCheckEdit.getText().toString().trim());
                }
                break;
            }
        }
    }

    private boolean validateInput() {
        String username = phoneEdit.getText().toString().trim();
        String checkingCode = imageCheckEdit.getText().toString().trim();
        // Reports only the first failure, in this order: empty phone, bad phone format, empty
        // captcha.
        if (username.equals("")) {
            ToolUtils.toast("请填写手机号！");
            return false;
        } else if (!CheckUtils.checkMobile(username)) {
            ToolUtils.toast("请填写正确的手机号！");
            return false;
        } else if (TextUtils.isEmpty(checkingCode)) {
            ToolUtils.toast("请填写验证码！");
            return false;
        }
        return true;
    }

    /**
     * 发送短信校验码
     *
     * @param phone      手机号
     * @param validKey   图片校验码的key
     * @param validValue 图片校验码的值
     */
    private void requestSmsCode(String phone, String validKey, String validValue) {
        if (getActivity() == null) {
            return;
        }
        progressShow();
        // Sends the phone with the key and value of the image last fetched; the server matches the
        // typed captcha by that key.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", phone);
        params.put("imgVCodeKey", validKey);
        params.put("imgVCode", validValue);
        AppNetUtils.loadData(getActivity(), "https://passport.app.example/api/user/forget/sendSms",
                params, new UchatBaseCallBack() {
            @Override
            public void success(String responseString) {
                // Progress is dismissed before the activity check, unlike the failure path, which
                // returns first when detached.
                progressDismiss();
                if (getActivity() != null) {
                    // Passes the same phone the request used.
                    mActivity.addFragment(SecondStepFragment.newInstance(phone));
                }
                nextButton.setEnabled(true);
            }

            @Override
            public void failure(String code, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                nextButton.setEnabled(true);
                progressDismiss();
                ToolUtils.toast(R.string.request_sms_code_fail);
            }
        });
    }
}
