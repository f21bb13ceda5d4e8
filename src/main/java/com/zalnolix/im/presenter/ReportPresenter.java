/*
 * Submits a report about an account with a content text and a report type. It posts them to the
 * report endpoint and reduces the reply to a boolean via IReportView.reportResult. An expired
 * session is the one case forwarded with its message.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IReportView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

public class ReportPresenter extends BasePresenter<IReportView>{

    /**
     * 发送举报信息
     * @param context
     * @param content
     * @param accid
     * @param type
     */
    public void sendReport(Context context,String content,String accid,String type){

        // A missing accid or type ends the call silently, with no request and no view callback, so
        // the caller must not wait for a result in that case. content is not checked and may be
        // null.
        if(accid == null || type == null){
            return;
        }

        HashMap<String,String> map = new HashMap<>();
        map.put("content",content);
        map.put("accid",accid);
        // The terminal field is always sent as "1".
        map.put("terminal",String.valueOf(1));
        if(type != null){
            map.put("type",type);
        }

        AppNetUtils.post(context,"https://app.messenger.example/api/v1/report/user",map,new UchatCallBack() {
            @Override
            public void failure(String status, String param) {
                if(mView != null){
                    // Failure collapses to false; status and the server's message are discarded.
                    mView.reportResult(false);
                }
            }

            @Override
            public void tgtInvalid(String message) {
                if(mView != null){
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void success(String response) {
                if(mView != null){
                    mView.reportResult(true);
                }
            }
        });
    }
}
