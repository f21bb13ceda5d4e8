/*
 * Callbacks for a verification screen: showing an image-check dialog and reporting the SMS-code
 * and image-check results.
 */
package com.zalnolix.im.loginim.view;

import android.graphics.Bitmap;

import com.zalnolix.im.common.baseinterface.BaseView;

public interface VerifyView extends BaseView{

    void showImgVerifyDialog();

    void smsCodeVerifyResult(boolean success,String smsCode);

    void imgVerifyResult(Bitmap bitmap,String smsCode);
}
