/*
 * Loads the recent-contact list from the NIM SDK's MsgService and hands it to the attached
 * SessionView. The SDK replies asynchronously, and handleRecentContacts turns its code and result
 * into either getContactSuccess or getContactFail.
 */
package com.zalnolix.im.presenter;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zalnolix.im.iview.SessionView;

import java.util.List;

public class SessionPresenter extends BasePresenter<SessionView> {

    public void getRecentContacts() {
        // queryRecentContacts returns at once. The list arrives later in onResult, with code,
        // result and exception in one callback.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {

                handleRecentContacts(code, result, exception);
            }
        });
    }

    private void handleRecentContacts(int code , List<RecentContact> result ,Throwable exception) {
            if(null != mView){
                // 200 is the SDK's success code
                if(code == 200 && result != null){
                    mView.getContactSuccess(result);
                }else{
                    // A non-200 code and a null list both end here with an empty message. The
                    // exception argument is never inspected.
                    mView.getContactFail("");
                }
            }

    }
}
