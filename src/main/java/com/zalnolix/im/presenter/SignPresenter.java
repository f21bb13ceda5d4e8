/*
 * Handles daily check-in for the attached ISignView. sign posts terminal, IP and location to the
 * check-in endpoint. getSignStatus reads the current check-in state, and getSignData fetches the
 * records for a given time. Each method posts a string map through AppNetUtils.post and routes
 * tgt-invalid, failure and success to its own view methods. Every callback checks mView for null
 * first, so no view method runs after detach.
 */
package com.zalnolix.im.presenter;

import android.content.Context;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.ISignView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SignPresenter extends BasePresenter<ISignView> {


    /**
     * 去签到
     *
     * @param context
     * @param terminal
     * @param ip
     */
    public void sign(Context context, String terminal, String ip, String longitude, String latitude) {

        // All four values are sent as given strings; none is checked for null or format.
        HashMap<String, String> map = new HashMap<>();
        map.put("terminal", terminal);
        map.put("ip", ip);
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        // The JSONObject is built only for the log line; the request itself sends the map.
        JSONObject jsonObject = new JSONObject(map);
        LogUtils.d("请求去签到=====：" + jsonObject.toString());
        AppNetUtils.post(context, "https://app.messenger.example/api/v1/user/checkin", map,
                new UchatCallBack() {
                    @Override
                    public void tgtInvalid(String message) {
                        if (null != mView) {
                            mView.tgtInvalid(message);
                        }
                    }

                    @Override
                    public void failure(String status, String param) {
                        LogUtils.d(status + param);
                        if (null != mView) {
                            mView.signFail(param);
                        }
                    }

                    @Override
                    public void success(String response) {
                        LogUtils.d("获取到用户的信息200" + response);
                        //测试
                        Log.d("xxx", "请求结束签到=====：" + System.currentTimeMillis());
                        if (null != mView) {
                            mView.signSuccess(response);
                        }
                    }
                });
    }


    /**
     * 获取签到状态信息
     *
     * @param context
     */
    public void getSignStatus(Context context) {
        // The status request carries no parameters, so the server must identify the user by
        // session alone.
        HashMap<String, String> map = new HashMap<>();
        LogUtils.d("用户签到状态：---https://app.messenger.example/api/v1/user/current-checkin");
        AppNetUtils.post(context, "https://app.messenger.example/api/v1/user/current-checkin", map,
                new UchatCallBack() {
                    // An expired session goes to tgtInvalid instead of getSignStatusFail, so the
                    // view can handle re-login separately.
                    @Override
                    public void tgtInvalid(String message) {
                        if (null != mView) {
                            mView.tgtInvalid(message);
                        }
                    }

                    @Override
                    public void failure(String status, String param) {
                        LogUtils.d(status + param);
                        if (null != mView) {
                            mView.getSignStatusFail(param);
                        }
                    }

                    @Override
                    public void success(String response) {
                        LogUtils.d("获取到用户签到的信息200" + response);
                        if (null != mView) {
                            mView.getSignStatusSuccess(response);
                        }
                    }
                });
    }


    /**
     * 获取用户签到记录
     *
     * @param context
     * @param time    签到记录时间
     */
    public void getSignData(Context context, String time) {
        HashMap<String, String> map = new HashMap<>();
        // time is passed through unformatted; its expected format is decided by the server.
        map.put("time", time);

        LogUtils.d("获取签到数据：---https://app.messenger.example/api/v1/user/checkin-list");
        AppNetUtils.post(context, "https://app.messenger.example/api/v1/user/checkin-list", map,
                new UchatCallBack() {
                    @Override
                    public void tgtInvalid(String message) {
                        if (null != mView) {
                            mView.tgtInvalid(message);
                        }
                    }

                    @Override
                    public void failure(String status, String param) {
                        LogUtils.d(status + param);
                        if (null != mView) {
                            // Only param reaches the view; status is written to the log alone.
                            mView.getSignDataFail(param);
                        }
                    }

                    @Override
                    public void success(String response) {
                        LogUtils.d("获取签到数据200" + response);
                        if (null != mView) {
                            // The method name getSignDataSuceess is used as the view interface
                            // spells it.
                            mView.getSignDataSuceess(response);
                        }
                    }
                });

    }


}
