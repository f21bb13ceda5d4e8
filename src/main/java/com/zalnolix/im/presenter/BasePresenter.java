/*
 * Keeps a view reference between attach and dettach, and offers a static helper that posts form
 * parameters to a URL and turns the reply into callback calls. The stored "basic_st" preference is
 * sent with each request. A status-200 body is parsed into a BaseProtocol, and only a successful
 * reply carrying data reaches callback.success, as the data's string form. Every other reply goes
 * to callback.failure with a message, except a token-invalid reply, which posts an event instead.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.testin.agent.TestinAgent;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.callback.BaseRequestCallback;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 抽取所有的请求
 */
public class BasePresenter<V> {
    private static final String tag = "BasePresenter";

    /**
     * Set by attach and cleared by dettach, so it is null before attach and after dettach.
     */
    protected V mView;

    public void attach(V view) {
        mView = view;
    }

    public void dettach() {
        mView = null;
    }


    public static void sendPost(final Context context, String url, HashMap<String, String> map, final BaseRequestCallback callback){
        // An empty string is passed on when the preference is missing.
        String resultSt = PreferenceUtils.getPrefString(context, "basic_st", "");
        TLog.log("执行BasePresenter发送post请求地址"+url);
        TLog.log("参数信息："+new JSONObject(map).toString());
        ZalnolixHttpClient.post(context, url, resultSt, map, new ZalnolixHttpResponse() {
            @Override
            public void onTgtInvalid(String loginInvalid) {
                // Here the null check only gates the event post; the callback itself is never
                // called for an invalid token.
                if(callback!=null){
                TLog.log("请求tgt失效loginInvalid"+loginInvalid);
                    EventBus.getDefault().post("","com.zalnolix.activity.tgt");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if(callback!=null){
                TLog.log("basepresenter请求失败failure"+s);
                    callback.failure(s);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                TLog.log("basepresenter中请求结果："+s);
                // Any other status, even with a body, ends in the fixed data-error failure.
                if (i == 200) {
                    BaseProtocol resultProtocol = null;
                    try {
                        resultProtocol = GsonUtils.gson.fromJson(s, BaseProtocol.class);
                    } catch (JsonSyntaxException e) {
                        // A malformed body is reported with its raw text and leaves resultProtocol
                        // null, so it ends in the parse-error failure below.
                        TestinAgent.uploadException(context, "BaseModelImpl.loadData.content ->" + s, e);
                    }
                    if (resultProtocol != null) {
                        if (resultProtocol.success) {
                            // A reply flagged successful but with no data is still reported as a
                            // failure with its msg.
                            if (resultProtocol.data != null) {
                                callback.success(resultProtocol.data.toString());
                            }else {
                                callback.failure(resultProtocol.msg);
                            }

                        } else {
                            callback.failure(resultProtocol.msg);
                        }
                    } else {
                        callback.failure("解析数据出错...");
                    }
                } else {
                    callback.failure("数据返回出错...");
                }
            }
        });
    }
}
