/*
 * Asks the backend to turn automatic renewal on or off for one order and relays the outcome to the
 * attached view. renewEqupiment sends orderId and auto exactly as given through
 * AppNetUtils.operate. It then forwards the token-invalid message, failure body or success body to
 * the matching view method, each only while a view is attached.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IAutoRenewView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 自动续租
 */
public class AutoRenewPresenter extends BasePresenter<IAutoRenewView> {

    public void renewEqupiment(Context context,String orderId,String auto){
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("orderId",orderId);
        paramMap.put("auto",auto);

        AppNetUtils.operate(context, "http://backend.example/api/v1/sugar-packets/auto-renewal", paramMap, new UchatCallBack() {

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
                    // Only the response body reaches the view; the status code is just logged.
                    mView.autoRenewFail(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                // The body is logged only when non-null but is forwarded to the view even if null.
                if (responseString != null) {
                    LogUtils.d(responseString);
                }
                if(mView != null){
                    mView.autoRenewSuccess(responseString);
                }
            }

        });

    }
}
