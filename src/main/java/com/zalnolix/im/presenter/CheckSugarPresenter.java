/*
 * Asks the backend whether the current user already has sugar-jar equipment and relays the raw
 * reply to the attached view. Despite its name, buySugar sends an empty parameter map to
 * has-equipment. It forwards the token-invalid message, failure body and success body to the view,
 * each only while a view is attached.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IHasSugarView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 判断是否是买糖罐或开通糖罐
 */
public class CheckSugarPresenter extends BasePresenter<IHasSugarView> {

    public void buySugar(Context context){
        HashMap<String, String> paramMap = new HashMap<String, String>();

        AppNetUtils.post(context, "http://backend.example/api/v1/sugar-packets/has-equipment", paramMap, new UchatCallBack() {

            @Override
            public void tgtInvalid(String message) {
                if(mView != null){
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void failure(String statusCode, String responseString) {
                // The status code is only logged; the view receives just the body.
                LogUtils.d(statusCode+responseString);
                if(mView != null){
                    mView.hasSugarFail(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                if(mView != null){
                    mView.hasSugarSuccess(responseString);
                }
            }

        });
    }
}
