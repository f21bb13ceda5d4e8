/*
 * Fetches the user's highest identity from the gateway host and relays the raw reply to the
 * attached view. getinfo posts an empty parameter map. It forwards token-invalid, failure and
 * success outcomes to the matching view methods, each only while a view is attached.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IGetMaxIdentityView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 身份信息
 */
public class MaxIdentityPresenter extends BasePresenter<IGetMaxIdentityView> {

    public void getinfo(Context context){
        HashMap<String, String> paramMap = new HashMap<String, String>();

        AppNetUtils.post(context, "http://gateway.example/v1/user/max-identity", paramMap, new UchatCallBack() {

            @Override
            public void tgtInvalid(String message) {
                if(mView != null){
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void failure(String statusCode, String responseString) {
                // Only the body reaches the view; the status code is logged.
                LogUtils.d(statusCode+responseString);
                if(mView != null){
                    mView.getMaxIdentityFail(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                if(mView != null){
                    mView.getMaxIdentitySuccess(responseString);
                }
            }

        });
    }
}
