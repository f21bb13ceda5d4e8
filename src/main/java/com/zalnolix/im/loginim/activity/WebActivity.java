/*
 * Shows a web page inside the app and lets the user share it or hand it off elsewhere. Launch
 * extras, or a serialized WebIntent that overrides them, decide the title, the URL, the share
 * buttons and whether the URL is loaded as is or only after a login ticket is fetched for it. A
 * custom WebViewClient sends links to game launching, the external browser, other apps or a
 * timestamped reload. The share popup then forwards a chat message, copies or opens the link, or
 * shares through the share SDK. Two background tasks fetch and parse the page's HTML to build that
 * message or share card.
 */
package com.zalnolix.im.loginim.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zalnolix.android.commons.constants.DataConstant;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.SharePopWindow;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.ui.dialog.ShareEditDialog;
import com.zalnolix.im.common.util.file.FileUtil;
import com.zalnolix.im.entity.GameParseProtocol;
import com.zalnolix.im.entity.WebIntent;
import com.zalnolix.im.session.activity.MsgTransmitActivity;
import com.zalnolix.im.session.extension.UrlParseAttachment;
import com.zalnolix.im.session.util.MsgUtils;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.DownloadNewVersion;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.HtmlUtils;
import com.zalnolix.im.util.IntentUtils;
import com.zalnolix.im.util.ShareHelperUtil;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends BaseActivity, which supplies the top bar (topCenterText, setHintText, setRightImage),
 * findId, loadingProgress and showLoginOther used here; this class handles its own share buttons
 * and back key.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Base of the ticket request; loadTicketedUrl adds the stored login token as a further path
     * segment.
     */
    private static final String TICKETS_URL = "https://passport.company.example/m1/tickets";

    /**
     * Page title from the launch extras; it stays null when started through the WebIntent overload
     * with no title set, which lets onReceivedTitle fill the top bar from the page.
     */
    private String title = "";
    private String postUrl = "";
    /**
     * True loads postUrl unchanged; false first exchanges the stored login token for a ticket and
     * appends it to postUrl.
     */
    private boolean directLoadUrl = false;
    private boolean addShare = false;
    private ProgressBar progressBar;
    private String hintText;
    /**
     * When present, every value it carries replaces the plain extras, and its shareType (1, 2 or 4
     * are used here) picks the share button, the hint text and how sharing to chat works.
     */
    private WebIntent webIntent;
    private ShareEditDialog shareEditDialog;
    private ImageView shareButton;
    private ImageView shareBottomButton;
    /**
     * Kept so onBackPressed, onDestroy and the share callback can dismiss the popup that is
     * currently open.
     */
    private SharePopWindow sharePopWindow;

    /**
     * Passes the whole WebIntent as one serializable extra; NEW_TASK is added only when the caller
     * asks, since starting an activity from a non-activity context needs it.
     */
    public static void startActivity(Context context, WebIntent webIntent) {
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        if (webIntent.isNewTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("web_intent", webIntent);
        context.startActivity(intent);
    }

    /**
     * Extras use the keys readIntentExtras reads back, so the two must change together; the
     * "addheader" key carries directLoadUrl and "from" carries the hint text.
     */
    public static void startActivity(Context context, String title, String postUrl, boolean directLoadUrl,boolean  addShare,String hintText) {
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("posturl", postUrl);
        intent.putExtra("addheader", directLoadUrl);
        intent.putExtra("add_share",addShare);
        intent.putExtra("from",hintText);
        context.startActivity(intent);
    }

    /**
     * Parses the platform's string SDK level and returns 0 if it is not numeric, which onCreate
     * then treats as below 18.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);

        // Runs before any view setup, because the title, share flags and URL below all come from
        // these fields.
        readIntentExtras();

        setTitle(title);
        // The bottom button must exist before the shareType check below, which hides it when the
        // top share button is shown instead.
        initShareBottomButton();

        if (webIntent != null) {
            if (webIntent.shareType == 4) {
                setHintText("发现");
            }
        }

        // For shareTypes 1, 2 and 4 the top share button replaces the bottom one, whatever
        // addShare said.
        if (webIntent != null && (webIntent.shareType == 1 || webIntent.shareType == 2 || webIntent.shareType == 4)) {
            shareButton = (ImageView) findId(R.id.iv_share);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(this);
            shareBottomButton.setVisibility(View.GONE);
        }
        LogUtils.d("传递到webactivity中的hint text是----" + hintText);
        // Runs after the shareType 4 hint, so a non-null hint from the extras replaces it.
        if (hintText != null)
            setHintText(hintText);

        //保证x5环境初始化
        if (!QbSdk.isTbsCoreInited())
            QbSdk.preInit(this);

        // The X5 core is started before the WebView is looked up so the view can use it.
        webView = (WebView) findId(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);


        int apiVersion = getSDKVersionNumber();
        // On API levels below 18, removes the JavaScript interface registered under that name so
        // page script cannot call it.
        if (apiVersion < 18) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        WebSettings webSettings = webView.getSettings();
        configureWebView(webSettings);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A failing direct load is reported through CrashUtils instead of ending the activity; the
        // ticket path reports its failures in the request callback.
        if (directLoadUrl) {
            try {
                LogUtils.d("直接加载的地址" + postUrl);
                webView.loadUrl(postUrl);
            } catch (Exception e) {
                CrashUtils.crash(e, "加载地址异常！");
            }
        } else {
            loadTicketedUrl();
        }
    }

    /**
     * Installs the custom clients and page layout and zoom settings; zoom is enabled with the
     * on-screen controls hidden, so zooming is by gesture only.
     */
    private void configureWebView(WebSettings webSettings) {
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);         // 支持缩放
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件
        webSettings.setUseWideViewPort(true);  //自适应屏幕
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // createInstance has to precede getInstance, so the cookie store exists before the first
        // sync.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    private void initShareBottomButton() {
        shareBottomButton = (ImageView) findId(R.id.iv_share_bottom);
        shareBottomButton.setOnClickListener(this);
        // addShare shows the bottom share button at start; onCreate may hide it again based on
        // shareType.
        shareBottomButton.setVisibility(addShare ? View.VISIBLE : View.GONE);
    }

    /**
     * With no intent every field keeps its initial value; otherwise the plain extras are read
     * first and then all five are overwritten when a WebIntent is present, even by its null or
     * false values.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            addShare = intent.getBooleanExtra("add_share", false);
            title = intent.getStringExtra("title");
            postUrl = intent.getStringExtra("posturl");
            directLoadUrl = intent.getBooleanExtra("addheader", false);
            hintText = intent.getStringExtra("from");
            webIntent = (WebIntent) intent.getSerializableExtra("web_intent");
            if (webIntent != null) {
                title = webIntent.title;
                postUrl = webIntent.postUrl;
                directLoadUrl = webIntent.directLoadUrl;
                addShare = webIntent.addShare;
                hintText = webIntent.hintText;
            }
        }
    }


    /**
     * Logs page events and decides, for each link the page opens, whether it is handled by the app
     * or reloaded in this WebView.
     */
    private class ViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.d("接收到错误的网页加载消息" + errorCode + "---" + description + "---" + failingUrl);
        }

        @Override
        public void onLoadResource(WebView webView, String resourceUrl) {
            super.onLoadResource(webView, resourceUrl);
            LogUtils.d("======" + resourceUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.d("页面开始的网址---" + url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.d("页面加载完成的网址---" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any non-empty URL returns true, so the app handles it itself; only an empty URL
            // falls back to the default behaviour.
            boolean result = true;
            if (!TextUtils.isEmpty(url)) {
                LogUtils.d("shouldOverrideUrlLoading---" + url);
                // Game links are checked first, so they never reach the apk or scheme rules below.
                if (url.startsWith("zalnolix.game.open://")) {
                    handleGameProtocol(url);
                } else {
                    // An .apk link is opened in the external browser and this screen is closed.
                    if (url.endsWith(".apk")) {
                        ToolUtils.toast("正在打开外部浏览器下载文件！");
                        ToolUtils.startBrowser(WebActivity.this, url);
                        finish();
                    } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            LogUtils.d("无法打开该链接---" + url);
                        }
                    } else {
                        // A time parameter makes each request URL unique; for example "page?a=1"
                        // becomes "page?a=1&time=" plus the current milliseconds, while "page"
                        // gets "?time=" instead.
                        String loadUrl = "";
                        if (url.contains("?")) {
                            loadUrl = url + "&time=" + System.currentTimeMillis();
                        } else {
                            loadUrl = url + "?time=" + System.currentTimeMillis();
                        }
                        view.loadUrl(loadUrl);
                        LogUtils.d("webview loaded url success");
                    }
                }
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }


    /**
     * Posts postUrl as the "service" parameter to the ticket endpoint, addressed by the locally
     * stored login token; the result decides between the login prompt, a toast and loading the
     * ticketed page.
     */
    private void loadTicketedUrl() {
        String tgt = DataConstant.getLocalTGT(NimUIKit.getContext());
        String url = "";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("service", postUrl);
        // File.separator joins the token as one more path segment, so a token of "T1" gives the
        // tickets URL followed by "/T1".
        url = TICKETS_URL + File.separator + tgt;
        LogUtils.d("请求地址url---" + TICKETS_URL);
        AppNetUtils.postAll(this, url, paramsMap, new UchatCallBack() {
            @Override
            public void tgtInvalid(String result) {
                // An expired or invalid token sends the user to the login prompt and nothing is
                // loaded.
                showLoginOther(result);
            }

            @Override
            public void failure(String code, String msg) {
                Toast.makeText(WebActivity.this, "数据加载失败, 请稍候再试...", Toast.LENGTH_SHORT).show();
            }

            // result is the ticket itself; with postUrl "page?a=1" and ticket "ST" this loads
            // "page?a=1&ticket=ST", and without a "?" the ticket becomes the first parameter.
            @Override
            public void success(String result) {
                String url = "";
                if (postUrl.contains("?")) {
                    url = postUrl + "&ticket=" + result;
                } else
                    url = postUrl + "?ticket=" + result;
                LogUtils.d("WebView：" + postUrl);
                webView.loadUrl(url);
            }
        });
    }

    private static final int MAX_RETRY = 3;


    /**
     * Open dialogs and the popup are dismissed before the window goes away, and loading stops
     * before the WebView is destroyed; a failure there is reported and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        if (shareEditDialog != null && shareEditDialog.isShowing())
            shareEditDialog.dismiss();
        if (sharePopWindow != null && sharePopWindow.isShowing()) {
            sharePopWindow.dismiss();
        }
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
            }
        } catch (Exception e) {
            CrashUtils.crash(e, "销毁WebView异常！");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and leaves the activity only when there is no earlier
        // page, going through onBackPressed so an open share popup closes first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Updates the title bar, the progress bar and page alerts from WebView callbacks.
     */
    private class ChromeClient extends WebChromeClient {

        /**
         * The last alert shown, kept so onCloseWindow can dismiss it.
         */
        private AlertDialog alertDialog;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.d("页面内的头部地址是----" + title);
            //相当于设置网页分享的title
            if (WebActivity.this.title == null && !TextUtils.isEmpty(title)) {
                // The page title is shown only when no title came with the launch.
                topCenterText.setText(title);
            }
            if (webIntent != null) {
                // shareTypes 1 and 2 always show the page's own title, even replacing a title
                // given at launch.
                switch (webIntent.shareType) {
                    case 1:
                    case 2:
                        topCenterText.setText(title);
                        break;
                }
            }
            //对界面做特殊处理
            if (title != null) {
                //检测分享按钮
                if (title.equals("宝石迷阵")) {
                    // For one page title, a top share icon is added when the bottom share button
                    // is visible.
                    if (shareBottomButton.getVisibility() == View.VISIBLE)
                        setRightImage(R.drawable.share_img_top, WebActivity.this);
                }
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            LogUtils.d("bitmap;;;;" + icon.toString());
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
            LogUtils.d("bitmap--------" + url);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // The bar is hidden at 100 and shown with the current value for anything lower, so
                // each new load shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
            // a dialog needs an activity window token
            AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
            // Returning true means the page's alert is handled here; the page waits until
            // confirm() is called from the OK button, and setCancelable(false) keeps the dialog
            // from closing any other way.
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    jsResult.confirm();
                }
            });
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
            return true;
        }

        @Override
        public void onCloseWindow(WebView webView) {
            super.onCloseWindow(webView);
            // Closes an alert left open when the page closes its window.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        }
    }

    private void showFavicon() {
        LogUtils.d(webView.getTitle());
        shareBottomButton.setVisibility(View.VISIBLE);
        shareBottomButton.setImageBitmap(webView.getFavicon());
    }

    @Override
    public void onClick(View v) {
        // Each button fills the popup with its own share text, link and icon; the same popup
        // callback then does the sharing.
        switch (v.getId()) {
            case R.id.iv_share_bottom:
                showSharePopup(new SharePopWindow.ShareItem
                        ("U聊让你药不停，话不停！", "这么便宜的手机充值，妈妈再也不用担心我的话费！低价话费充值，唯有U聊~", "http://im.company.example/share", R.drawable.share_img));
                break;
            case R.id.top_left_textivew:
                finish();
                break;

            case R.id.iv_share:
                // Two titles get fixed share content; the break inside each branch keeps them from
                // also reaching the empty item below.
                if (title != null) {
                    if (title.equals("游戏")) {
                        showSharePopup(new SharePopWindow.ShareItem
                                ("有糖游戏劲爆来袭，随时随地让你玩High", "霸屏即送大量现金奖，周周有豪礼，天天乐不停!", "http://game.company.example", R.drawable.game_icon));
                        break;
                    } else if (title.equals("价格说明")) {
                        showSharePopup(new SharePopWindow.ShareItem
                                ("U聊让你药不停，话不停！", "这么便宜的手机充值，妈妈再也不用担心我的话费！低价话费充值，唯有U聊~", "http://im.company.example/share", R.drawable.share_img));
                        break;
                    }
                }
                // Any other title opens the popup with an empty item, so the share callback works
                // from the current page rather than this item.
                showSharePopup(new SharePopWindow.ShareItem("", "", "", ""));
                break;
        }
    }

    /**
     * A new popup is made for each click and stored, replacing the reference to any earlier one.
     */
    private void showSharePopup(SharePopWindow.ShareItem shareItem) {
        sharePopWindow = new SharePopWindow(this, shareItem, shareOperate);
        sharePopWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Called when the user picks a platform in the popup; it branches on the platform's display
     * name, and the popup is dismissed afterwards in every case.
     */
    SharePopWindow.ShareOperate shareOperate = new SharePopWindow.ShareOperate() {
        @Override
        public void sharePlatform(SharePopWindow.SharePlatform sharePlatform, SharePopWindow.ShareItem shareItem) {
            LogUtils.d(shareItem.toString() + shareItem.toString());
            if (sharePlatform != null) {
                // Sharing into chat: shareType 1 forwards the WebIntent's own message only while
                // the WebView is still on its first page, shareType 4 sends the popup's item, and
                // anything else parses the current page in the background.
                if (sharePlatform.namePlatform.equals("U聊")) {
                    if (webIntent != null) {
                        if (webIntent.shareType == 1 && !webView.canGoBack()) {
                            MsgUtils.addMsgShareFlag(webIntent.mIMMessage);
                            MsgTransmitActivity.start(WebActivity.this, webIntent.mIMMessage);
                        } else if (webIntent.shareType == 4) {
                            //使用分享的信息
                            shareAsChatMessage(shareItem);
                        } else {//使用动态解析
                            new UrlParseAsyncTask(webView.getUrl()).execute();
                        }
                    } else
                        //使用分享的信息
                        shareAsChatMessage(shareItem);
                } else if (sharePlatform.namePlatform.equals("浏览器打开")) {
                    // The next two choices use the URL the WebView is on now, not the one it was
                    // launched with.
                    IntentUtils.startBrowser(WebActivity.this, webView.getUrl());
                } else if (sharePlatform.namePlatform.equals("复制链接")) {
                    ToolUtils.copyDataToClip(WebActivity.this, webView.getUrl());
                } else if (title != null && title.equals("游戏")) {
                    share(sharePlatform, shareItem);
                } else if (title != null && title.equals("价格说明")) {
                    share(sharePlatform, shareItem);
                } else {
                    // The chosen platform is stored in the static field first, because
                    // ShareUrlParseAsyncTask reads it only when its parse finishes.
                    sSHARE_media = sharePlatform.mSHARE_media;
                    new ShareUrlParseAsyncTask(webView.getUrl()).execute();
                }
            }
            if (sharePopWindow != null && sharePopWindow.isShowing())
                sharePopWindow.dismiss();
        }

        @Override
        public void windowDismiss() {
            LogUtils.d("window dismiss----");
        }
    };

    /**
     * Wraps the popup item in a link attachment for a one-to-one custom message and opens the
     * forward screen with it.
     */
    private void shareAsChatMessage(SharePopWindow.ShareItem shareItem) {
        UrlParseAttachment urlParseAttachment = new UrlParseAttachment();
        urlParseAttachment.title = shareItem.title;
        urlParseAttachment.webUrl = shareItem.url;
        // The attachment's image field holds the drawable resource id as a string, not a web
        // address.
        urlParseAttachment.imgURL = String.valueOf(shareItem.imgId);
        urlParseAttachment.description = shareItem.content;
        IMMessage imMessage = MessageBuilder.createCustomMessage(NimUIKit.getAccount(), SessionTypeEnum.P2P, urlParseAttachment);
        // The local extension map may be null on a new message, so one is created before the share
        // flag is added.
        Map<String, Object> localExtension = imMessage.getLocalExtension();
        if (localExtension == null)
            localExtension = new HashMap<>();
        localExtension.put("share_url_msg", true);
        imMessage.setLocalExtension(localExtension);
        MsgTransmitActivity.start(WebActivity.this, imMessage);
    }


    /**
     * 处理游戏解析协议
     */
    private boolean handleGameProtocol(final String url) {
        boolean result = true;
        LogUtils.d("进入游戏解析");
        if (url != null) {
            try {
                if (url.startsWith("zalnolix.game.open://")) {
                    String prefix = "zalnolix.game.open://";
                    // The rest of the URL is URL-encoded JSON; a bad encoding or bad JSON throws
                    // into the outer catch and is reported.
                    String gameData = url.substring(prefix.length(), url.length());
                    //解析参数
                    String decodeData = URLDecoder.decode(gameData, "utf-8");
                    final GameParseProtocol gameParseProtocol = GsonUtils.gson.fromJson(decodeData, GameParseProtocol.class);
                    // All four fields must be present or nothing happens; the URL is still treated
                    // as handled.
                    if (gameParseProtocol != null && gameParseProtocol.name != null && gameParseProtocol.android != null && gameParseProtocol.android.packageX != null && gameParseProtocol.android.url != null) {
                        try {
                            // If launching the game's package fails, for example when no launch
                            // intent is found, the catch offers to download the game instead.
                            Intent intent = getPackageManager().getLaunchIntentForPackage(gameParseProtocol.android.packageX);
                            startActivity(intent);
                        } catch (Exception e) {
                            LogUtils.d("urf-8---" + gameParseProtocol.name);
                            Dialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(this, getString(R.string.label_wenxintishi), gameParseProtocol.name + getString(R.string.lable_install_hint), false, new EasyAlertDialogHelper.OnDialogActionListener() {
                                @Override
                                public void doCancelAction() {

                                }

                                @Override
                                public void doOkAction() {
                                    // An empty download address shows a toast instead of starting
                                    // the download.
                                    if (gameParseProtocol.android.url != null && !gameParseProtocol.android.url.equals("")) {
                                        DownloadNewVersion downloadNewVersion = new DownloadNewVersion(WebActivity.this);
                                        downloadNewVersion.downloadNewTask(gameParseProtocol.android.url);
                                    } else
                                        ToolUtils.toast("下载地址错误");
                                }
                            });
                            dialog.show();
                        }
                    }
                    result = false;
                }
            } catch (Exception e) {
                CrashUtils.crash(e, "解析有糖游戏的下载地址信息异常！");
                result = false;
            }
        }
        return result;
    }


    /**
     * Fetches the page's HTML off the main thread and parses it into key/value pairs, then opens
     * the forward screen with a chat message built from them.
     */
    public class UrlParseAsyncTask extends AsyncTask<String, Integer, Map<String, String>> {
        String targetUrl = null;

        public UrlParseAsyncTask(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            LogUtils.d(targetUrl);
            Map<String, String> resultMap = null;
            try {
                String htmlString = HtmlUtils.getHtmlString(targetUrl);
                resultMap = HtmlUtils.parseHtmlString(targetUrl, htmlString);
            } catch (Exception e) {
                e.printStackTrace();
                resultMap = new HashMap<>();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, String> keyMap) {
            super.onPostExecute(keyMap);
            UrlParseAttachment attachment = FileUtil.handleUrlParseResult(keyMap);
            // The message is built even when it goes unused because the original message is sent
            // below.
            IMMessage urlMessage = MessageBuilder.createCustomMessage(NimUIKit.getAccount(), SessionTypeEnum.P2P, attachment);
            //如果是跳过来的
            if (webIntent != null) {
                // The message that opened this page is forwarded only while the WebView is still
                // on its first page; once the user has navigated, the parsed page is sent.
                if (webIntent.mIMMessage != null && !webView.canGoBack()) {
                    MsgUtils.addMsgShareFlag(webIntent.mIMMessage);
                    MsgTransmitActivity.start(WebActivity.this, webIntent.mIMMessage);
                } else {
                    MsgUtils.addMsgShareFlag(urlMessage);
                    MsgTransmitActivity.start(WebActivity.this, urlMessage);
                }
            } else {
                MsgUtils.addMsgShareFlag(urlMessage);
                MsgTransmitActivity.start(WebActivity.this, urlMessage);
            }
        }
    }

    /**
     * Parses the current page like UrlParseAsyncTask, but ends in a share SDK share to the
     * platform stored in sSHARE_media.
     */
    public class ShareUrlParseAsyncTask extends AsyncTask<String, Integer, Map<String, String>> {
        String targetUrl = null;

        public ShareUrlParseAsyncTask(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            LogUtils.d(targetUrl);
            Map<String, String> resultMap = null;
            try {
                String htmlString = HtmlUtils.getHtmlString(targetUrl);
                resultMap = HtmlUtils.parseHtmlString(targetUrl, htmlString);
            } catch (Exception e) {
                e.printStackTrace();
                resultMap = new HashMap<>();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, String> keyMap) {
            super.onPostExecute(keyMap);
            UrlParseAttachment attachment = FileUtil.handleUrlParseResult(keyMap);
            // The WebView's own title replaces whatever the parse found.
            attachment.title = WebActivity.this.webView.getTitle();
            // R.drawable.link_icon is the fallback image used when the page gave no image URL.
            shareSinglePlatform(attachment.title, attachment.imgURL, R.drawable.link_icon, attachment.description, attachment.webUrl, sSHARE_media);
        }
    }

    /**
     * Builds a share from a popup item; the image comes from the item's URL if non-empty, else
     * from its resource id if non-zero, else from the default link icon.
     */
    public void share(SharePopWindow.SharePlatform sharePlatform, SharePopWindow.ShareItem shareItem) {
        //打开dialog
        Config.dialog = loadingProgress;
        UMImage image = null;
        if (!TextUtils.isEmpty(shareItem.imgUrlId))
            image = new UMImage(WebActivity.this, shareItem.imgUrlId);
        else if (shareItem.imgId != 0)
            image = new UMImage(WebActivity.this, shareItem.imgId);
        else
            image = new UMImage(WebActivity.this, R.drawable.link_icon);
        new ShareAction(WebActivity.this)
                .setPlatform(sharePlatform.mSHARE_media)
                .setCallback(ShareHelperUtil.sUMShareListener)
                .withTitle(shareItem.title)
                .withText(shareItem.content)
                .withTargetUrl(shareItem.url)
                .withMedia(image)
                .share();
    }

    /**
     * Same as share but with loose values; the image order is imgUrl if non-empty, then imgId if
     * non-zero, then the default icon.
     */
    public void shareSinglePlatform(String title, String imgUrl, int imgId, String content, String textUrl, SHARE_MEDIA sharePlatform) {
        //打开dialog
        Config.dialog = loadingProgress;
        UMImage image = null;
        if (!TextUtils.isEmpty(imgUrl))
            image = new UMImage(WebActivity.this, imgUrl);
        else if (imgId != 0)
            image = new UMImage(WebActivity.this, imgId);
        else
            image = new UMImage(WebActivity.this, R.drawable.link_icon);
        new ShareAction(WebActivity.this)
                .setPlatform(sharePlatform)
                .setCallback(ShareHelperUtil.sUMShareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(textUrl)
                .withMedia(image)
                .share();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open share popup first and leaves only on the next press.
        if (sharePopWindow != null && sharePopWindow.isShowing()) {
            sharePopWindow.dismiss();
        } else
            super.onBackPressed();
    }

    /**
     * Static, so it is shared by all instances and holds only the most recent choice; it is
     * written just before ShareUrlParseAsyncTask starts.
     */
    public static SHARE_MEDIA sSHARE_media;

    //友盟sdk分享回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the share SDK so it can finish shares that went through other
        // apps.
        UMShareAPI.get(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
    }
}
