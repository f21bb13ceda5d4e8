/*
 * Asks the server whether a group has a newer announcement. getExistNewAnnounce posts the group id
 * and passes the raw reply to the attached AnnounceView, or tells the view that the session has
 * expired.
 */
package com.zalnolix.im.file.presenter;

import android.content.Context;

import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.file.view.AnnounceView;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * Description ：群公告Presenter
 */

public class AnnouncePresenter extends BasePresenter<AnnounceView> {

    /**
     * 判断群是否有最新的公告
     * @param context
     * @param teamId
     */
    public void  getExistNewAnnounce(Context context,String teamId){
        HashMap<String,String> params=new HashMap<>();
        params.put("tid",teamId);
        AppNetUtils.post(context,"http://app.im.example/api/v1/group/has-newNotice",params, new UchatCallBack() {
            @Override
            public void tgtInvalid(String content) {
                super.tgtInvalid(content);
                // Besides the base handling, an expired-session reply is forwarded to the view,
                // but only when a view is attached.
                if(mView!=null)mView.tgtInvalid(content);
            }

            @Override
            public void failure(String statusCode, String msg) {
                super.failure(statusCode, msg);
            }

            @Override
            public void success(String content) {
                super.success(content);
                // The reply text goes to the view unparsed. A null reply, a missing view or a
                // failure produces no view callback.
                if(mView!=null&&content!=null)mView.getCheckExistNewAnnounce(content);
            }
        });
    }
}
