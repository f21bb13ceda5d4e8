/*
 * Loads a page of the user's sugar-account entries and hands the raw reply to the attached view.
 * The presenter can be created bare and attached later, or created with its view, which is
 * attached immediately. getRecord sends only limit and offset, unchanged. It routes token-invalid,
 * failure and success results to the view, each guarded by a null check on mView.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IGetSugarDetailView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 获取记录详情
 */
public class GetSugarDetailPresenter extends BasePresenter<IGetSugarDetailView> {

    public GetSugarDetailPresenter() {
    }

    /**
     * Attaches the view through BasePresenter right away, so getRecord can report without a
     * separate attach call.
     */
    public GetSugarDetailPresenter(IGetSugarDetailView view) {
        attach(view);
    }

    public void getRecord(Context context,String limit,String offset){
        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("limit",limit);
        paramMap.put("offset",offset);
        LogUtils.d("获记录："+"-----"+"http://backend.example/api/v1/sugar-packets/sugar-account");
        AppNetUtils.post(context, "http://backend.example/api/v1/sugar-packets/sugar-account", paramMap, new UchatCallBack() {

            @Override
            public void tgtInvalid(String message) {
                LogUtils.d(""+message);
                if(mView != null){
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void failure(String statusCode, String responseString) {
                // The view gets only the failure body; the status code goes to the log.
                LogUtils.d(statusCode+responseString);
                if(mView != null){
                    mView.getSugarDetailFail(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                LogUtils.d("获取记录信息返回200"+responseString);
                if(mView != null){
                    mView.getSugarDetailSuccess(responseString);
                }
            }

        });
    }
}
