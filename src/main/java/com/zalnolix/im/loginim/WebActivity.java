/*
 * Shows a web page in a WebView, either loading the given URL directly or first exchanging the
 * value stored under basic_tgt for a ticket that is appended as a "ticket" query parameter.
 * startActivity packs the title, URL and two flags into the intent; onCreate reads them through
 * parseIntent before findViewId, so the share icon's visibility reflects the flag. A private
 * WebViewClient tracks whether a page is loading, and a WebChromeClient drives the progress bar
 * and shows page alerts as native dialogs. The back key steps through WebView history before
 * finishing, and onActivityResult passes share authorization results to the share library's SSO
 * handler.
 */
package com.zalnolix.im.loginim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.sso.UMSsoHandler;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.util.ShareUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class WebActivity extends TActionActivity implements View.OnClickListener {

    /**
     * 刷新
     */
    private static final int REFRESH_CODE = 0x3;
    /**
     * 标题
     */
    private String title = "";
    /**
     * 请求的url
     */
    private String postUrl = "";
    private WebView mWebView;
    private TextView _TitleTextView;
    private ProgressBar progressbar;

    /**
     * 是否直接加载url（不获取ticket）
     */
    private boolean addHeader = false;
    /**
     * 是否需要显示分享
     */
    private boolean showShareImg = false;
    private ImageView ivShare;

    /**
     * The extra keys must match those read in parseIntent; passing addheader as true skips the
     * ticket exchange and loads posturl as is, while addShare shows the share icon and initializes
     * the share configuration.
     */
    public static void startActivity(Context context, String title, String posturl, boolean addheader, boolean addShare) {
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("posturl", posturl);
        intent.putExtra("addheader", addheader);
        intent.putExtra("add_share", addShare);
        context.startActivity(intent);
    }

    /**
     * True between onPageStarted and onPageFinished of the current page.
     */
    private boolean isLoading = false;

    @Override
    protected void findViewId() {
        super.findViewId();

        // 分享
        ivShare = (ImageView) findViewById(R.id.iv_share_bottom);
        ivShare.setOnClickListener(this);
        // Relies on showShareImg having been read already, which is why onCreate calls parseIntent
        // before this method.
        ivShare.setVisibility(showShareImg ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        parseIntent();
        findViewId();

        // 初始化分享
        if (showShareImg) {
            ShareUtils.initConfig(this);
        }

        _TitleTextView = (TextView) findViewById(R.id.top_title_textview);
        // getStringExtra can return null; TextUtils.isEmpty covers that case and leaves the
        // layout's own title in place.
        if (_TitleTextView != null && !TextUtils.isEmpty(title)) {
            _TitleTextView.setText(title);
        }
        TextView backTextView = (TextView) findViewById(R.id.top_left_textivew);
        if (backTextView != null) {
            backTextView.setText(getString(R.string.iconfont_back));
            backTextView.setVisibility(View.VISIBLE);
            backTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // webView
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new ForgetPasswordWebViewClient());
        mWebView.setWebChromeClient(new ForgetPasswordWebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is required for onJsAlert in the chrome client to fire at all; overview mode
        // with narrow columns fits the page to the screen width and reflows text columns.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 进度条
        progressbar = (ProgressBar) findViewById(R.id.progressBar);

        // 加载的url
        if (addHeader) {
            // Any exception during the direct load is swallowed, leaving the WebView blank.
            try {
                if (mWebView != null) {
                    TLog.log("直接加载的地址" + postUrl);
                    mWebView.loadUrl(postUrl);
                    mWebView.clearHistory();
                }
            } catch (Exception e) {
            }
        } else {
            loadUrl();
        }
    }

    private void parseIntent() {
        // Missing extras give false for both flags and null for the strings, replacing the
        // empty-string defaults.
        if (getIntent() != null) {
            showShareImg = getIntent().getBooleanExtra("add_share", false);
            title = getIntent().getStringExtra("title");
            postUrl = getIntent().getStringExtra("posturl");
            addHeader = getIntent().getBooleanExtra("addheader", false);
        }

    }

    /**
     * Appends the stored value to the ticket endpoint with File.separator, which is "/" on
     * Android, and posts the target page as "service"; on 200 the response body is used verbatim
     * as the ticket, so "/page?a=1" with body "T1" becomes "/page?a=1&ticket=T1" and "/page"
     * becomes "/page?ticket=T1".
     */
    private void loadUrl() {
        // When nothing is stored, the empty default leaves the request URL ending in the
        // separator.
        String tgt = PreferenceUtils.getPrefString(WebActivity.this, "basic_tgt", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("service", postUrl);
        String ticketUrl = "https://passport.sample.example/m1/tickets";
        String requestUrl = ticketUrl + File.separator + tgt;
        // 不在日志中输出tgt
        TLog.log("请求地址url---" + ticketUrl);
        ZalnolixHttpClient.post(this, requestUrl, params, new ZalnolixHttpResponse() {
            @Override
            public void onTgtInvalid(String response) {
                // An expired tgt is announced on the "com.zalnolix.activity.tgt" tag to any
                // subscriber. No page is loaded in that case.
                EventBus.getDefault().post("", "com.zalnolix.activity.tgt");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a toast is shown; the page stays unloaded until the activity is opened
                // again.
                Toast.makeText(WebActivity.this, "数据加载失败, 请稍候再试...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any other success status loads nothing.
                if (statusCode == 200) {
                    //响应成功
                    String tempUrl;
                    // 拼接st到url后
                    if (postUrl.contains("?")) {
                        tempUrl = postUrl + "&ticket=" + responseString;
                    } else {
                        tempUrl = postUrl + "?ticket=" + responseString;
                    }
                    TLog.log("webview加载的地址是：" + tempUrl);
                    mWebView.loadUrl(tempUrl);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping before destroying ends any in-flight load; exceptions during teardown are
        // ignored.
        try {
            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.destroy();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Returns true to consume the back key whether it navigates back or finishes; all other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }

        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_bottom:
                // Shares a fixed link, text and image regardless of which page is showing.
                ShareUtils.submitOpenshare(this, "http://im.sample.example/share.jsp", "漫漫回家路，没有U聊怎么行？", "也许是全国最便宜的手机充值来了！下载U聊，注册即享！低价话费充值，尽在U聊~", R.drawable.share_img);
                break;
            default:
                break;
        }
    }

    /*
    处理第三方分享授权的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is looked up by request code; results with no matching handler get only the
        // superclass handling.
        UMSsoHandler ssoHandler = ShareUtils.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * 忘记密码的WebViewClient
     */
    private class ForgetPasswordWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isLoading = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default lets the WebView follow every link itself instead of handing
            // it to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


    /**
     * WebView的WebChromeClient（加载进度指示）
     */
    private class ForgetPasswordWebChromeClient extends WebChromeClient {

        /**
         * The most recent alert dialog, kept so onCloseWindow can dismiss it.
         */
        private AlertDialog alertDialog;

        @Override

        public void onReceivedTitle(WebView view, String showTitle) {
            super.onReceivedTitle(view, showTitle);

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressbar != null) {

                // At 100 the bar is hidden; any lower value shows it and sets its progress to that
                // value.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Returning true marks the alert as handled, so the WebView shows no dialog of its own;
         * because this dialog cannot be cancelled, the page's script resumes only when OK calls
         * confirm.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });

            builder.setCancelable(false);

            alertDialog = builder.create();
            alertDialog.show();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

            // Dismisses an open alert when the page closes its window, so the dialog does not
            // outlive it.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }


}
