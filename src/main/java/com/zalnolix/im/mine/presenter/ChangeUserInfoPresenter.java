/*
 * Sends a user-profile update and turns the JSON reply into a yes/no result for the attached view.
 * changeUserInfo shows the view's progress indicator and posts the caller's map unchanged. Each of
 * the three callbacks dismisses the indicator again, and every view call first checks mView for
 * null.
 */
package com.zalnolix.im.mine.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.mine.iview.ChangeUserPropertyView;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeUserInfoPresenter extends BasePresenter<ChangeUserPropertyView> {

    /**修改用户信息*/
    public void changeUserInfo(Context context, HashMap<String,String> paramMap){
        if(mView != null){
            mView.progressShow();
        }
        AppNetUtils.post(context, "http://backend.example/api/v1/user/update", paramMap, new UchatCallBack() {
            @Override
            public void failure(String statusCode, String message) {
                // The toast appears even when no view is attached, and a transport failure never
                // calls changePropertyResult.
                ToolUtils.toast(message);

                if(mView != null){
                    mView.progressDismiss();
                }
            }

            @Override
            public void success(String content) {
                LogUtils.d(content);

                if(mView != null){
                    mView.progressDismiss();
                    // A null body skips the result call entirely, so the view hears nothing beyond
                    // the dismissed indicator.
                    if (content != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);

                            // Reports true only when the reply holds a "success" value that reads
                            // as true, so {"success":false} or a missing key gives false. A value
                            // getBoolean cannot read throws into the catch, and then no result is
                            // reported.
                            if(jsonObject.has("success") && jsonObject.getBoolean("success")){
                                mView.changePropertyResult(true);
                            }else {
                                mView.changePropertyResult(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void tgtInvalid(String message) {
                if(mView != null){
                    mView.progressDismiss();

                    mView.tgtInvalid(message);
                }
            }
        });
    }
}
