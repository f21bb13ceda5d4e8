/*
 * Renews an equipment order for a number of months. It sends the order id and count through
 * AppNetUtils.operate and reports the result to the attached IRenewView. Callbacks are reported as
 * tgtInvalid, renewFail or renewSuccess, each only while mView is non-null.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IRenewView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

public class RenewPresenter extends BasePresenter<IRenewView>{

    /**
     * With this constructor, attach must be called separately before results can reach a view.
     */
    public RenewPresenter() {
    }

    /**
     * Attaching at construction means mView is already set when the first renewEqupiment reply
     * arrives.
     */
    public RenewPresenter(IRenewView view) {
        attach(view);
    }

    /**
     * 糖罐装备续费
     *
     * @param context
     * @param orderId
     * @param num 续费月数
     */
    public void renewEqupiment(Context context, String orderId, String num) {
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        // num is sent exactly as given, with no check that it is a positive month count.
        map.put("num", num);
        LogUtils.d("糖罐装备续费信息：---https://app.messenger.example/api/v1/sugar-packets/renewequipment");
        AppNetUtils.operate(context, "https://app.messenger.example/api/v1/sugar-packets/renewequipment", map, new UchatCallBack() {
            @Override
            public void tgtInvalid(String message) {
                LogUtils.d("" + message);
                if (null != mView) {
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void failure(String status, String param) {
                LogUtils.d(status + param);
                if (null != mView) {
                    // The view receives only param; status appears only in the log.
                    mView.renewFail(param);
                }
            }

            @Override
            public void success(String response) {
                LogUtils.d("接受红包200" + response);
                if (null != mView) {
                    mView.renewSuccess(response);
                }

            }
        });
    }



}
