package com.zalnolix.im.tabs;

import static com.zalnolix.im.tabs.Steps.PW;
import static com.zalnolix.im.tabs.Steps.tapDialog;
import static com.zalnolix.im.tabs.Steps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.tencent.smtt.sdk.WebView;
import com.zalnolix.android.commons.constants.DataConstant;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.CommonFragmentActivity;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.NewMyAccountActivity;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.session.activity.MsgTransmitActivity;
import com.zalnolix.im.session.activity.P2PMessageActivity;
import com.zalnolix.im.session.extension.UrlParseAttachment;
import com.zalnolix.im.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Web pages, sharing and the partner apps, reached from the launcher after logging in. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private static TextView body(View v) {
        if (v.getId() == R.id.nim_message_item_text_body) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = body(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Opens the web screen's share sheet and taps one of its platforms. */
    private static void share(Host host, Activity web, String platform) {
        web.findViewById(R.id.iv_share).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = pop.getContentView().findViewById(R.id.share_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (Steps.texts(item).startsWith(platform + " |")) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no " + platform + " on the share sheet");
    }

    @Test
    public void aLinkInAChatOpensTheWebScreenWhoseSheetSendsCopiesAndShares() {
        Host host = new Host();
        String[] acc = Steps.world("139001721");
        MainActivity main = (MainActivity) host.login("13900172101", PW);
        tapRow(host, (ListView) main.findViewById(R.id.lvMessages), "Carol", false);
        P2PMessageActivity chat = host.runUntil(P2PMessageActivity.class, 2000);
        TextView text = body(chat.getWindow().getDecorView());
        for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            if (!(span instanceof android.text.style.URLSpan)) {
                span.onClick(text);
            }
        }
        WebActivity web = host.runUntil(WebActivity.class, 2000);
        WebView page = web.findViewById(R.id.webView);
        assertEquals("http://im.example/page.html", page.getUrl());

        share(host, web, "复制链接");
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://im.example/page.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
        share(host, web, "浏览器打开");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://im.example/page.html", browser.getDataString());
        share(host, web, "微信");
        host.run(2000);
        assertEquals("微信分享失败", Host.toast());

        // "U聊": the page goes to a chat as a link card
        share(host, web, "U聊");
        MsgTransmitActivity pick = host.runUntil(MsgTransmitActivity.class, 3000);
        host.run(500);
        ListView people = pick.findViewById(R.id.lv_last_chat_person);
        tapRow(host, people, "Bob", false);
        tapDialog(host, "分享");
        IMMessage sent = null;
        for (IMMessage m : NimStandIn.history(acc[1], acc[0], SessionTypeEnum.P2P)) {
            sent = m.getAttachment() instanceof UrlParseAttachment ? m : sent;
        }
        assertTrue(sent != null);

        // the helper account's chat offers the share panel; the share stand-in answers that WeChat isn't there
        String helper = "hcjvnpmetkozdafw7-lbpw";
        NimStandIn.registerAccount(helper, "helper-token");
        NimStandIn.updateUserInfo(helper, Collections.<UserInfoFieldEnum, Object>singletonMap(UserInfoFieldEnum.Name, "U聊助手"));
        NimStandIn.send(helper, MessageBuilder.createTextMessage(acc[0], SessionTypeEnum.P2P, "话费充值优惠"));
        while (!(host.top() instanceof MainActivity)) {
            Steps.back(host);
        }
        tapRow(host, (ListView) main.findViewById(R.id.lvMessages), "U聊助手", false);
        host.runUntil(P2PMessageActivity.class, 2000).findViewById(R.id.iv_share).performClick();
        assertEquals("微信 分享失败", Host.toast());
    }

    /** Registers and logs in one account, with a storage card in the device. */
    private static MainActivity alone(Host host, String phone) {
        NimStandIn.reset();
        Host.user(phone, PW);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return (MainActivity) host.login(phone, PW);
    }

    /** Lets the download run until the app asks to install what it fetched (the intent no screen here takes). */
    private static Intent installOffered() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no install offered");
    }

    private static String downloaded() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory() + "/download", "Uchat_1.9.9.1914.apk");
        return apk.exists() ? new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8) : null;
    }

    @Test
    public void theGamePageLoadsWithATicketAndItsLinksOfferTheGamesDownload() throws Exception {
        Host host = new Host();
        MainActivity main = alone(host, "13900172201");
        main.findViewById(R.id.main_tab_discover).performClick();
        host.run(300);
        main.findViewById(R.id.layout_game).performClick();
        WebActivity web = host.runUntil(WebActivity.class, 2000);
        host.run(1500);
        WebView page = web.findViewById(R.id.webView);
        assertTrue(page.getUrl(), page.getUrl().startsWith("http://m.game.chatapp.example/?arg=chatapp-im&ticket=ST-"));

        // the page asks for a game that isn't installed: a confirm; without an address only a hint
        String game = "{\"name\":\"糖果乐\",\"android\":{\"package\":\"com.example.candy\",\"url\":\"%s\"}}";
        page.getWebViewClient().shouldOverrideUrlLoading(page, "zalnolix.game.open://" + URLEncoder.encode(String.format(game, ""), "UTF-8"));
        assertTrue(Host.dialog(), Host.dialog().contains("糖果乐" + Steps.string(R.string.lable_install_hint)));
        tapDialog(host, Steps.string(R.string.ok));
        assertEquals("下载地址错误", Host.toast());
        // with an address the package lands on the device's storage and is offered for install
        page.getWebViewClient().shouldOverrideUrlLoading(page, "zalnolix.game.open://"
                + URLEncoder.encode(String.format(game, "http://app.im.example/download/candy.apk"), "UTF-8"));
        tapDialog(null, Steps.string(R.string.ok));
        Intent install = installOffered();
        assertEquals("PK\u0003\u0004candy.apk", downloaded());
        assertEquals("application/vnd.android.package-archive", install.getType());
        web.finish();
        host.run(300);

        // a ticket the server no longer knows: the page can't load
        DataConstant.saveLocalTGT(web, "TGT-expired");
        main.findViewById(R.id.layout_game).performClick();
        host.runUntil(WebActivity.class, 2000);
        host.run(1500);
        assertEquals("数据加载失败, 请稍候再试...", Host.toast());
    }

    @Test
    public void partnerAppsAreDownloadedFromTheBackendOrReportNoAddress() throws Exception {
        Host host = new Host();
        MainActivity main = alone(host, "13900172301");
        // my sugar app: not installed, so it offers the package the version endpoint names
        main.findViewById(R.id.main_tab_mine).performClick();
        host.run(300);
        main.findViewById(R.id.my_zalnolix_layout).performClick();
        assertTrue(Host.dialog(), Host.dialog().contains("SUGARAPP未安装,是否下载?"));
        tapDialog(null, Steps.string(R.string.ok));
        Intent install = installOffered();
        assertEquals("PK\u0003\u0004sugar-app.apk", downloaded());
        assertEquals(Intent.ACTION_VIEW, install.getAction());

        // the shop app: the backend holds no package of it
        main.findViewById(R.id.main_tab_discover).performClick();
        host.run(300);
        main.findViewById(R.id.layout_shopping).performClick();
        CommonFragmentActivity shop = host.runUntil(CommonFragmentActivity.class, 2000);
        shop.findViewById(R.id.bt_go_shopping).performClick();
        assertTrue(Host.dialog().contains("BESTKEEP未安装,是否下载?"));
        tapDialog(host, Steps.string(R.string.ok));
        host.run(1500);
        assertEquals("未获取到下载地址...", Host.toast());
        Steps.back(host);

        // my account's top-right menu offers to share or save my QR code
        main.findViewById(R.id.main_tab_mine).performClick();
        host.run(300);
        main.findViewById(R.id.my_assert_layout).performClick();
        NewMyAccountActivity account = host.runUntil(NewMyAccountActivity.class, 2000);
        account.findViewById(R.id.top_right_textview).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals("分享二维码 | 保存到手机 | ", Steps.rows((ListView) menu.getContentView().findViewById(R.id.popup_menu_list_view)));
    }

    @Test
    public void theWeChatCallbackScreenClosesAtOnce() {
        Host host = new Host();
        WXEntryActivity wx = host.start(WXEntryActivity.class, new Intent());
        assertTrue(wx.isFinishing());
    }
}
