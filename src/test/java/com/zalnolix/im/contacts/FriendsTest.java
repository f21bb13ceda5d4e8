/*
 * Drives one friendship story through the app under Robolectric with three registered users. B's
 * QR code is rendered on its own screen and scanned by C and then A, who each send a friend
 * request. B then ignores C and accepts A, and blocks, unblocks and reports A. Finally A deletes
 * B, first while offline. One Host carries the session across every user switch, and the QR bitmap
 * captured from B's screen is reused for every later scan, so the steps only work in this order.
 */
package com.zalnolix.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.DeleteFriendActivity;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.ReportActivity;
import com.zalnolix.im.activity.ReportReasonActivity;
import com.zalnolix.im.activity.VerifyInfoActivity;
import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;
import com.zalnolix.im.contact.activity.NewUserProfileActivity;
import com.zalnolix.im.contact.activity.QrCodeDetailsActivity;
import com.zalnolix.im.contact.activity.UserProfileActivity;
import com.zalnolix.im.entity.IntentProtocol;
import com.zalnolix.im.main.activity.SystemMessageActivity;
import com.zalnolix.im.session.activity.P2PMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Three accounts find each other, ask, answer, block, report and delete. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void requestAcceptBlockReportDelete() {
        // Only A's and B's IM accounts are kept; the third phone is registered so switchTo can log
        // C in below.
        Host host = new Host();
        String a = Host.user("13811100001", Ui.PW);
        String b = Host.user("13811100002", Ui.PW);
        Host.user("13811100003", Ui.PW);

        // B shows its QR code (the app has no entry to this screen for a user); C and A scan it and ask
        // to be friends: an emptied note can't be sent
        MainActivity main = (MainActivity) host.login("13811100002", Ui.PW);
        QrCodeDetailsActivity.startActivity(main, b, "user");
        // The screen text must show B's phone masked as first three digits, four stars and last
        // four, so 13811100002 becomes 138****0002.
        Activity qr = host.runUntil(QrCodeDetailsActivity.class, 2000);
        assertTrue(Host.screen(qr), Host.screen(qr).contains("138****0002 | 扫一扫上面的二维码图案，加我好友"));
        // This one bitmap is what every later scan holds up to the camera, including A's scan at
        // the end, so it must be read while B's QR screen is open.
        Bitmap code = Ui.image(qr, R.id.iv_qr_code_show);
        // C is handled before A, each pair giving a phone and the note finally sent; B's request
        // list is later expected with A's request listed before C's.
        for (String[] who : new String[][]{{"13811100003", "我是C"}, {"13811100001", "我是A"}}) {
            main = host.switchTo(who[0], Ui.PW);
            Activity profile = Ui.scan(host, main, code);
            assertTrue(profile instanceof NewUserProfileActivity);
            assertTrue(Host.screen(profile), Host.screen(profile).endsWith("拉黑/举报 | 添加好友 |"));
            Host.click(profile, R.id.bt_pass);
            VerifyInfoActivity verify = host.runUntil(VerifyInfoActivity.class, 2000);
            // The prefilled note is built from the masked phone: for 13811100003, substring(0, 3)
            // gives 138, then four stars, and substring(7) gives 0003.
            assertTrue(Host.screen(verify).contains("我是" + who[0].substring(0, 3) + "****" + who[0].substring(7) + ",加个好友吧"));
            // Clearing earlier toasts lets the null check below prove that the empty-note tap
            // raised no toast at all.
            ShadowToast.reset();
            Host.type(verify, R.id.et_fill_verify_submit, "");
            Host.click(verify, R.id.top_right_textview);
            // With an empty note the verify screen stays in front and nothing is sent.
            assertEquals(verify, host.run(300));
            assertEquals(null, Host.toast());
            Host.type(verify, R.id.et_fill_verify_submit, who[1]);
            Host.click(verify, R.id.top_right_textview);
            // A non-empty note sends the request and returns to the main screen.
            assertTrue(host.run(1000) instanceof MainActivity);
            assertEquals("添加好友请求发送成功", Host.toast());
        }
        // B ignores C and accepts A, then finds A among its friends
        main = host.switchTo("13811100002", Ui.PW);
        Host.click(main, R.id.main_tab_contact);
        host.run(300);
        // The pull-to-refresh wrapper holds the real ListView, whose adapter Ui.rows and Ui.tapRow
        // read.
        ListView contacts = ((PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView();
        Ui.tapRow(host, contacts, "系统消息");
        SystemMessageActivity sys = (SystemMessageActivity) host.top();
        assertEquals("‹ | 通讯录 | 系统消息 | 138****0001 | 申请加为好友 | 我是A | 138****0003 | 申请加为好友 | 我是C |", Host.screen(sys));
        ListView requests = sys.findViewById(R.id.system_message_listview);
        Ui.tapRow(host, requests, "我是C");
        // On the request's profile, bt_ignore ignores the request; the system message screen stays
        // and only that row's label changes.
        Host.click(host.top(), R.id.bt_ignore);
        assertEquals(sys, host.run(300));
        assertEquals("消息已忽略", Host.toast());
        assertTrue(Host.screen(sys).endsWith("我是C | 已忽略 |"));
        Ui.tapRow(host, requests, "我是A");
        assertTrue(host.top() instanceof UserProfileActivity);
        Host.click(host.top(), R.id.bt_pass);
        // Accepting leads to A's profile as a friend, whose last button now reads chat instead of
        // add.
        Activity pa = host.run(1000);
        assertTrue(pa instanceof NewUserProfileActivity);
        assertTrue(Host.screen(sys), Host.screen(sys).contains("我是A | 已同意 |"));
        assertTrue(Host.screen(pa).endsWith("更多 | 拉黑/举报 | 聊天 |"));
        // The contacts list already counts one friend without the tab being reopened.
        assertTrue(Ui.rows(contacts), Ui.rows(contacts).contains("138****0001 | 好友 1"));

        // On a friend's profile the same bt_pass button opens the chat; finishing it must bring
        // the profile back to the front.
        Host.click(pa, R.id.bt_pass);
        Activity chat = host.run(500);
        assertTrue(chat instanceof P2PMessageActivity);
        chat.finish();
        assertEquals(pa, host.run(300));

        // B blocks and unblocks A, then reports A with a reason of its own (first left empty)
        Host.click(pa, R.id.bt_ignore);
        Ui.tapDialog(host, "拉黑");
        assertEquals("提示 | 拉黑后你将无法接收到此人的会话消息 | 取消 | 确定 |", Host.dialog());
        Ui.tapDialog(host, "确定");
        assertTrue(Host.screen(pa).endsWith("已拉黑/举报 | 聊天 |"));
        // The block is checked in the IM friend service as well as on the screen.
        assertTrue(NIMClient.getService(FriendService.class).isInBlackList(a));
        Host.click(pa, R.id.bt_ignore);
        Ui.tapDialog(host, "取消拉黑");
        // The leading space rules out the blocked label, which would end in the same words.
        assertTrue(Host.screen(pa).endsWith(" | 拉黑/举报 | 聊天 |"));
        assertTrue(NIMClient.getService(FriendService.class).getBlackList().isEmpty());
        Host.click(pa, R.id.bt_ignore);
        Ui.tapDialog(host, "举报");
        Activity report = host.top();
        assertTrue(report instanceof ReportActivity);
        // The sixth complaint item leads to a free-text reason screen.
        Host.click(report, R.id.include_report_complaints_item6);
        Activity reason = host.run(300);
        assertTrue(reason instanceof ReportReasonActivity);
        // Submitting with no reason is refused with a toast before any confirm dialog.
        Host.click(reason, R.id.top_right_textview);
        assertEquals("请输入举报内容", Host.toast());
        Host.type(reason, R.id.et_report_complaints_content, "冒充客服骗钱");
        Host.click(reason, R.id.top_right_textview);
        Ui.tapDialog(host, "确定");
        host.run(1000);
        assertEquals("举报成功，我们会尽快核实处理 |", Host.dialog());

        // A sees B among its friends, opens B's profile by the QR code and deletes B (first offline)
        main = host.switchTo("13811100001", Ui.PW);
        Host.click(main, R.id.main_tab_contact);
        host.run(300);
        contacts = ((PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView();
        assertTrue(Ui.rows(contacts), Ui.rows(contacts).contains("138****0002 | 好友 1"));
        // A can only reach B's profile by scanning the bitmap kept from B's QR screen.
        Activity pb = Ui.scan(host, main, code);
        assertTrue(Host.screen(pb).endsWith("更多 | 拉黑/举报 | 聊天 |"));
        Host.click(pb, R.id.rl_more_function);
        Activity del = host.run(300);
        assertTrue(del instanceof DeleteFriendActivity);
        // The active network is kept so it can be restored after the offline attempt.
        ConnectivityManager cm = (ConnectivityManager) del.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.click(del, R.id.layout_delete);
        assertEquals("网络连接不可用，请稍后再试", Host.toast());
        // While offline, the delete tap shows only a toast and no confirm dialog.
        assertEquals("", Host.dialog());
        shadowOf(cm).setActiveNetworkInfo(net);
        Host.click(del, R.id.layout_delete);
        Ui.tapDialog(host, "确定");
        // After confirming, the profile is back in front in its stranger state with the add
        // button.
        assertEquals(pb, host.run(500));
        assertEquals("删除好友成功", Host.toast());
        assertTrue(Host.screen(pb).endsWith("拉黑/举报 | 添加好友 |"));
        // The IM friend list, not just the screen, must be empty after the delete.
        assertTrue(NIMClient.getService(FriendService.class).getFriendAccounts().isEmpty());
        Host.click(main, R.id.main_tab_contact);
        // The list fetched before the delete is reused; its adapter now reports zero friends.
        assertTrue(Ui.rows(contacts), Ui.rows(contacts).contains("好友 0"));
    }
}
