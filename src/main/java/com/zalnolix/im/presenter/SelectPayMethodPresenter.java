/*
 * Drives a red-packet payment flow in two calls against the attached ISelectPayMethodView.
 * getSelectPayMethod fetches the account's payment options from the sugar-packets account
 * endpoint. payRedPacket creates a packet with a count, sugar amount, account type and remark.
 * Each call posts through AppNetUtils.post and maps tgt-invalid, failure and success to separate
 * view methods. Every callback checks mView for null, so responses after detach are dropped.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.ISelectPayMethodView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

public class SelectPayMethodPresenter extends BasePresenter<ISelectPayMethodView> {

    /**
     * Leaves mView unset; attach must follow before any reply can reach a view.
     */
    public SelectPayMethodPresenter() {
    }

    /**
     * Attaches the view immediately so replies to the first request can be delivered.
     */
    public SelectPayMethodPresenter(ISelectPayMethodView view) {
        attach(view);
    }
    /**
     * 获取红包支付方式
     *
     * @param context
     */
    public void getSelectPayMethod(Context context) {
        // The map stays empty: the account endpoint is called with no parameters.
        HashMap<String, String> map = new HashMap<>();
        LogUtils.d("请求地址信息：---https://app.messenger.example/api/v1/sugar-packets/account");
        AppNetUtils.post(context, "https://app.messenger.example/api/v1/sugar-packets/account", map, new UchatCallBack() {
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
                    mView.getPayMethodFail(param);
                }
            }

            @Override
            public void success(String response) {
                LogUtils.d("请求支付红包方式200" + response);
                if (null != mView) {
                    mView.getPayMethodSuccess(response);
                }
            }
        });
    }


    /**
     * 创建红包
     *
     * @param context
     * @param packetNum  包数
     * @param sugarNum
     * @param accountType
     * @param remark
     */
    public void payRedPacket(Context context, String packetNum, String sugarNum, String accountType, String remark) {
        HashMap<String, String> map = new HashMap<>();
        // A null or empty sugarNum is replaced with "1". For example, payRedPacket(ctx, "3", "",
        // "1", "hi") sends num=3 and sugarNum=1. packetNum, accountType and remark are sent
        // unchecked, even when null.
        if (null == sugarNum || sugarNum.equals("")) {
            sugarNum = "1";
        }
        map.put("num", packetNum);
        map.put("sugarNum", sugarNum);
        map.put("accountType", accountType);
        map.put("remark", remark);
        LogUtils.d("发的包数:" + packetNum + "---发的糖数" + sugarNum);
        LogUtils.d("请求创建红包地址信息：---https://app.messenger.example/api/v1/sugar-packets/create");
        AppNetUtils.post(context, "https://app.messenger.example/api/v1/sugar-packets/create", map, new UchatCallBack() {
            @Override
            public void tgtInvalid(String message) {
                // A tgt-invalid result goes to tgtInvalid, so the view handles the expired
                // session.
                LogUtils.d(message + "创建红包tgt失效");
                if (null != mView) {
                    mView.tgtInvalid(message);
                }
            }

            @Override
            public void failure(String status, String param) {
                LogUtils.d("红包创建失败服务器返回---200" + param);
                if (null != mView) {
                    // Only param is passed on; status is not logged or forwarded in this path.
                    mView.payRedPacketFail(param);
                }
            }

            @Override
            public void success(String response) {
                LogUtils.d("请求支付红包创建200" + response);
                if (null != mView) {
                    // The raw response string goes to the view unparsed.
                    mView.payRedPacketSuccess(response);
                }
            }
        });
    }
}
