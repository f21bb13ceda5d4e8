/*
 * Fetches the current user's asset account details from a remote endpoint and reports the outcome
 * to an IGetAssertView. getAssertInfo reads the stored "basic_st" preference and posts it with an
 * empty parameter map. The response callback then picks a path: a TGT-invalid signal is broadcast
 * on EventBus under the "com.zalnolix.activity.tgt" tag, an HTTP failure passes the raw response
 * text to getAssertFail, and a 200 body is parsed as BaseProtocol whose success flag chooses
 * between getAssertSuccess and getAssertFail.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.R;
import com.zalnolix.im.iview.IGetAssertView;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * 资产
 */

public class MyAssertPresenter {
    /**
     * Set only by the constructor and may be null; each callback checks it first, so with no view
     * a response is only logged.
     */
    private IGetAssertView iGetAssertView;

    public MyAssertPresenter(IGetAssertView iGetAssertView) {
        this.iGetAssertView = iGetAssertView;
    }

    public void getAssertInfo(final Context context) {
        // Defaults to an empty string when the preference is absent, and that value is still sent
        // with the request.
        final String st = PreferenceUtils.getPrefString(context, "basic_st", "");
        HashMap<String, String> params = new HashMap<>();
        TLog.log("获取我的资产信息：---https://srv.im.example/api/v1/sugar-packets/account-detail");
        ZalnolixHttpClient.post(context, "https://srv.im.example/api/v1/sugar-packets/account-detail", st, params, new ZalnolixHttpResponse() {
            @Override
            public void onTgtInvalid(String message) {
                TLog.log("" + message);
                if (iGetAssertView != null) {
                    // The view is not called here; it being non-null only gates posting an empty
                    // string under the tag.
                    EventBus.getDefault().post("", "com.zalnolix.activity.tgt");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                TLog.log(statusCode + responseString);
                if (iGetAssertView != null) {
                    iGetAssertView.getAssertFail(responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TLog.log("资产信息" + statusCode + responseString);
                if (iGetAssertView != null) {
                    BaseProtocol waitOrderProtocol = null;
                    if (statusCode == 200) {
                        try {
                            // Malformed JSON is caught, leaving the protocol null, which leads to
                            // the generic localized failure message below.
                            waitOrderProtocol = GsonUtils.gson.fromJson(responseString, BaseProtocol.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (waitOrderProtocol != null) {
                            if (waitOrderProtocol.success) {
                                // The data is passed as its toString text, so the view gets a
                                // string rather than a typed object.
                                iGetAssertView.getAssertSuccess(waitOrderProtocol.data.toString());
                            } else {
                                iGetAssertView.getAssertFail(waitOrderProtocol.msg);
                            }
                        } else {
                            iGetAssertView.getAssertFail(context.getString(R.string.label_qingkongliaotianji));
                        }
                    } else {
                        // Non-200 statuses that arrive here get the same generic message as an
                        // unparseable body.
                        iGetAssertView.getAssertFail(context.getString(R.string.label_qingkongliaotianji));
                    }
                }

            }
        });
    }
}
