/*
 * Fetches one page of grab records and relays the raw reply to the attached view. getRecord can
 * filter by packet code and passes limit and offset through unchanged as strings. It forwards
 * token-invalid, failure and success results to the view while one is attached.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IGetCandyRecordView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 获取抢糖记录
 */
public class GetCandyRecordPresenter extends BasePresenter<IGetCandyRecordView> {

    public void getRecord(Context context,String sugarCode,String limit,String offset){
        HashMap<String, String> paramMap = new HashMap<String, String>();
        String sugarCode2 = null;
        // A null code leaves sugarCode out of the request, so only limit and offset are sent.
        if (sugarCode != null) {
           // Drops the first and last characters, so a six-character "S123" with its quotes
           // becomes S123; a non-null code must therefore have at least two characters.
           sugarCode2 = sugarCode.substring(1,sugarCode.length()-1);//去掉首尾字符
            paramMap.put("sugarCode",sugarCode2);
        }

        paramMap.put("limit",limit);
        paramMap.put("offset",offset);
        LogUtils.d("获取抢糖记录："+"---"+sugarCode2+"---"+"http://backend.example/api/v1/sugar-packets/record");
        AppNetUtils.post(context, "http://backend.example/api/v1/sugar-packets/record", paramMap, new UchatCallBack() {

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
                    mView.getRecordFail(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                LogUtils.d("获取抢糖返回200"+responseString);
                if(mView != null){
                    mView.getRecordSuccess(responseString);
                }
            }

        });
    }
}
