/*
 * Fetches an image captcha and sends SMS codes for the verify screen, and forwards the results to
 * the attached VerifyView. The VerificationCode and SendSMS helpers are created on first use and
 * reused by every later call. An SMS failure with error code -212401 makes the view show the image
 * verification dialog instead of reporting an error.
 */
package com.zalnolix.im.loginim.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalnolix.android.commons.presenter.model.IVerificationCode;
import com.zalnolix.android.commons.presenter.model.impl.SendSMS;
import com.zalnolix.android.commons.presenter.model.impl.VerificationCode;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.loginim.view.VerifyView;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.ToolUtils;

/**
 * 业务，图形验证码
 */
public class VerifyPresenter extends BasePresenter<VerifyView> {
    private VerificationCode verificationCode;
    private SendSMS smsSender;

    /**
     * 图片验证
     *
     * @param context
     */
    public void getNoteImageCheckCode(Context context, String checkKey) {
        // Created on the first call and kept in the field, so later image refreshes reuse the same
        // helper.
        if (verificationCode == null) {
            verificationCode = new VerificationCode();
        }
        verificationCode.getImageVify(context, checkKey, "12", new IVerificationCode.Callback() {
            @Override
            public void failure(String errorMsg) {
                // The failure is toasted even when no view is attached. The view itself is not
                // told.
                ToolUtils.toast(errorMsg);
            }

            @Override
            public void success(Bitmap data) {
                if (VerifyPresenter.this.mView != null) {
                    // This path always passes null as the second argument.
                    VerifyPresenter.this.mView.imgVerifyResult(data, null);
                }

            }
        });
    }
    /**
     * 短信验证
     */
    public void sendSmsCode(Context context, String mobile, String mCheckKey, String imgCode) {
        if (smsSender == null) {
            smsSender = new SendSMS();
        }
        smsSender.sendSMS(context, mobile, 12, mCheckKey, imgCode, "DEFAULT", new UchatCallBack() {
            @Override
            public void success(String data) {
                if (VerifyPresenter.this.mView != null) {
                    VerifyPresenter.this.mView.smsCodeVerifyResult(true, data);
                }
            }

            @Override
            public void failure(String errorCode, String errorMsg) {
                if (VerifyPresenter.this.mView != null) {
                    // Only this error code opens the image dialog. In that case
                    // smsCodeVerifyResult is not called, so the view gets no failure result.
                    if ("-212401".equals(errorCode)) {
                        VerifyPresenter.this.mView.showImgVerifyDialog();
                    } else {
                        ToolUtils.toast(errorMsg);
                        VerifyPresenter.this.mView.smsCodeVerifyResult(false, errorMsg);
                    }
                }
            }
        });
    }

}
