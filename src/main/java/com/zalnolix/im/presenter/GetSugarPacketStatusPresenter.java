/*
 * Queries the state of one red packet by its code and relays the raw reply to the attached view.
 * getPacket strips the wrapping characters from the code and sends it under the key code. It
 * forwards token-invalid, failure and success results to the view while one is attached.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IGetSugarPackStatusView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 获取红包状态
 */
public class GetSugarPacketStatusPresenter extends BasePresenter<IGetSugarPackStatusView> {
    
    public void getPacket(Context context,String sugarCode){
        HashMap<String, String> paramMap = new HashMap<String, String>();
        LogUtils.d("红包编号"+sugarCode);
        // There is no null check here: sugarCode must be non-null and at least two characters
        // long, so a four-character "P9" with its quotes becomes P9.
        String code = sugarCode.substring(1,sugarCode.length()-1);//去掉首尾字符
        // The stripped value goes under the key code, while GrabCandyPresenter sends the same kind
        // of value under sugarCode.
        paramMap.put("code",code);
        LogUtils.d("红包编号"+code);
        LogUtils.d("获取红包状态："+"---"+"http://backend.example/api/v1/sugar-packets/redpack-state");
        AppNetUtils.post(context, "http://backend.example/api/v1/sugar-packets/redpack-state", paramMap, new UchatCallBack() {

            @Override
            public void tgtInvalid(String message) {
                LogUtils.d(""+message);
                if(mView != null){
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void failure(String statusCode, String responseString) {
                LogUtils.d(statusCode+responseString);
                if(mView != null){
                    mView.getStatusFail(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                LogUtils.d("接受红包200"+responseString);
                if(mView != null){
                    mView.getStatusSuccess(responseString);
                }
            }

        });
    }
}
