/*
 * Static helpers that send POST requests through AsyncHttpUtils and turn each outcome into one
 * call on a BaseCallback or CheckLoginCallback. Every public request method first throws on a null
 * callback, then reports a null context or a missing network connection through failure without
 * sending anything. For a 2xx reply, the "all data" variants pass the raw body on; the others
 * parse it as BaseProtocol<JsonElement> and report data (load methods) or msg (operation methods),
 * or else code and msg when the success flag is false. CheckLoginCallback variants also forward
 * onTgtInvalid, and the shared isDebug flag controls logging of each URL and body.
 */
package com.zalnolix.android.commons.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.common.http.AsyncHttpUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.android.commons.utils.NetWorkUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ZalnolixHttpUtils {

    /**
     * Failure message used when the context is null or the transport reports onFailure.
     */
    public static final String REQUEST_FAILURE = "数据请求出错, 请稍候再试...";

    /**
     * Failure message used when onSuccess arrives with a status outside 200 to 299.
     */
    public static final String RESPONSE_FAILURE = "数据返回出错, 请稍候再试...";

    /**
     * Failure message used when NetWorkUtils reports no connection, in which case the request is
     * never posted.
     */
    public static final String NETWORK_FAILURE = "未连接到网络, 请稍候再试...";

    /**
     * Failure message used when the body could not be parsed into a non-null BaseProtocol.
     */
    public static final String RESPONSE_GSON_FAILURE = "数据解析出错, 请稍候再试...";

    /**
     * Public, mutable and shared by every request; while true, each callback logs the URL and the
     * full response body under the tag "commons".
     */
    public static boolean isDebug = true;

    /**
     * Gson type token for the generic BaseProtocol<JsonElement>, so data stays an untyped JSON
     * tree that can later be serialised back to a string with toJson; one instance serves every
     * parse in this class.
     */
    private static Type protocolType = new TypeToken<BaseProtocol<JsonElement>>() {
    }.getType();

    /**
     * 返回状态是否为正常的连接
     */
    private static boolean isSuccessStatus(int statusCode) {
        // The lower bound is inclusive and the upper bound exclusive: 200 and 299 pass, while 199
        // and 300 fail.
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * 设置请求代理
     */
    public static void setUserAgent(String userAgent) {
        AsyncHttpUtils.setUserAgent(userAgent);
    }

    /**
     * 设置重连次數
     */
    public static void setRetryCount(int retryCount) {
        AsyncHttpUtils.setRetryCount(retryCount);
    }

    /**
     * Hands the raw response body to success, skipping protocol parsing, while still forwarding
     * onTgtInvalid.
     */
    public static void loadAllData(Context context, final String requestUrl, HashMap<String, String> params, CheckLoginCallback callback) {
        requestWithLoginCheck(context, requestUrl, params, callback, true);
    }


    /**
     * Raw-body variant for a BaseCallback, which has no token-invalid path.
     */
    public static void loadAllData(Context context, final String requestUrl, HashMap<String, String> params, final BaseCallback baseCallback) {
        request(context, requestUrl, params, baseCallback, true);
    }


    /**
     * Reports only the data part of the parsed protocol, serialised back to a JSON string.
     */
    public static void loadData(Context context, final String requestUrl, HashMap<String, String> params, CheckLoginCallback callback) {
        requestWithLoginCheck(context, requestUrl, params, callback, false);
    }


    /**
     * isAllData 为 true 时回调原始响应, 否则只回调解析后的 data 部分
     */
    private static void requestWithLoginCheck(Context context, final String requestUrl, HashMap<String, String> params, final CheckLoginCallback callback, final boolean isAllData) {
        // A null callback throws because there is nowhere to report to; the null-context and
        // offline cases call failure synchronously, before this method returns.
        if (callback == null) {
            throw new RuntimeException("add callback");
        } else if (context == null) {
            callback.failure(REQUEST_FAILURE);
        } else if (!NetWorkUtils.isConnected(context)) {
            callback.failure(NETWORK_FAILURE);
        } else {
            AsyncHttpUtils.post(context, requestUrl, params, new CheckLoginResponseListener() {

                @Override
                public void onTgtInvalid(String result) {
                    if (isDebug) Log.i("commons", "onTgtInvalid: " + requestUrl + "\n content ->" + result);
                    // Passes the listener's raw result straight to the callback, with no parsing
                    // or status check.
                    callback.tgtInvalid(result);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (isDebug) Log.i("commons", "onFailure: " + requestUrl + "\n content ->" + responseString);
                    callback.failure(REQUEST_FAILURE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (isDebug) Log.i("commons", "onSuccess: " + requestUrl + "\n content ->" + responseString);
                    // The status is checked again inside onSuccess, so a non-2xx reply delivered
                    // here becomes RESPONSE_FAILURE.
                    if (isSuccessStatus(statusCode)) {
                        if (isAllData) {
                            callback.success(responseString);
                        } else {
                            BaseProtocol baseProtocol = null;
                            // Parse exceptions are swallowed on purpose so malformed JSON falls
                            // through to the null check below; Gson also returns null for an empty
                            // body, which takes the same path.
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, protocolType);
                            } catch (Exception e) {
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success) {
                                    // data is cast to JsonElement, the type fixed by protocolType,
                                    // and re-serialised, so the callback receives a JSON string of
                                    // only the data field.
                                    callback.success(GsonUtils.getGson().toJson((JsonElement) baseProtocol.data));
                                } else {
                                    // A well-formed reply whose success flag is false goes to the
                                    // failure overload that carries the server's code and msg.
                                    callback.failure(baseProtocol.code, baseProtocol.msg);
                                }
                            } else {
                                callback.failure(RESPONSE_GSON_FAILURE);
                            }
                        }
                    } else {
                        callback.failure(RESPONSE_FAILURE);
                    }
                }
            });
        }
    }


    /**
     * Data-only variant for a BaseCallback; it shares the parse path of request.
     */
    public static void loadData(Context context, final String requestUrl, HashMap<String, String> map, final BaseCallback baseCallback) {
        request(context, requestUrl, map, baseCallback, false);
    }


    /**
     * isAllData 为 true 时回调原始响应, 否则只回调解析后的 data 部分
     */
    private static void request(Context context, final String requestUrl, HashMap<String, String> params, final BaseCallback callback, final boolean isAllData) {
        // Same guard order as requestWithLoginCheck: callback, then context, then connectivity.
        if (callback == null) {
            throw new RuntimeException("add callback");
        } else if (context == null) {
            callback.failure(REQUEST_FAILURE);
        } else if (!NetWorkUtils.isConnected(context)) {
            callback.failure(NETWORK_FAILURE);
        } else {
            // BaseResponseListener overrides only onFailure and onSuccess, so this path never
            // reaches a token-invalid branch.
            AsyncHttpUtils.post(context, requestUrl, params, new BaseResponseListener() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (isDebug) Log.i("commons", "onFailure: " + requestUrl + "\n content ->" + responseString);
                    callback.failure(REQUEST_FAILURE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (isDebug) Log.i("commons", "onSuccess: " + requestUrl + "\n content ->" + responseString);
                    if (isSuccessStatus(statusCode)) {
                        if (isAllData) {
                            callback.success(responseString);
                        } else {
                            BaseProtocol baseProtocol = null;
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, protocolType);
                            } catch (Exception e) {
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success) {
                                    callback.success(GsonUtils.getGson().toJson((JsonElement) baseProtocol.data));
                                } else {
                                    callback.failure(baseProtocol.code, baseProtocol.msg);
                                }
                            } else {
                                callback.failure(RESPONSE_GSON_FAILURE);
                            }
                        }
                    } else {
                        callback.failure(RESPONSE_FAILURE);
                    }
                }
            });
        }
    }


    /**
     * 进行提交
     */
    public static void operation(Context context, final String requestUrl, HashMap<String, String> params, final CheckLoginCallback callback) {
        if (callback == null) {
            throw new RuntimeException("add callback");
        } else if (context == null) {
            callback.failure(REQUEST_FAILURE);
        } else if (!NetWorkUtils.isConnected(context)) {
            callback.failure(NETWORK_FAILURE);
        } else {
            AsyncHttpUtils.post(context, requestUrl, params, new CheckLoginResponseListener() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (isDebug) Log.i("commons", "onFailure: " + requestUrl + "\n content ->" + responseString);
                    callback.failure(REQUEST_FAILURE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (isDebug) Log.i("commons", "onSuccess: " + requestUrl + "\n content ->" + responseString);
                    // A non-2xx status skips parsing entirely and reports RESPONSE_FAILURE.
                    if (isSuccessStatus(statusCode)) {
                        BaseProtocol baseProtocol = null;
                        try {
                            baseProtocol = GsonUtils.getGson().fromJson(responseString, protocolType);
                        } catch (Exception e) {
                        }
                        if (baseProtocol != null) {
                            if (baseProtocol.success) {
                                // The server's msg goes to success; the data field is ignored
                                // here.
                                callback.success(baseProtocol.msg);
                            } else {
                                callback.failure(baseProtocol.code, baseProtocol.msg);
                            }
                        } else {
                            callback.failure(RESPONSE_GSON_FAILURE);
                        }
                    } else {
                        callback.failure(RESPONSE_FAILURE);
                    }
                }

                @Override
                public void onTgtInvalid(String result) {
                    // This path forwards the result without logging it, whereas
                    // requestWithLoginCheck logs it while isDebug is set.
                    callback.tgtInvalid(result);
                }

            });
        }
    }

    /**
     * BaseCallback form of operation, with the same parse and msg-on-success rules but no
     * token-invalid handling.
     */
    public static void operation(Context context, final String requestUrl, HashMap<String, String> params, final BaseCallback callback) {
        if (callback == null) {
            throw new RuntimeException("add callback");
        } else if (context == null) {
            callback.failure(REQUEST_FAILURE);
        } else if (!NetWorkUtils.isConnected(context)) {
            callback.failure(NETWORK_FAILURE);
        } else {
            AsyncHttpUtils.post(context, requestUrl, params, new BaseResponseListener() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (isDebug) Log.i("commons", "onFailure: " + requestUrl + "\n content ->" + responseString);
                    callback.failure(REQUEST_FAILURE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (isDebug) Log.i("commons", "onSuccess: " + requestUrl + "\n content ->" + responseString);
                    if (isSuccessStatus(statusCode)) {
                        BaseProtocol baseProtocol = null;
                        try {
                            baseProtocol = GsonUtils.getGson().fromJson(responseString, protocolType);
                        } catch (Exception e) {
                        }
                        if (baseProtocol != null) {
                            if (baseProtocol.success) {
                                callback.success(baseProtocol.msg);
                            } else {
                                callback.failure(baseProtocol.code, baseProtocol.msg);
                            }
                        } else {
                            callback.failure(RESPONSE_GSON_FAILURE);
                        }
                    } else {
                        callback.failure(RESPONSE_FAILURE);
                    }
                }
            });
        }
    }


    /**
     * 取消当前界面的网络请求
     */
    public static void cancelRequests(Context context) {
        // A null context is ignored; otherwise cancellation is delegated to AsyncHttpUtils for
        // that context.
        if (context != null) {
            AsyncHttpUtils.cancelRequests(context);
        }
    }
}
