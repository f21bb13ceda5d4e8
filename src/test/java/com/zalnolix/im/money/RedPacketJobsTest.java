/*
 * Checks candy packets ("发糖") in one-to-one and team chats. Packets are made either on the app's
 * send screen or by packetFrom, which creates the packet on the backend and then posts a matching
 * custom IM message through NimStandIn. In both cases the attachment data holds the packet code in
 * quotes, and code() strips them for the backend. Grabs by other users go straight to the backend
 * through grab, while the logged-in user grabs through the chat, the open-packet screen and the
 * detail screen. Each result is then compared across the screens, the IM history and the backend
 * statement. Grab notices are posted as RedPacketHintAttachment messages and checked against what
 * the chat shows and keeps.
 */
package com.zalnolix.im.money;

import static com.zalnolix.im.money.MoneyJobsTest.PW;
import static com.zalnolix.im.money.MoneyJobsTest.buyJar;
import static com.zalnolix.im.money.MoneyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.CandyDetailActivity;
import com.zalnolix.im.activity.LookOtherLuckActivity;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.OpenRedPacketActivity;
import com.zalnolix.im.activity.SendRedPacketActivity;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.session.activity.P2PMessageActivity;
import com.zalnolix.im.session.activity.TeamMessageActivity;
import com.zalnolix.im.session.extension.RedPacketAttachment;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** Red packets ("发糖") in chats, from the launcher against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {
    final Host host = new Host();

    <T extends Activity> T open(Class<T> type) {
        // This is the same wait as in MoneyJobsTest: fail with the class name if the screen is
        // missing, then let its start-up requests finish.
        T a = host.runUntil(type, 3000);
        assertNotNull(type.getSimpleName(), a);
        host.run(1000);
        return a;
    }

    /** Registers a user with a sugar jar and 9 元 on the subscribe account; returns the IM account. */
    static String withJar(String phone) {
        String accid = Host.user(phone, PW);
        buyJar(phone);
        return accid;
    }

    /** Logs in through the app and waits for the start-up checks (the jar flag among them). */
    MainActivity login(String phone) {
        MainActivity main = (MainActivity) host.login(phone, PW);
        // The extra second lets the start-up checks answer before any chat screen relies on them.
        host.run(1000);
        return main;
    }

    /** Chat "+" → 发糖. */
    SendRedPacketActivity sendAction(Activity chat) {
        MoneyJobsTest.sendRedPacket(host, chat);
        return open(SendRedPacketActivity.class);
    }

    /** Pays on the pay-method step and goes back to the chat. */
    void pay(SendRedPacketActivity send, String needs) {
        // The wait lets the pay-method step load before its amount line, given as needs, is
        // checked.
        host.run(1000);
        assertTrue(Host.screen(send), Host.screen(send).contains(needs));
        Host.click(send, R.id.bt_send);
        host.run(1500);
        // A successful payment finishes the send screen and returns to the chat.
        assertTrue(send.isFinishing());
    }

    /** Taps the last red packet message shown in the chat. */
    void tapPacket(Activity chat) {
        ListView list = chat.findViewById(R.id.messageListView);
        // The search runs from the bottom so the newest packet is tapped; text and hint messages
        // are skipped by the attachment check.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            Object m = list.getAdapter().getItem(i);
            if (m instanceof IMMessage && ((IMMessage) m).getAttachment() instanceof RedPacketAttachment) {
                // Each row is built fresh by getView, and the click goes to its content view,
                // which is what opens the packet.
                list.getAdapter().getView(i, null, list).findViewById(R.id.message_item_content).performClick();
                return;
            }
        }
        throw new AssertionError("no red packet in " + Host.screen(chat));
    }

    /** The packet's code, as the app keeps it in the message (a JSON string). */
    static String code(IMMessage m) {
        String data = ((RedPacketAttachment) m.getAttachment()).getData();
        // Dropping the first and last characters removes the quotes, so "\"ABC\"" yields ABC; data
        // shorter than two characters throws.
        return data.substring(1, data.length() - 1);
    }

    static IMMessage last(String account, String session, SessionTypeEnum type) {
        List<IMMessage> h = NimStandIn.history(account, session, type);
        // This throws if the session has no history.
        return h.get(h.size() - 1);
    }

    /** Someone else's packet of n candies for count people, sent into a chat from their phone. */
    static IMMessage packetFrom(String phone, String accid, String session, SessionTypeEnum type, int n, int count) {
        // num is how many people can grab and sugarNum is how many candies the packet holds; data
        // in the reply is the packet code.
        String code = Host.call(phone, PW, "/api/v1/sugar-packets/create", "num", "" + count, "sugarNum", "" + n,
                "accountType", "002", "remark", "大吉").get("data").getAsString();
        RedPacketAttachment a = new RedPacketAttachment();
        // The code is quoted in the same form the app stores, so code() can strip the quotes.
        a.setData("\"" + code + "\"");
        a.setContent("大吉");
        a.setSendCandy("发糖了");
        IMMessage m = MessageBuilder.createCustomMessage(session, type, "发糖了", a);
        // The send must return 200, or the message is not in the chat.
        assertEquals(200, NimStandIn.send(accid, m));
        return m;
    }

    static JsonObject grab(String phone, IMMessage packet) {
        return Host.call(phone, PW, "/api/v1/sugar-packets/receive", "sugarCode", code(packet));
    }

    @Test
    public void sendToFriend() {
        // The friend has no jar, yet can still grab on the backend.
        String friend = Host.user("13700500301", PW);
        withJar("13700500300");
        MainActivity main = login("13700500300");
        SessionHelper.startP2PSession(main, friend);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        SendRedPacketActivity send = sendAction(chat);
        Host.click(send, R.id.bt_candying);
        assertEquals("请输入包糖颗数", Host.toast());
        Host.type(send, R.id.et_candying_count, "五");
        Host.click(send, R.id.bt_candying);
        // A count that is not a number is refused with the same toast as an empty one.
        assertEquals("请输入包糖颗数", Host.toast());
        Host.type(send, R.id.et_candying_count, "5");
        Host.type(send, R.id.et_candying_content, "恭喜发财");
        Host.click(send, R.id.bt_candying);
        // 5 candies cost 0.5元, which is 0.1 元 each.
        pay(send, "需支付0.5元（5颗糖）");
        host.runUntil(P2PMessageActivity.class, 3000);
        host.run(500);

        // The message is read from the friend's history, where the session is the sender's
        // account.
        IMMessage got = last(friend, NimStandIn.currentAccount(), SessionTypeEnum.P2P);
        assertEquals("恭喜发财", ((RedPacketAttachment) got.getAttachment()).getContent());
        assertTrue(Host.screen(chat).contains("恭喜发财"));
        // A one-person packet gives all 5 candies to the single grabber.
        assertEquals("5", grab("13700500301", got).getAsJsonObject("data").get("sugarNum").getAsString());
    }

    @Test
    public void sendToTeamOfThreeGrabbedByTwo() {
        String me = withJar("13700500310");
        String b = withJar("13700500311");
        String c = Host.user("13700500312", PW);
        // The team has three members: the sender, b and c.
        String tid = NimStandIn.createTeam(me, "糖友", TeamTypeEnum.Advanced, Arrays.asList(b, c));
        MainActivity main = login("13700500310");
        SessionHelper.startTeamSession(main, tid);
        TeamMessageActivity chat = open(TeamMessageActivity.class);
        SendRedPacketActivity send = sendAction(chat);
        Host.type(send, R.id.et_candying_copies, "十");
        Host.click(send, R.id.bt_candying);
        assertEquals("请输入发糖颗数", Host.toast());
        Host.type(send, R.id.et_candying_copies, "2001");
        Host.click(send, R.id.bt_candying);
        // 2001 is over the 2000-candy limit for one packet.
        assertEquals("一次最多只能发2000颗糖", Host.toast());
        Host.type(send, R.id.et_candying_copies, "3");
        Host.type(send, R.id.et_grab_persons, "2");
        Host.click(send, R.id.bt_candying);
        // With 3 candies, 2 people is over half of 3, so it is refused.
        assertEquals("抢糖人数应小于等于糖颗数的一半", Host.toast());
        Host.type(send, R.id.et_candying_copies, "10");
        Host.type(send, R.id.et_grab_persons, "4");
        Host.click(send, R.id.bt_candying);
        // 4 grabbers is more than the 3 members of the team.
        assertEquals("抢糖人数不能大于本群人数", Host.toast());
        Host.type(send, R.id.et_grab_persons, "2");
        Host.click(send, R.id.bt_candying);
        // 10 candies for 2 people costs 1.0元.
        pay(send, "需支付1.0元（10颗糖）");
        host.runUntil(TeamMessageActivity.class, 3000);
        host.run(500);

        // B grabs on the backend first, so the sender's tap in the chat takes the second and last
        // share.
        int byB = grab("13700500311", last(b, tid, SessionTypeEnum.Team)).getAsJsonObject("data").get("sugarNum").getAsInt();
        tapPacket(chat);
        OpenRedPacketActivity opened = open(OpenRedPacketActivity.class);
        Host.click(opened, R.id.bt_grab_candy);
        CandyDetailActivity detail = open(CandyDetailActivity.class);
        int mine = Integer.parseInt(text(detail, R.id.tv_candy_count));
        // However the 10 candies are split, the two shares must add up to 10.
        assertEquals(10, byB + mine);
        assertTrue(Host.screen(detail).contains("已领取2/2人"));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_get_info)).getAdapter().getCount());
        // what the packet's records say each got is what each one's sugar statement says
        assertEquals("+" + mine, statementIncome("13700500310"));
        assertEquals("+" + byB, statementIncome("13700500311"));
    }

    static String statementIncome(String phone) {
        JsonArray income = Host.call(phone, PW, "/api/v1/sugar-packets/sugar-account", "limit", "20", "offset", "0")
                .getAsJsonObject("data").getAsJsonArray("incomeList");
        // Each user here grabbed exactly once, so the income list has exactly one row.
        assertEquals(1, income.size());
        // The amount is signed, as in "+4".
        return income.get(0).getAsJsonObject().get("num").getAsString();
    }

    @Test
    public void grabAndSeeWhoGrabbed() {
        String me = withJar("13700500320");
        String b = withJar("13700500321");
        // the sender has no avatar: the packet still shows its state
        NimStandIn.updateUserInfo(b, Collections.singletonMap(UserInfoFieldEnum.AVATAR, (Object) null));
        withJar("13700500322");
        // This is a one-person packet of 3 candies that 0322 grabs first, so the user below comes
        // too late.
        IMMessage late = packetFrom("13700500321", b, me, SessionTypeEnum.P2P, 3, 1);
        grab("13700500322", late);
        MainActivity main = login("13700500320");
        SessionHelper.startP2PSession(main, b);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        tapPacket(chat);
        OpenRedPacketActivity opened = open(OpenRedPacketActivity.class);
        assertTrue(Host.screen(opened).contains("手慢了，糖已经抢完了"));
        // When the packet is empty, the grab button is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, opened.findViewById(R.id.bt_grab_candy).getVisibility());
        Host.click(opened, R.id.tv_look_friends_luck);
        LookOtherLuckActivity luck = open(LookOtherLuckActivity.class);
        assertTrue(Host.screen(luck).contains("已领取1/1人"));
        assertTrue(Host.screen(luck).contains("137****0322"));
        luck.onBackPressed();

        // A second one-person packet of 4 candies arrives from b while the user is still in the
        // app.
        packetFrom("13700500321", b, me, SessionTypeEnum.P2P, 4, 1);
        host.run(500);
        chat = open(P2PMessageActivity.class);
        tapPacket(chat);
        opened = open(OpenRedPacketActivity.class);
        Host.click(opened, R.id.bt_grab_candy);
        CandyDetailActivity detail = open(CandyDetailActivity.class);
        assertEquals("4", text(detail, R.id.tv_candy_count));
        // The save-to-jar link is shown on the detail screen after a grab.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_save_to_sugar).getVisibility());
        assertTrue(Host.screen(detail).contains("已领取1/1人"));
        detail.onBackPressed();
        // Tapping a packet that is already grabbed goes straight to the list of grabbers.
        tapPacket(open(P2PMessageActivity.class));
        assertTrue(Host.screen(open(LookOtherLuckActivity.class)).contains("已领取1/1人"));
    }

    @Test
    public void keepTheCandiesByBuyingAJar() {
        String b = withJar("13700500331");
        String me = Host.user("13700500330", PW);
        MoneyJobsTest.topUp("13700500330", "2");
        // flag is false here, so the jar has no auto-renew.
        Host.call("13700500330", PW, "/api/v1/sugar-packets/buyequipment", "num", "1", "flag", "false", "deposit", "false");
        MainActivity main = login("13700500330");
        // the jar falls due after the start-up check: the grab then says that the user has none
        BackendServer.lapseJar("13700500330");
        packetFrom("13700500331", b, me, SessionTypeEnum.P2P, 3, 1);
        SessionHelper.startP2PSession(main, b);
        tapPacket(open(P2PMessageActivity.class));
        Host.click(open(OpenRedPacketActivity.class), R.id.bt_grab_candy);
        CandyDetailActivity detail = open(CandyDetailActivity.class);
        // The detail screen offers to buy a jar so the grabbed candies can be kept.
        assertTrue(detail.findViewById(R.id.buy_sugar).isShown());
        Host.click(detail, R.id.buy_sugar);
        host.run(1000);
        assertEquals("开通糖罐成功,到期时间" + LocalDate.now().plusMonths(1), Host.toast());
        // After a successful purchase the buy button is hidden.
        assertFalse(detail.findViewById(R.id.buy_sugar).isShown());
    }

    /** The "X grabbed Y's candy" notice a grabber's app sends into the chat. */
    static void notice(String sender, String tid, String from, String grabber, IMMessage packet) {
        RedPacketHintAttachment hint = new RedPacketHintAttachment();
        hint.setFrom(from);
        hint.setGrabAccount(grabber);
        // The notice carries the packet's quoted code as it is in the packet message.
        hint.setCustomCode(((RedPacketAttachment) packet.getAttachment()).getData());
        hint.setMessageContent("领取了糖");
        assertEquals(200, NimStandIn.send(sender, MessageBuilder.createCustomMessage(tid, SessionTypeEnum.Team, "领取了糖", hint)));
    }

    @Test
    public void otherPeoplesGrabNoticesAreHidden() {
        String me = withJar("13700500340");
        String b = withJar("13700500341");
        String c = withJar("13700500342");
        String tid = NimStandIn.createTeam(b, "糖友", TeamTypeEnum.Advanced, Arrays.asList(me, c));
        login("13700500340");
        // This is a packet of 6 candies for 2 people in b's team.
        IMMessage packet = packetFrom("13700500341", b, tid, SessionTypeEnum.Team, 6, 2);
        grab("13700500342", packet);
        notice(c, tid, b, c, packet);
        grab("13700500340", packet);
        // Both grabbers post notices to the team: first c, then the user.
        notice(me, tid, b, me, packet);
        host.run(1000);
        int kept = 0;
        for (IMMessage m : NimStandIn.history(me, tid, SessionTypeEnum.Team)) {
            if (m.getAttachment() instanceof RedPacketHintAttachment) {
                assertEquals(me, ((RedPacketHintAttachment) m.getAttachment()).getGrabAccount());
                kept++;
            }
        }
        // Of the two notices, the user's history keeps only its own.
        assertEquals(1, kept);
    }

    /** Someone else's grab notice shows in no chat, loaded from history or arriving while the chat is open. */
    @Test
    public void otherPeoplesGrabNoticesShowInNoChat() {
        String me = withJar("13700500350");
        String b = withJar("13700500351");
        // c has no jar and does not grab; it only posts notices.
        String c = Host.user("13700500352", PW);
        String tid = NimStandIn.createTeam(b, "糖友", TeamTypeEnum.Advanced, Arrays.asList(me, c));
        IMMessage packet = packetFrom("13700500351", b, tid, SessionTypeEnum.Team, 6, 2);
        // One notice is posted before the chat opens, so it is loaded from history; the second
        // arrives while the chat is open.
        notice(c, tid, b, c, packet);
        SessionHelper.startTeamSession(login("13700500350"), tid);
        TeamMessageActivity chat = open(TeamMessageActivity.class);
        notice(c, tid, b, c, packet);
        host.run(500);
        ListView list = chat.findViewById(R.id.messageListView);
        // Every item in the message list is checked, and none may be a grab notice.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(((IMMessage) list.getAdapter().getItem(i)).getAttachment() instanceof RedPacketHintAttachment);
        }
    }
}
