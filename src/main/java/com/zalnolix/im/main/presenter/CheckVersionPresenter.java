/*
 * Runs version checks by posting a version string to a server and reporting the outcome to an
 * attached CheckVersionView. The view comes from the constructor or attach and is cleared by
 * dettach. Each call on the view is guarded by a null check of mView, so a response arriving after
 * dettach reaches no view. The first checkVersion parses the reply as VersionProtocol. The second
 * parses a BaseProtocol wrapper, then parses its data as a Token, and reports through the matching
 * checkSuccess overload.
 */
package com.zalnolix.im.main.presenter;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.BuildConfig;
import com.zalnolix.im.contants.HttpRequestURL;
import com.zalnolix.im.protocol.Token;
import com.zalnolix.im.protocol.VersionProtocol;
import com.zalnolix.im.main.iview.CheckVersionView;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * 版本检查
 */
public class CheckVersionPresenter {

    private CheckVersionView mView;

    public CheckVersionPresenter(CheckVersionView mView) {
        this.mView = mView;
    }

    public CheckVersionPresenter() {
    }

    public void attach(CheckVersionView view) {
        mView = view;
    }

    public void dettach() {
        mView = null;
    }

    /**
     * 检查本应用是否有新版本: 有新版本信息时 checkSuccess, 否则 checkFailure
     */
    public void checkVersion(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // Only the running build's version name is sent.
        params.put("version", BuildConfig.VERSION_NAME);
        // BuildConfig.UCHAT_TEST picks the test endpoint; otherwise the live one is used.
        String url = BuildConfig.UCHAT_TEST ? HttpRequestURL.CHECK_UCHAT_VERSION_URL_TEST : HttpRequestURL.CHECK_UCHAT_VERSION_URL_LIVE;
        ZalnolixHttpClient.post(context, url, params, new ZalnolixHttpResponse() {
            @Override
            public void onTgtInvalid(String message) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                TLog.log("onFailure版本检查失败" + responseString);
                if (mView != null) {
                    mView.checkFailure("检查失败");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TLog.log("版本检查结果" + responseString);
                VersionProtocol result = null;
                try {
                    // A malformed body throws JsonSyntaxException and is reported as a failure. A
                    // null or empty body makes Gson return null, which the check below handles.
                    result = GsonUtils.gson.fromJson(responseString, VersionProtocol.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (mView != null) {
                        mView.checkFailure("检查失败");
                    }
                    return;
                }
                if (mView != null) {
                    // Success needs both the success flag and a non-null data payload; a
                    // successful reply without data falls to the failure branch.
                    if (result != null && result.success && result.data != null) {
                        mView.checkSuccess(result);
                    } else {
                        // The server's errorMsg is preferred. Without it the message says the app
                        // is already up to date, so a reply with no data and no error reads as no
                        // update.
                        mView.checkFailure(result != null && result.errorMsg != null ? result.errorMsg : "已是最新版本");
                    }
                }
            }
        });
    }

    /**
     * 版本检查，传入的参数不使用，始终只提交版本号
     */
    public void checkVersion(Context context, String url, HashMap<String, String> params) {
        // The params argument is replaced, so none of the caller's entries are sent; only this
        // fixed version string goes to the given url.
        params = new HashMap<>();
        params.put("version", "1.6.0.4457");
        ZalnolixHttpClient.post(context, url, params, new ZalnolixHttpResponse() {
            @Override
            public void onTgtInvalid(String message) {
                if (mView != null) {
                    // An invalid ticket is broadcast on the EventBus under this tag for
                    // subscribers; the view itself is not called.
                    EventBus.getDefault().post("", "com.zalnolix.activity.tgt");
                    TLog.log("onTgtInvalid版本检查失败" + message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (mView != null) {
                    mView.checkFailure("检查失败");
                    TLog.log("onFailure版本检查失败" + responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (mView != null) {
                    TLog.log("成功" + responseString);
                    if (responseString != null) {
                        BaseProtocol base = null;
                        try {
                            // A parse error leaves base null, which ends in the generic failure
                            // below.
                            base = GsonUtils.gson.fromJson(responseString, BaseProtocol.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (base != null) {
                            if (base.success) {
                                Token entity = null;
                                try {
                                    // base.data is parsed a second time as a Token; a parse error
                                    // or a null result gives a generic failure.
                                    entity = GsonUtils.gson.fromJson(base.data, Token.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (entity != null) {
                                    mView.checkSuccess(entity);
                                } else {
                                    mView.checkFailure("检查失败");
                                }
                            } else {
                                // On an unsuccessful reply, the server's msg is passed to the view
                                // as it is.
                                mView.checkFailure(base.msg);
                            }
                        } else {
                            mView.checkFailure("检查失败");
                        }
                    } else {
                        // A null body is reported the same way as a parse error.
                        mView.checkFailure("检查失败");
                    }
                }
            }
        });
    }
}
