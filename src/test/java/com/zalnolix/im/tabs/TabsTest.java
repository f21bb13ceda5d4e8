package com.zalnolix.im.tabs;

import static com.zalnolix.im.tabs.Steps.PW;
import static com.zalnolix.im.tabs.Steps.rows;
import static com.zalnolix.im.tabs.Steps.string;
import static com.zalnolix.im.tabs.Steps.tapDialog;
import static com.zalnolix.im.tabs.Steps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimStandIn;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.zalnolix.android.commons.constants.DataConstant;
import com.zalnolix.im.activity.CommonFragmentActivity;
import com.zalnolix.im.activity.MySugarBowlActivity;
import com.zalnolix.im.activity.NewMyAccountActivity;
import com.zalnolix.im.activity.SettingActivity;
import com.zalnolix.im.activity.SignActivity;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.config.preference.UserPreferences;
import com.zalnolix.im.contact.activity.MyProfileActivity;
import com.zalnolix.im.loginim.activity.LoginActivity;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.main.activity.AboutActivity;
import com.zalnolix.im.main.activity.NoDisturbActivity;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;
import com.zalnolix.im.zxing.activity.CaptureActivity;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;
import com.zalnolix.im.contact.activity.UserProfileActivity;
import com.zalnolix.im.main.activity.MultiportActivity;
import com.zalnolix.im.main.activity.NewTeamListActivity;
import com.zalnolix.im.main.activity.SystemMessageActivity;
import com.zalnolix.im.session.activity.P2PMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** The main screen's tabs, reached from the launcher after logging in. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * A hidden badge yields "" rather than its stale text, so tests expect "" for no unread
     * messages and never "0".
     */
    private static String unread(MainActivity main, int id) {
        TextView badge = main.findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void conversationsAreListedPinnedDeletedAndOpened() {
        Host host = new Host();
        String[] acc = Steps.world("139001711");
        MainActivity main = (MainActivity) host.login("13900171101", PW);
        host.run(500);
        ListView list = main.findViewById(R.id.lvMessages);
        // rows joins every row's texts, each followed by " | ", so order checks below compare
        // where the names first appear in that one string.
        String rows = rows(list);
        // newest first, the team I left is not listed
        assertTrue(rows, rows.indexOf("Carol") < rows.indexOf("Bob"));
        assertTrue(Host.screen(main).contains("Bob:在吗"));
        assertFalse(rows, rows.contains("旧群"));
        // Bob and Carol each sent me one message, so the conversation tab badge reads 2.
        assertEquals("2", unread(main, R.id.main_tab_session_unread));

        // a while later my computer logs in too: the bar shows and leads to the screen that logs it out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        NimStandIn.otherClientLogin(acc[0], 4);
        host.run(300);
        View bar = main.findViewById(R.id.ll_notify_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The label is the two strings joined directly, with nothing between them.
        assertEquals(string(R.string.multiport_logging) + string(R.string.computer_version),
                ((TextView) main.findViewById(R.id.multiport_desc_label)).getText().toString());
        bar.performClick();
        MultiportActivity multiport = host.runUntil(MultiportActivity.class, 2000);
        assertTrue(Host.screen(multiport).contains(string(R.string.multiport_logging) + string(R.string.computer_version)));
        multiport.findViewById(R.id.multiport_client_logout).performClick();
        // The bar view was found before logout and is checked again after returning to the main
        // screen.
        assertTrue(host.run(500) instanceof MainActivity);
        assertEquals(View.GONE, bar.getVisibility());

        // pin Bob: he moves to the top and the menu offers to unpin
        tapRow(host, list, "Bob", true);
        // tapDialog finds the menu entry inside the dialog's ListView and clicks it as a list
        // item.
        tapDialog(host, string(R.string.main_msg_list_sticky_on_top));
        rows = rows(list);
        assertTrue(rows, rows.indexOf("Bob") < rows.indexOf("Carol"));
        // Long-pressing again checks the menu now offers unpinning; cancelDialog closes it without
        // choosing.
        tapRow(host, list, "Bob", true);
        assertTrue(Host.dialog().contains(string(R.string.main_msg_list_clear_sticky_on_top)));
        Steps.cancelDialog(host);

        // delete Carol's conversation: gone, and her unread leaves the badge
        tapRow(host, list, "Carol", true);
        tapDialog(host, string(R.string.main_msg_list_delete_chatting));
        assertFalse(rows(list).contains("Carol"));
        // With Carol's conversation deleted, only Bob's unread message is left, so the badge goes
        // from 2 to 1.
        assertEquals("1", unread(main, R.id.main_tab_session_unread));

        // open Bob's chat from the list; back on the list his message is read
        tapRow(host, list, "Bob", false);
        P2PMessageActivity chat = host.runUntil(P2PMessageActivity.class, 2000);
        assertTrue(Host.screen(chat).contains("在吗"));
        Steps.back(host);
        // The extra run gives the list time to refresh before the badge is checked; a hidden badge
        // reads "".
        host.run(500);
        assertEquals("", unread(main, R.id.main_tab_session_unread));
    }

    @Test
    public void contactsShowFriendsByLetterSystemMessagesTeamsAndMyComputer() {
        Host host = new Host();
        Steps.world("139001712");
        MainActivity main = (MainActivity) host.login("13900171201", PW);
        // The contacts badge counts Eve's pending friend request and is checked before the tab is
        // opened.
        assertEquals("1", unread(main, R.id.main_tab_contact_unread));
        main.findViewById(R.id.main_tab_contact).performClick();
        host.run(1000);
        // The pull-to-refresh view wraps the real list, so rows are read from getRefreshableView.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView();
        String rows = rows(list);
        // The fixed function rows come first, then a letter header row before each friend. Eve is
        // not a friend, so she is absent, and "好友 3" matches the three friends.
        assertTrue(rows, rows.startsWith("1 | 系统消息 | 悠客群组 | 我的电脑 | B | Bob | C | Carol | D | Dave | 好友 3"));
        assertTrue(Host.screen(main).contains("Carol"));

        // the letter index jumps to a group and shows the letter while held
        View index = main.findViewById(R.id.liv_index);
        // Aims at the middle of the fourth of 27 equal bands of the index. For example, a height
        // of 270 gives y = 35, inside the 30–40 band, which the test expects to be D.
        float y = index.getHeight() * 3.5f / 27;
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("D", ((TextView) main.findViewById(R.id.tv_hit_letter)).getText().toString());
        host.run(300);
        // After the jump, the selected list position is the D header row, whose only text is "D |
        // ".
        assertEquals("D | ", Steps.texts(list.getAdapter().getView(list.getSelectedItemPosition(), null, list)));
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
        // Releasing the touch hides the big letter again.
        assertFalse(main.findViewById(R.id.tv_hit_letter).isShown());

        // a letter row opens nothing; each function row and a friend open their screens
        tapRow(host, list, "C", false);
        // Tapping a letter header leaves the main screen in front.
        assertTrue(host.top() instanceof MainActivity);
        tapRow(host, list, "系统消息", false);
        SystemMessageActivity sys = host.runUntil(SystemMessageActivity.class, 2000);
        // The system message screen lists Eve's request with the note she sent in Steps.world.
        assertTrue(Host.screen(sys).contains("Eve | 申请加为好友 | 加个好友"));
        Steps.back(host);
        tapRow(host, list, "悠客群组", false);
        assertTrue(host.runUntil(NewTeamListActivity.class, 2000) != null);
        Steps.back(host);
        tapRow(host, list, "我的电脑", false);
        // The "我的电脑" row opens a one-to-one chat screen titled with that name.
        P2PMessageActivity mine = host.runUntil(P2PMessageActivity.class, 2000);
        assertTrue(Host.screen(mine).contains("我的电脑"));
        Steps.back(host);
        tapRow(host, list, "Carol", false);
        UserProfileActivity carol = host.runUntil(UserProfileActivity.class, 2000);
        assertTrue(Host.screen(carol).contains("详细资料 | Carol"));
    }

    @Test
    public void meTabShowsMyCardDotsAndLeadsToMyScreens() {
        Host host = new Host();
        Steps.world("139001713");
        MainActivity main = (MainActivity) host.login("13900171301", PW);
        main.findViewById(R.id.main_tab_mine).performClick();
        host.run(500);
        String screen = Host.screen(main);
        // The age is worked out from the current calendar year, so the expected text keeps pace
        // with the clock.
        assertTrue(screen, screen.contains((Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁 | 金牛座"));
        // The login number 13900171301 is shown with its middle four digits masked, giving
        // 139****1301.
        assertTrue(screen, screen.contains("139****1301"));
        assertTrue(main.findViewById(R.id.iv_member_Level).isShown());
        assertTrue(main.findViewById(R.id.iv_hint_my_account).isShown());
        // the sign-in dot goes once the sign-in screen has been opened
        assertTrue(main.findViewById(R.id.iv_hint_my_sign).isShown());
        main.findViewById(R.id.my_sign_layout).performClick();
        assertTrue(host.runUntil(SignActivity.class, 2000) != null);
        Steps.back(host);
        // After returning from the sign-in screen, its dot on the Me tab is gone.
        assertFalse(main.findViewById(R.id.iv_hint_my_sign).isShown());
        // without a sugar jar ("haseqt" not "true") the row opens the sugar bowl screen
        main.findViewById(R.id.my_sugar_layout).performClick();
        assertTrue(host.runUntil(MySugarBowlActivity.class, 2000) != null);
        Steps.back(host);
        main.findViewById(R.id.setting_head_layout).performClick();
        assertTrue(host.runUntil(MyProfileActivity.class, 2000) != null);
        Steps.back(host);
        main.findViewById(R.id.my_assert_layout).performClick();
        assertTrue(host.runUntil(NewMyAccountActivity.class, 2000) != null);
        Steps.back(host);
        main.findViewById(R.id.my_setting_layout).performClick();
        assertTrue(host.runUntil(SettingActivity.class, 2000) != null);
        Steps.back(host);

        // discover: the hint rows do nothing, scan loses its dot once used, shopping and games open their screens
        main.findViewById(R.id.main_tab_discover).performClick();
        host.run(300);
        assertTrue(Host.screen(main).contains("朋友圈 | 敬请期待"));
        main.findViewById(R.id.layout_friend).performClick();
        // The friend-circle row is only a hint, so the main screen stays in front.
        assertTrue(host.run(300) instanceof MainActivity);
        View scan = main.findViewById(R.id.layout_scan);
        // Searching inside the scan row matters because several discover rows share the iv_hint
        // id.
        assertTrue(scan.findViewById(R.id.iv_hint).isShown());
        scan.performClick();
        assertTrue(host.runUntil(CaptureActivity.class, 3000) != null);
        Steps.back(host);
        assertFalse(scan.findViewById(R.id.iv_hint).isShown());
        main.findViewById(R.id.layout_shopping).performClick();
        assertTrue(host.runUntil(CommonFragmentActivity.class, 2000) != null);
        Steps.back(host);
        main.findViewById(R.id.layout_game).performClick();
        WebActivity game = host.runUntil(WebActivity.class, 2000);
        // The screen text is passed as the failure message so a mismatch shows what was on screen.
        assertTrue(Host.screen(game), Host.screen(game).contains("游戏"));
    }

    @Test
    public void settingsSwitchNotificationsSetQuietHoursClearHistoryAndLogOut() {
        Host host = new Host();
        String[] acc = Steps.world("139001714");
        MainActivity main = (MainActivity) host.login("13900171401", PW);
        main.findViewById(R.id.main_tab_mine).performClick();
        host.run(300);
        main.findViewById(R.id.my_setting_layout).performClick();
        SettingActivity settings = host.runUntil(SettingActivity.class, 2000);
        ListView list = settings.findViewById(R.id.settings_listview);
        String rows = rows(list);
        assertTrue(rows, rows.contains("勿扰模式 | 已关闭"));

        // notifications off: a new message posts nothing
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // Records the current notification count so the check after the message below compares
        // against it.
        int before = shadowOf(nm).size();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Steps.texts(row).contains(string(R.string.msg_notice))) {
                // Clicks the switch on the view returned for the notice row; the loop clicks every
                // row whose text contains the notice label.
                row.findViewById(R.id.setting_item_toggle).performClick();
            }
        }
        assertFalse(UserPreferences.getNotificationToggle());
        NimStandIn.send(acc[3], MessageBuilder.createTextMessage(acc[0], SessionTypeEnum.P2P, "晚安"));
        host.run(300);
        // Dave's message arrives with notifications off, so the notification count must be
        // unchanged.
        assertEquals(before, shadowOf(nm).size());

        // quiet hours: leaving the screen with back changes nothing; "完成" with the switch on sets them
        tapRow(host, list, "勿扰模式", false);
        host.runUntil(NoDisturbActivity.class, 2000);
        Steps.back(host);
        // Leaving quiet hours with back saves nothing, so the row still reads 已关闭.
        assertTrue(rows(list).contains("勿扰模式 | 已关闭"));
        tapRow(host, list, "勿扰模式", false);
        NoDisturbActivity quiet = host.runUntil(NoDisturbActivity.class, 2000);
        quiet.findViewById(R.id.no_disturb_toggle).performClick();
        Host.find(quiet.getWindow().getDecorView(), "完成").performClick();
        host.run(500);
        // With the switch on and no times picked, "完成" stores the range 22:00 to 08:00 shown on
        // the row.
        assertTrue(rows(list), rows(list).contains("勿扰模式 | 22:00到08:00"));
        assertTrue(UserPreferences.getStatusConfig().downTimeToggle);

        // clear all history, after confirming
        tapRow(host, list, "清空聊天记录", false);
        tapDialog(host, string(R.string.ok));
        assertEquals(string(R.string.clear_msg_history_success), Host.toast());
        // After confirming, a success toast shows and my chat history with Bob is empty.
        assertTrue(NimStandIn.history(acc[0], acc[1], SessionTypeEnum.P2P).isEmpty());

        tapRow(host, list, string(R.string.setting_about), false);
        AboutActivity about = host.runUntil(AboutActivity.class, 2000);
        assertTrue(Host.screen(about).contains("版本:1.9.9.1914"));
        Steps.back(host);

        // log out: back on the login screen with the local data gone
        settings.findViewById(R.id.settings_button_logout).performClick();
        tapDialog(host, string(R.string.ok));
        assertTrue(host.runUntil(LoginActivity.class, 3000) != null);
        assertTrue(main.isFinishing() || main.isDestroyed());
        // Logging out must leave the local ticket as "", no current IM account and an empty user
        // token.
        assertEquals("", DataConstant.getLocalTGT(settings));
        assertEquals(null, NimStandIn.currentAccount());
        assertTrue(TextUtils.isEmpty(Preferences.getUserToken()));
    }

    @Test
    public void pushedMessagesBecomeNotificationsHintsForOthersAreDroppedAndPushesShowToasts() {
        Host host = new Host();
        String[] acc = Steps.world("139001715");
        MainActivity main = (MainActivity) host.login("13900171501", PW);
        // Uses the application context so the notification manager and broadcasts below do not
        // depend on an activity.
        Context app = main.getApplicationContext();

        // a message while I'm on the list: a notification from Dave that opens his chat
        NimStandIn.send(acc[3], MessageBuilder.createTextMessage(acc[0], SessionTypeEnum.P2P, "晚上好"));
        host.run(300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the most recently posted notification, which should be for Dave's message.
        Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        assertEquals("Dave", shadowOf(n).getContentTitle().toString());
        // Starts the intent saved in the notification's PendingIntent directly, as tapping the
        // notification would.
        app.startActivity(shadowOf(n.contentIntent).getSavedIntent());
        P2PMessageActivity chat = host.runUntil(P2PMessageActivity.class, 3000);
        assertTrue(Host.screen(chat), Host.screen(chat).contains("晚上好"));
        Steps.back(host);

        // a grab hint that is neither mine nor grabbed by me is removed from my history
        String team = NimStandIn.createTeam(acc[1], "糖群", TeamTypeEnum.Advanced, Arrays.asList(acc[0], acc[2]));
        RedPacketHintAttachment hint = new RedPacketHintAttachment();
        hint.setFrom(acc[1]);
        hint.setGrabAccount(acc[2]);
        NimStandIn.send(acc[1], MessageBuilder.createCustomMessage(team, SessionTypeEnum.Team, hint));
        host.run(500);
        for (IMMessage m : NimStandIn.history(acc[0], team, SessionTypeEnum.Team)) {
            assertFalse(m.getAttachment() instanceof RedPacketHintAttachment);
        }
        // Carol grabbed the packet, so her history keeps exactly one hint, while mine above has
        // none.
        assertEquals(1, NimStandIn.history(acc[2], team, SessionTypeEnum.Team).stream()
                .filter(m -> m.getAttachment() instanceof RedPacketHintAttachment).count());

        // cloud pushes: a notification without extras and a plain message show as toasts
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("title", "活动").putExtra("summary", "今晚发糖"));
        host.run(200);
        assertEquals("收到一条推送的通知:  标题：活动  内容：今晚发糖", Host.toast());
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("type", MessageReceiver.TYPE_MESSAGE).putExtra("title", "公告").putExtra("content", "维护"));
        host.run(200);
        assertEquals("普通消息： title:公告  content:维护", Host.toast());
    }
}
