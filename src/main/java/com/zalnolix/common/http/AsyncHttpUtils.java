/*
 * Sends GET and POST requests through one shared, statically configured AsyncHttpClient, and adds
 * a signed POST that carries an ST in its headers. A signed POST is retried on transport failure
 * up to a shared limit. On a 200 reply whose JSON has success false and code 025 or 023, it uses
 * the TGT to fetch a new ST, hands it to the handler's setST and sends the request again. The
 * commons overload keeps its ST in a static field that all such calls share.
 */
package com.zalnolix.common.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnolix.R;
import com.zalnolix.android.commons.constants.DataConstant;
import com.zalnolix.android.commons.constants.HttpURLConstant;
import com.zalnolix.android.commons.http.CheckLoginResponseListener;
import com.zalnolix.android.commons.utils.GenerateSignDemo;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpUtils {

    private static final String HTTP_ACCEPT = "text/html;charset=UTF-8,application/json";
    private static final String HTTP_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    private static final String HTTP_CONNECTION = "close";
    private static final int HTTP_REQUEST_TIMEOUT = 20 * 1000;
    private static final int HTTP_MAX_CONNECTIONS = 30;
    /**
     * Limit for the attempt counter of signed posts, which starts at 1, so with the default of 4 a
     * request is sent at most 4 times before onFailure reaches the caller.
     */
    private static int defaultRetryCount = 4;

    /**
     * The arguments are the library's fixNoHttpResponseException flag and the HTTP and HTTPS
     * ports; every method shares this one instance, so its settings and default headers apply to
     * all requests, GETs included.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false,80,443);
    static {
        // All three timeouts are 20000 ms, set once before any request can be sent.
        asyncHttpClient.setTimeout(HTTP_REQUEST_TIMEOUT);
        asyncHttpClient.setResponseTimeout(HTTP_REQUEST_TIMEOUT);
        asyncHttpClient.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
        asyncHttpClient.setMaxConnections(HTTP_MAX_CONNECTIONS);
        asyncHttpClient.addHeader("Accept", HTTP_ACCEPT);
        asyncHttpClient.addHeader("Content-Type", HTTP_CONTENT_TYPE);
        asyncHttpClient.addHeader("Connection", HTTP_CONNECTION);
        // Uses the build fingerprint when the http.agent system property is unset; setUserAgent
        // replaces it for later requests.
        asyncHttpClient.setUserAgent(System.getProperty("http.agent", Build.FINGERPRINT));
    }

    public static void  setUserAgent(String userAgent){
        asyncHttpClient.setUserAgent(userAgent);
    }
    /**
     * Values above 5 become 4, so 6 gives 4 attempts while 5 gives 5; with 1 or less the first
     * failure goes straight to onFailure. Failure callbacks read the value when they run, so
     * requests already in flight see the change.
     */
    public static void setRetryCount(int retryCount){
        defaultRetryCount = retryCount;
        if(defaultRetryCount>5){
            defaultRetryCount = 4;
        }
    }
    public static void get(Context context, String url, ResponseHandlerInterface responresHandler) {
        get(context, url, null, responresHandler);
    }

    public static void get(Context context, String url, HashMap<String, String> params, ResponseHandlerInterface responresHandler) {
        RequestParams finalParams = params != null ? new RequestParams(params):null;
        asyncHttpClient.get(context, url,finalParams, responresHandler);
    }

    public static void post(Context context, String url, HashMap<String, String> params, ResponseHandlerInterface responseHandler) {
        RequestParams finalParams = params != null ? new RequestParams(params):null;
        asyncHttpClient.post(context, url, finalParams,responseHandler);
    }

    /**
     * ST of the commons requests; renewed from the local TGT when the server answers 025/023.
     */
    private static String commonsST = DataConstant.DEFAULT_ST;

    /**
     * The next commons post sends the default ST again.
     */
    public static void clearST() {
        commonsST = DataConstant.DEFAULT_ST;
    }

    /**
     * Signed post with the commons ST and TGT; an invalid TGT reaches listener.onTgtInvalid.
     */
    public static void post(Context context, String url, HashMap<String, String> params, final CheckLoginResponseListener listener) {
        // commonsST is read when this call is made, and a renewed ST is written back to it, so
        // renewal changes the ST of later calls while the resend uses the new ST directly.
        post(context, url, commonsST, params, new BaseHttpResponseHandler() {
            @Override
            public String getTGT(Context context) {
                return DataConstant.getLocalTGT(context);
            }

            @Override
            public String getStUrl(Context context) {
                // A tickets base T and TGT G give T/G; the caller checks for an empty TGT before
                // this is used.
                return HttpURLConstant.baseHttpURL.getTickets() + "/" + getTGT(context);
            }

            @Override
            public void setST(Context context, String st) {
                commonsST = st;
            }

            @Override
            public void onTgtInvalid(String result) {
                listener.onTgtInvalid(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listener.onSuccess(statusCode, headers, responseString);
            }
        });
    }

    /**
     * The ST renewal path re-enters here too, so a resent request starts a fresh set of attempts.
     */
    public static void post(Context context,String requestUrl,String st,HashMap<String, String> params, BaseHttpResponseHandler responseHandler) {
        post(context,requestUrl,st,params,1,responseHandler);
    }

    public static void post(final Context context, final String requestUrl, final String st, final HashMap<String, String> params, final int retryCount,final BaseHttpResponseHandler responseHandler) {
        // A null map is signed as an empty one, and both null and empty maps send no body
        // parameters.
        Header[] headers = getPostHeaders(st,requestUrl, params!=null ? params:new HashMap<String, String>());
        RequestParams finalParams = (params!=null && params.size()>0) ? new RequestParams(params):null;

        asyncHttpClient.post(context, requestUrl,headers,finalParams,null,new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failure, whatever its status code, is retried with the counter raised by one
                // and newly signed headers with a fresh time; once the counter reaches
                // defaultRetryCount the handler gets the failure.
                if(retryCount<defaultRetryCount){
                    post(context,requestUrl,st,params,retryCount+1,responseHandler);
                }else{
                    responseHandler.onFailure(statusCode,headers,responseString,throwable);
                }
            }

            @SuppressWarnings("unused")
            @Override
            public void onSuccess( int statusCode, Header[] headers, String responseString) {
                // Only 200 replies are checked for ST problems; other success codes pass straight
                // through.
                if (statusCode == 200) { //正常处理，对于ST失效的问题进行处理
                    boolean networkSuccess = false;
                    String code = "";
                    // A body that is not JSON leaves success false and code empty, so it reaches
                    // onSuccess rather than ST renewal.
                    try {
                        JSONObject resultJson = new JSONObject(responseString);
                        if(resultJson != null){
                            if(resultJson.has("success")){
                                networkSuccess = resultJson.getBoolean("success");
                            }
                            if(resultJson.has("code")){
                                code = resultJson.getString("code");
                            }
                        }
                    } catch (JSONException e) {
                    }
                    if(!networkSuccess){ //判断是不是ST失效，如果是则进行下一步处理
                        // Renewal needs a non-null context, a false or missing success flag and
                        // code 025 or 023 in any letter case; other failed results go to
                        // onSuccess.
                        if(context != null && !TextUtils.isEmpty(code) && (code.equalsIgnoreCase("025")|| code.equalsIgnoreCase("023"))){
                            String tgt = responseHandler.getTGT(context);
                            // An empty TGT can't be exchanged, so the caller gets the localized
                            // invalid-TGT text and nothing is resent.
                            if(TextUtils.isEmpty(tgt)){//TGT为空，回调TGT失效
                                responseHandler.onTgtInvalid(context.getString(R.string.zalnolix_hint_tgtinvalid));
                                return;
                            }else{//ST失效
                                String requestStUrl = responseHandler.getStUrl(context);
                                RequestParams stRequestParams = new RequestParams();
                                // The service named is the original URL, the same value as the
                                // cas-client-service header.
                                stRequestParams.put("service", requestUrl);

                                // Unsigned and not retried; a transport failure here is reported
                                // as an invalid TGT.
                                asyncHttpClient.post(context, requestStUrl,stRequestParams, new TextHttpResponseHandler(){

                                    @Override
                                    public void onFailure( int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        if(context != null){
                                            responseHandler.onTgtInvalid(context.getString(R.string.zalnolix_hint_tgtinvalid));
                                        }
                                    }

                                    @SuppressWarnings("unused")
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        if(context != null){
                                            // The whole 200 body becomes the new ST, stored
                                            // through setST and sent with the resend.
                                            if(statusCode == 200){
                                                //重置ST 并重新发送请求
                                                responseHandler.setST(context, responseString);
                                                post(context, requestUrl, responseString, params, responseHandler);
                                            }else{
                                                responseHandler.onTgtInvalid(context.getString(R.string.zalnolix_hint_tgtinvalid));
                                            }
                                        }
                                    }

                                });
                            }
                        }else{
                            responseHandler.onSuccess(statusCode, headers, responseString);
                        }

                    }else{
                        responseHandler.onSuccess(statusCode, headers, responseString);
                    }
                }else{
                    responseHandler.onSuccess(statusCode, headers, responseString);
                }
            }

        });
    }
    public static void cancelRequests(Context context) {
        if (context != null)
            asyncHttpClient.cancelRequests(context, true);
    }
    /**
     * The signing call and cas-client-time get the same millisecond time; the service header holds
     * the request URL.
     */
    public static Header[] getPostHeaders(String st,String service,HashMap<String, String> hashMap) {
        long time = System.currentTimeMillis();
        String sign = GenerateSignDemo.generateCommonSign(time, hashMap);
        Header[] headers = {
                new BasicHeader("cas-client-sign",sign),
                new BasicHeader("cas-client-time",String.valueOf(time)),
                new BasicHeader("cas-client-service",service),
                new BasicHeader("cas-client-st",st),
        };
        return headers;
    }





}
