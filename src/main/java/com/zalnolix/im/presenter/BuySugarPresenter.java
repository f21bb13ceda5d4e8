/*
 * Requests the opening of a sugar jar with a count, a flag and a deposit, all sent as strings, and
 * relays the reply to the attached view. The presenter can be built bare and attached later, or
 * built with a view that is attached at once. The request callbacks forward token-invalid, failure
 * and success results to the view only while one is attached.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IBuySugarView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 开通糖罐
 */
public class BuySugarPresenter extends BasePresenter<IBuySugarView> {

    public BuySugarPresenter() {
    }

    /**
     * Hands the view to attach from BasePresenter, so buySugar can report straight after
     * construction.
     */
    public BuySugarPresenter(IBuySugarView view) {
        attach(view);
    }

    public void buySugar(Context context,String num,String flag,String deposit){
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("num",num);
        paramMap.put("flag",flag);
        paramMap.put("deposit",deposit);

        // The log line leaves out deposit, but the request still carries it.
        LogUtils.d("开通糖罐信息"+num+flag );
        LogUtils.d("开通糖罐信息："+"---"+"http://backend.example/api/v1/sugar-packets/buyequipment");
        AppNetUtils.operate(context, "http://backend.example/api/v1/sugar-packets/buyequipment", paramMap, new UchatCallBack() {

            @Override
            public void tgtInvalid(String message) {
                if(mView != null){
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void failure(String statusCode, String responseString) {
                LogUtils.d(statusCode+responseString);
                if(mView != null){
                    mView.buySugarFail(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                LogUtils.d("买糖罐成功返回值::200"+responseString);
                if(mView != null){
                    mView.buySugarSuccess(responseString);
                }
            }

        });

    }
}
