/*
 * Handles the SMS steps of a forgotten-password flow: sending a code to a phone number and
 * checking a code the user typed. Both methods do nothing when no view is attached at call time,
 * and every callback checks mView again before touching the view. checkSMSCode reports through
 * smsResult and toasts, while sendSMS only toasts and toggles the progress indicator.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatBaseCallBack;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.SmsView;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**短信验证码接口*/

public class CheckCodePresenter extends BasePresenter<SmsView> {

    /***验证短信验证码*/
    public void checkSMSCode(final Context context, final String mobile, final String verificationCode){
        // With no view there is no request at all, so the caller gets neither a callback nor a
        // toast.
        if(mView != null){
            HashMap<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("mobile", mobile);
            paramMap.put("code", verificationCode);

            // UchatBaseCallBack has only failure and success, so there is no token-invalid branch
            // here; the progress indicator dismissed below is not shown by this method.
            AppNetUtils.loadAllData(context, "https://accounts.example/api/user/forget/check-sms-vcode", paramMap, new UchatBaseCallBack() {
                @Override
                public void failure(String statusCode, String responseString) {
                    if(mView != null){
                        mView.progressDismiss();

                        mView.smsResult(false, null, null);

                        ToolUtils.toast(R.string.sms_code_fail);

                    }
                }

                @Override
                public void success(String responseString) {
                    if(mView != null){
                        mView.progressDismiss();
                        BaseProtocol baseBean = null;
                        try {

                            // Gson returns null for a null or empty body, which takes the same
                            // toast path as a parse error.
                            baseBean = GsonUtils.gson.fromJson(responseString, BaseProtocol.class);
                        } catch (JsonSyntaxException e) {
                            CrashUtils.crash(e,"解析数据异常！");
                        }
                        if(baseBean!=null){
                            // A server-side rejection only toasts: unlike a transport failure it
                            // does not call smsResult(false, ...), so the view learns nothing
                            // through that method.
                            if(baseBean.success){
                                // Passes back the mobile number from the request together with the
                                // code field from the reply.
                                mView.smsResult(true, mobile, baseBean.code);
                            }else{
                                ToolUtils.toast(R.string.sms_code_fail);
                            }
                        }else{
                            ToolUtils.toast(R.string.sms_code_fail);
                        }


                    }
                }
            });
        }
    }

    /***发送短信验证码接口*/
    public void sendSMS(final Context context, final String phoneNum){
        if(mView != null){
            mView.progressShow();
            HashMap<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("username",phoneNum);

            AppNetUtils.post(context,"https://accounts.example/api/user/forget/reSendSms", paramMap, new UchatCallBack() {
                @Override
                public void tgtInvalid(String message) {
                    // A token-invalid reply is handled like any other failure here and is not
                    // forwarded to the view's tgtInvalid.
                    if(mView != null){
                        mView.progressDismiss();
                        ToolUtils.toast(R.string.request_sms_code_fail);

                    }
                }

                @Override
                public void failure(String statusCode, String responseString) {
                    if(mView != null){
                        mView.progressDismiss();
                        ToolUtils.toast(R.string.request_sms_code_fail);

                    }
                }

                @Override
                public void success(String responseString) {
                    if(mView != null){
                        LogUtils.d(responseString);
                        // The raw response body itself becomes the toast text.
                        ToolUtils.toast(responseString);
                        mView.progressDismiss();
                    }
                }
            });
        }
    }
}
