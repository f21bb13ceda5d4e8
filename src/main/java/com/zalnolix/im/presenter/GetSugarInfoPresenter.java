/*
 * Loads the current user's equipment information and passes the raw reply to the attached view.
 * getSugarInfo posts an empty parameter map to eqtinfo. For each of the three callback outcomes it
 * calls the matching view method only while a view is attached. Nothing is parsed here, so the
 * view reads the body itself.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IGetSugarInfoView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 获取装备信息
 */
public class GetSugarInfoPresenter extends BasePresenter<IGetSugarInfoView> {

    public void getSugarInfo(Context context){
        HashMap<String, String> paramMap = new HashMap<String, String>();

        LogUtils.d("装备信息："+"---"+"http://backend.example/api/v1/sugar-packets/eqtinfo");
        AppNetUtils.post(context, "http://backend.example/api/v1/sugar-packets/eqtinfo", paramMap, new UchatCallBack() {

            @Override
            public void tgtInvalid(String message) {
                LogUtils.d(""+message);
                if(mView != null){
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void failure(String statusCode, String responseString) {
                // Only the body is forwarded on failure; the status code is logged and then
                // dropped.
                LogUtils.d(statusCode+responseString);
                if(mView != null){
                    mView.getSugarInfoFail(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                LogUtils.d("获取装备信息返回200"+responseString);
                if(mView != null){
                    mView.getSugarInfoSuccess(responseString);
                }
            }

        });
    }
}
