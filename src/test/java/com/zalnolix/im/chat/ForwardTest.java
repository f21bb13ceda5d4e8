/*
 * Drives forwarding from a P2P chat end to end under Robolectric: a message row is long-pressed,
 * 转发 is picked, a target is tapped on the send-to screen, and the result is checked in the app's
 * toasts and dialogs and in the session histories read from NimStandIn. The helpers follow that
 * path in order: forward opens the send-to screen and picks a target, confirm accepts the 确定
 * dialog, and last reads back what arrived. Each test creates its own Host, accounts, friendships
 * and teams before logging in as the forwarding user.
 */
package com.zalnolix.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.session.activity.MsgTransmitActivity;
import com.zalnolix.im.session.activity.P2PMessageActivity;
import com.zalnolix.im.session.activity.TeamMessageActivity;
import com.zalnolix.im.session.extension.UrlParseAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Forwarding a message from the chat. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /**
     * Same password the Chat helpers use, so accounts made here log in through them.
     */
    static final String PW = Chat.PW;

    /** Long-press on the message → 转发 → the row showing target (none: stays on the "send to" screen). */
    private static MsgTransmitActivity forward(Host host, P2PMessageActivity chat, String text, String target) {
        // The long-press raises the message's action dialog; runUntil then returns the send-to
        // screen once it is on top, within the limit passed.
        Chat.row(chat, text).performLongClick();
        Chat.tapDialog(host, "转发");
        MsgTransmitActivity to = host.runUntil(MsgTransmitActivity.class, 2000);
        // Runs the host a little further so the send-to list is filled before a row is looked up
        // by its text.
        host.run(300);
        // With a null target the caller is left on the send-to screen, which the search and
        // multi-select cases need because they act on that screen themselves.
        if (target != null) {
            Chat.tapRow(host, targets(to), target);
        }
        return to;
    }

    /**
     * The recent-chat list of the send-to screen; the search box filters this same list, so its
     * adapter count is what the search checks measure.
     */
    private static ListView targets(MsgTransmitActivity to) {
        return to.findViewById(R.id.lv_last_chat_person);
    }

    /**
     * Only meaningful after a step that raised the 确定 dialog; it then waits for a
     * P2PMessageActivity, the chat the forward started from.
     */
    private static void confirm(Host host) {
        Chat.tapDialog(host, "确定");
        host.runUntil(P2PMessageActivity.class, 2000);
    }

    /**
     * Returns the content of the newest message account sees in the session, or an empty string
     * when there is none, so an empty history fails an equality check instead of throwing.
     */
    private static String last(String account, String session, SessionTypeEnum type) {
        List<IMMessage> h = NimStandIn.history(account, session, type);
        return h.isEmpty() ? "" : h.get(h.size() - 1).getContent();
    }

    /** To a recent chat, to a new discussion group, to a picked team, to a searched friend. */
    @Test
    public void forwardToRecentNewGroupPickedTeamAndSearch() {
        Host host = new Host();
        String b = Host.user("13812400052", PW);
        String c = Host.user("13812400053", PW);
        String a = Host.user("13812400051", PW);
        NimStandIn.befriend(a, b);
        NimStandIn.befriend(a, c);
        // c owns 项目组 with a and b in it; the server call below, made as c, mutes a there, which is
        // why the first forward into it is refused.
        String work = NimStandIn.createTeam(c, "项目组", TeamTypeEnum.Advanced, Arrays.asList(a, b));
        String books = NimStandIn.createTeam(a, "读书会", TeamTypeEnum.Advanced, Arrays.asList(b));
        Host.call("13812400053", PW, "/api/v1/ban/chat-user", "tid", work, "accid", a, "time", "10");
        // This message from b is the one every case forwards, and it makes b's chat one of a's
        // recent sessions.
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "明早开会"));
        MainActivity main = (MainActivity) host.login("13812400051", PW);
        // Opening and leaving 项目组 puts the team among a's recent chats, so it is offered as a
        // forward target.
        Chat.open(host, main, "项目组", TeamMessageActivity.class).onBackPressed();
        host.runUntil(MainActivity.class, 2000);
        P2PMessageActivity chat = Chat.open(host, main, "138****0052", P2PMessageActivity.class);

        // A team where I'm muted is refused; a recent chat gets the copy after the confirmation
        MsgTransmitActivity to = forward(host, chat, "明早开会", "项目组");
        // The dialog reads back as its texts joined by " | ": prompt with the message, then
        // target, then both buttons.
        assertEquals("确定发送给：\n明早开会 | 项目组 | 取消 | 确定 |", Host.dialog());
        Chat.tapDialog(host, "确定");
        assertEquals("禁言中，请解禁后再试", Host.toast());
        // The refusal closes the send-to screen instead of returning to it.
        assertTrue(to.isFinishing());
        host.runUntil(P2PMessageActivity.class, 2000);
        // Forwarding into b's own chat, the one already open, makes the copy show up in the same
        // list.
        forward(host, chat, "明早开会", "138****0052");
        confirm(host);
        // The chat says it was sent, and shows the copy (it went to this very chat)
        assertEquals("已发送 |", Host.dialog());
        // b's history now holds the original plus a's forwarded copy.
        assertEquals(2, NimStandIn.history(b, a, SessionTypeEnum.P2P).size());
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderText: 明早开会 | \nMsgViewHolderText: 明早开会 | \n"));

        // Into a new discussion group of picked friends (picking no one is refused)
        to = forward(host, chat, "明早开会", "创建新聊天");
        // 创建新聊天 opens the contact picker; confirming with nobody picked shows a toast, and the
        // test then taps 创建新聊天 again on the send-to screen.
        ContactSelectActivity pick = host.runUntil(ContactSelectActivity.class, 2000);
        Host.click(pick, R.id.top_right_textview);
        host.run(300);
        assertEquals("请选择至少一个联系人！", Host.toast());
        Chat.tapRow(host, targets(to), "创建新聊天");
        pick = host.runUntil(ContactSelectActivity.class, 2000);
        ListView friends = pick.findViewById(R.id.lv_contact_select);
        Chat.tapRow(host, friends, "138****0052");
        Chat.tapRow(host, friends, "138****0053");
        Host.click(pick, R.id.top_right_textview);
        host.run(300);
        // The picked names are joined with 、 and cut short, so only the start of the second name
        // shows.
        assertEquals("确定发送给： | 138****0052、138 | 取消 | 确定 |", Host.dialog());
        confirm(host);
        // Relies on the newest team being last in teamsOf(c); its Normal type sets it apart from
        // the Advanced teams made above.
        List<String> teams = NimStandIn.teamsOf(c);
        String group = teams.get(teams.size() - 1);
        assertEquals(TeamTypeEnum.Normal, NimStandIn.getTeam(group).getType());
        assertEquals("明早开会", last(b, group, SessionTypeEnum.Team));

        // To a team picked from my teams
        forward(host, chat, "明早开会", "选择一个群");
        // 选择一个群 opens another screen; its team list is reached through host.top() since no
        // reference to that activity is held.
        host.run(300);
        Chat.tapRow(host, (ExpandableListView) host.top().findViewById(R.id.team_expand_listview), "读书会");
        confirm(host);
        assertEquals("明早开会", last(b, books, SessionTypeEnum.Team));

        // To a friend found by name; a name nobody has finds nothing; an emptied box shows the recent chats again
        to = forward(host, chat, "明早开会", null);
        // Count before searching, compared again after the box is emptied.
        int recent = targets(to).getAdapter().getCount();
        Host.type(to, R.id.et_search_transmit, "无此人");
        // A name matching nobody still leaves three rows, which the test treats as the no-match
        // state.
        assertEquals(3, targets(to).getAdapter().getCount());
        Host.type(to, R.id.et_search_transmit, "");
        assertEquals(recent, targets(to).getAdapter().getCount());
        Host.type(to, R.id.et_search_transmit, "0053");
        // One more row than the no-match state: the friend whose shown name contains 0053.
        assertEquals(4, targets(to).getAdapter().getCount());
        Chat.tapRow(host, targets(to), "138****0053");
        confirm(host);
        assertEquals("明早开会", last(c, a, SessionTypeEnum.P2P));
    }

    /** A link card shared with a comment, and a message sent to several chats at once. */
    @Test
    public void shareLinkWithCommentAndSendToSeveral() {
        Host host = new Host();
        String b = Host.user("13812400062", PW);
        String c = Host.user("13812400063", PW);
        String a = Host.user("13812400061", PW);
        NimStandIn.befriend(a, b);
        NimStandIn.befriend(a, c);
        // c writes first so c's chat is already a recent target for both the link share and the
        // multi-select case.
        NimStandIn.send(c, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "你好"));
        UrlParseAttachment link = new UrlParseAttachment();
        link.title = "秋季登山路线";
        link.description = "五条适合新手的路线";
        link.webUrl = "http://hike.example/autumn";
        // A custom message carrying a UrlParseAttachment; forwarding it goes through the share box
        // instead of the 确定 dialog.
        NimStandIn.send(b, MessageBuilder.createCustomMessage(a, SessionTypeEnum.P2P, link));
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "周五聚餐"));
        MainActivity main = (MainActivity) host.login("13812400061", PW);
        P2PMessageActivity chat = Chat.open(host, main, "138****0062", P2PMessageActivity.class);

        // A link goes out without a confirmation, through the share box, with the comment after it
        forward(host, chat, "秋季登山路线", "138****0063");
        // The share dialog previews the link's description; the comment is typed straight into its
        // edit text before 分享.
        assertTrue(Host.dialog(), Host.dialog().contains("五条适合新手的路线"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.easy_alert_dialog_edit_text)).setText("推荐看看");
        Chat.tapDialog(host, "分享");
        assertEquals("分享成功", Host.toast());
        List<IMMessage> h = NimStandIn.history(c, a, SessionTypeEnum.P2P);
        // The card lands second to last and the comment last, so the comment goes out as its own
        // text after the card.
        assertEquals("秋季登山路线", ((UrlParseAttachment) h.get(h.size() - 2).getAttachment()).title);
        assertEquals("推荐看看", h.get(h.size() - 1).getContent());
        host.runUntil(P2PMessageActivity.class, 2000);

        // 多选: none picked is refused; two picked get it after one confirmation
        MsgTransmitActivity to = forward(host, chat, "周五聚餐", null);
        // The top-right button opens multi-select; its panel is taken as the newest fragment in
        // the manager.
        Host.click(to, R.id.top_right_textview);
        host.run(500);
        List<Fragment> shown = to.getSupportFragmentManager().getFragments();
        View several = shown.get(shown.size() - 1).getView();
        several.findViewById(R.id.btnSelect).performClick();
        assertEquals("请选择转发联系人", Host.toast());
        ListView rows = several.findViewById(R.id.lv_last_chat_person);
        Chat.tapRow(host, rows, "138****0062");
        Chat.tapRow(host, rows, "138****0063");
        // The button counts the picks, e.g. two rows tapped gives 确定 (2).
        assertEquals("确定 (2)", ((TextView) several.findViewById(R.id.btnSelect)).getText().toString());
        several.findViewById(R.id.btnSelect).performClick();
        assertTrue(Host.dialog(), Host.dialog().startsWith("确定发送给：\n周五聚餐 |"));
        confirm(host);
        assertEquals("周五聚餐", last(b, a, SessionTypeEnum.P2P));
        assertEquals("周五聚餐", last(c, a, SessionTypeEnum.P2P));
        // b's history holds three: the link card, 周五聚餐, and a's forwarded copy.
        assertEquals(3, NimStandIn.history(b, a, SessionTypeEnum.P2P).size());
    }
}
