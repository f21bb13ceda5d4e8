/*
 * Offers the same request calls as AsyncHttpUtils and forwards each unchanged, so requests here
 * share its one client, retry limit, user agent and cancellation by context.
 */
package com.zalnolix.common.http;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;

public class ZalnolixHttpClient {
    public static void setUserAgent(String userAgent){
        AsyncHttpUtils.setUserAgent(userAgent);
    }
    public static void  setRetryCount(int retryCount){
        AsyncHttpUtils.setRetryCount(retryCount);
    }
    public static void get(Context context, String url, ResponseHandlerInterface responresHandler) {
        get(context, url, null, responresHandler);
    }

    public static void get(Context context, String url, HashMap<String, String> params, ResponseHandlerInterface responresHandler) {
        AsyncHttpUtils.get(context,url,params,responresHandler);
    }

    /**
     * The handler's static type is ResponseHandlerInterface, so this resolves to the unsigned
     * post, not the CheckLoginResponseListener overload.
     */
    public static void post(Context context, String url, HashMap<String, String> params, ResponseHandlerInterface responseHandler) {
        AsyncHttpUtils.post(context,url,params,responseHandler);
    }
    private static boolean checkRequest(Context context) {
        return true;
    }
    public static void post(Context context,String requestUrl,String st,HashMap<String, String> params, BaseHttpResponseHandler responseHandler) {
        // Starting at 1, as AsyncHttpUtils does, gives the same attempt count through either
        // entry.
        post(context,requestUrl,st,params,1,responseHandler);
    }

    public static void post(final Context context, final String requestUrl, final String st, final HashMap<String, String> params, final int retryCount,final BaseHttpResponseHandler responseHandler) {
        AsyncHttpUtils.post(context,requestUrl,st,params,retryCount,responseHandler);
    }
    public static void cancelRequests(Context context) {
        if (context != null)
            AsyncHttpUtils.cancelRequests(context);
    }






}
