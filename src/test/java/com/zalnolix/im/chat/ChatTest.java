package com.zalnolix.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.CandyDetailActivity;
import com.zalnolix.im.activity.LookOtherLuckActivity;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.OpenRedPacketActivity;
import com.zalnolix.im.activity.PersonInfoActivity;
import com.zalnolix.im.activity.SendRedPacketActivity;
import com.zalnolix.im.file.activity.FileBrowserActivity;
import com.zalnolix.im.file.activity.NewFileActivity;
import com.zalnolix.im.session.activity.P2PMessageActivity;
import com.zalnolix.im.session.activity.TeamMessageActivity;
import com.zalnolix.im.session.activity.WatchMessageGifActivity;
import com.zalnolix.im.session.emoji.EmoticonPickerView;
import com.zalnolix.im.team.activity.AdvancedTeamAnnounceActivity;
import com.zalnolix.im.team.activity.AdvancedTeamInfoActivity;
import com.zalnolix.im.team.activity.NewAdvancedTeamMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 9: the chat screens (S1-S24) from the launcher, against the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String PW = Chat.PW;

    private static String types(List<IMMessage> messages) {
        StringBuilder sb = new StringBuilder();
        for (IMMessage m : messages) {
            sb.append(sb.length() == 0 ? "[" : ", ").append(m.getMsgType());
        }
        return sb.append("]").toString();
    }

    private static File localFile(String name) throws IOException {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    /** Sends a text, a picture, a file and a candy packet from the chat's input panel. */
    private static void sendAll(Host host, Activity chat, String text, boolean team) throws IOException {
        Chat.send(host, chat, text);
        Chat.sendPicture(host, chat, text + ".png");
        localFile(text + ".txt");
        Chat.plus(host, chat, R.string.input_panel_file);
        FileBrowserActivity browser = host.runUntil(FileBrowserActivity.class, 2000);
        Chat.tapRow(host, (ListView) browser.findViewById(R.id.file_browser_listview), text + ".txt");
        host.runUntil(chat.getClass(), 2000);
        Chat.plus(host, chat, R.string.input_panel_send_red_packet);
        SendRedPacketActivity form = host.runUntil(SendRedPacketActivity.class, 2000);
        Host.type(form, R.id.et_candying_content, text + "的糖");
        if (team) {
            // S9: more grabbers than the team has members is refused
            Host.type(form, R.id.et_grab_persons, "3");
            Host.type(form, R.id.et_candying_copies, "6");
            Host.click(form, R.id.bt_candying);
            assertEquals("抢糖人数不能大于本群人数", Chat.toast());
            Host.type(form, R.id.et_grab_persons, "2");
        } else {
            // S9: no count is refused
            Host.click(form, R.id.bt_candying);
            assertEquals("请输入包糖颗数", Chat.toast());
            Host.type(form, R.id.et_candying_count, "3");
        }
        Host.click(form, R.id.bt_candying);
        host.run(1500);
        Host.click(form, R.id.bt_send);
        host.runUntil(chat.getClass(), 3000);
        host.run(300);
    }

    private static String sent(String me, String text) {
        return "MsgViewHolderText: " + text + " | \nMsgViewHolderPicture: \nMsgViewHolderFile: " + text + ".txt | 2.0KB | \n"
                + "MsgViewHolderRedPacket: " + me + "发糖了 | " + text + "的糖 | \n";
    }

    /** S2, S7-S11 and the exchange: two accounts trade a text, a picture, a file and candy in a P2P chat and a team. */
    @Test
    public void twoAccountsExchangeTextPictureFileAndCandy() throws IOException {
        Host host = new Host();
        String b = Host.user("13812400002", PW);
        String a = Host.user("13812400001", PW);
        Chat.jar("13812400001");
        Chat.jar("13812400002");
        NimStandIn.befriend(a, b);
        NimStandIn.createTeam(a, "周末爬山", TeamTypeEnum.Advanced, Arrays.asList(b));
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "在吗"));

        MainActivity main = (MainActivity) host.login("13812400001", PW);
        P2PMessageActivity p2p = Chat.open(host, main, "138****0002", P2PMessageActivity.class);
        // S2: a blank text can't be sent
        assertFalse(Chat.type(host, p2p, "   "));
        // S7: a picture picked and then given up sends nothing
        Chat.plus(host, p2p, R.string.input_panel_photo);
        shadowOf(p2p).receiveResult(shadowOf(p2p).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, Chat.list(p2p).getCount());
        sendAll(host, p2p, "甲说", false);
        p2p.onBackPressed();
        host.run(300);
        TeamMessageActivity team = Chat.open(host, main, "周末爬山", TeamMessageActivity.class);
        sendAll(host, team, "甲在群里说", true);

        main = Chat.switchTo(host, "13812400002");
        p2p = Chat.open(host, main, "138****0001", P2PMessageActivity.class);
        assertEquals("MsgViewHolderText: 在吗 | \n" + sent("138****0001", "甲说"), Chat.rows(p2p));
        // S10: open A's candy and take a share; S11: the hint shows in the chat
        Chat.row(p2p, "甲说的糖").performClick();
        OpenRedPacketActivity open = host.runUntil(OpenRedPacketActivity.class, 3000);
        Host.click(open, R.id.bt_grab_candy);
        assertTrue(host.runUntil(CandyDetailActivity.class, 3000) != null);
        host.top().finish();
        host.runUntil(P2PMessageActivity.class, 2000);
        assertTrue(Chat.rows(p2p), Chat.rows(p2p).endsWith("MsgViewRedPacketTextHolder: 你领取了138****0001发的糖 | \n"));
        // S10: a packet already taken opens the list of who took it
        Chat.row(p2p, "甲说的糖").performClick();
        assertTrue(host.runUntil(LookOtherLuckActivity.class, 3000) != null);
        host.top().finish();
        host.runUntil(P2PMessageActivity.class, 2000);
        sendAll(host, p2p, "乙说", false);
        p2p.onBackPressed();
        host.run(300);
        team = Chat.open(host, main, "周末爬山", TeamMessageActivity.class);
        assertEquals("MsgViewHolderNotification: 138****0001邀请你加入了群聊 | \n" + sent("138****0001", "甲在群里说"), Chat.rows(team));
        sendAll(host, team, "乙在群里说", true);

        main = Chat.switchTo(host, "13812400001");
        p2p = Chat.open(host, main, "138****0002", P2PMessageActivity.class);
        assertTrue(Chat.rows(p2p), Chat.rows(p2p).endsWith("138****0002领取了你发的糖 | \n" + sent("138****0002", "乙说")));
        p2p.onBackPressed();
        host.run(300);
        team = Chat.open(host, main, "周末爬山", TeamMessageActivity.class);
        assertTrue(Chat.rows(team), Chat.rows(team).endsWith(sent("138****0001", "甲在群里说") + sent("138****0002", "乙在群里说")));
        // the other's messages are drawn on the left with their sender's name
        assertTrue(Chat.texts(Chat.list(team).getAdapter().getView(6, null, Chat.list(team))).startsWith("138****0002 | "));
    }

    /** S1, S5, S6, S18, S19, S23 (clear), S24: the P2P screen's header, voice, emoji, stickers, draft, info and leaving. */
    @Test
    public void headerVoiceEmojiStickerDraftInfoAndLeaving() throws IOException {
        Host host = new Host();
        String b = Host.user("13812400012", PW);
        String a = Host.user("13812400011", PW);
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "早"));
        MainActivity main = (MainActivity) host.login("13812400011", PW);
        // S1: a chat with yourself is "我的电脑"
        Host.click(main, R.id.main_tab_contact);
        host.run(300);
        Chat.tapRow(host, ((com.zalnolix.im.common.ui.ptr.PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView(), "我的电脑");
        P2PMessageActivity chat = host.runUntil(P2PMessageActivity.class, 2000);
        assertTrue(Host.screen(chat), Host.screen(chat).startsWith("‹ | 消息 | 我的电脑 |"));
        chat.finish();
        chat = Chat.open(host, main, "138****0012", P2PMessageActivity.class);
        assertTrue(Host.screen(chat), Host.screen(chat).startsWith("‹ | 消息 | 138****0012 |"));

        // S5: hold to talk; sliding up before letting go cancels
        Host.click(chat, R.id.buttonAudioMessage);
        View talk = chat.findViewById(R.id.audioRecord);
        assertEquals(View.VISIBLE, talk.getVisibility());
        int[] at = new int[2];
        talk.getLocationOnScreen(at);
        Chat.touch(talk, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Chat.touch(talk, MotionEvent.ACTION_MOVE, at[0], at[1] - 100);
        assertTrue(Host.screen(chat).contains(chat.getString(R.string.recording_cancel_tip)));
        Chat.touch(talk, MotionEvent.ACTION_UP, at[0], at[1] - 100);
        host.run(300);
        assertEquals(1, Chat.list(chat).getCount());
        Chat.touch(talk, MotionEvent.ACTION_DOWN, at[0], at[1]);
        host.run(200);
        Chat.touch(talk, MotionEvent.ACTION_UP, at[0], at[1]);
        host.run(300);
        // S7: a video from the gallery, then where I am (which the phone doesn't know at first); S8: a file browser left empty-handed
        Chat.plus(host, chat, R.string.input_panel_video);
        Chat.answer(host, chat, new Intent().setData(Uri.fromFile(Chat.png(chat, "片段.mp4"))));
        Chat.plus(host, chat, R.string.input_panel_location);
        assertEquals("获取位置失败", Chat.toast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Chat.plus(host, chat, R.string.input_panel_location);
        Chat.plus(host, chat, R.string.input_panel_file);
        host.runUntil(FileBrowserActivity.class, 2000).onBackPressed();
        host.runUntil(P2PMessageActivity.class, 2000);
        List<IMMessage> h = NimStandIn.history(b, a, SessionTypeEnum.P2P);
        assertEquals("[text, audio, video, location]", types(h));

        // S6: an emoji goes into the box as a picture; the delete key takes it out again; a sticker is sent at once
        Host.click(chat, R.id.buttonTextMessage);
        Host.click(chat, R.id.emoji_button);
        host.run(300);
        EmoticonPickerView picker = chat.findViewById(R.id.emoticon_picker_view);
        GridView emojis = (GridView) picker.getChildAt(0);
        emojis.performItemClick(null, 1, 1);
        EditText box = chat.findViewById(R.id.editTextMessage);
        assertEquals("[大笑]", box.getText().toString());
        assertEquals(1, box.getText().getSpans(0, box.length(), ImageSpan.class).length);
        emojis.performItemClick(null, emojis.getCount() - 1, 0);
        assertEquals("", box.getText().toString());
        Chat.send(host, chat, "好的[强]");
        ((GridView) picker.getChildAt(1)).performItemClick(null, 2, 2);
        host.run(300);
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderText: 好的[强] | \nMsgViewHolderSticker: \n"));

        // S24: back first closes the open panel, then leaves to the main screen; S18: the unsent text is kept
        Chat.type(host, chat, "晚上吃什么");
        assertEquals(View.VISIBLE, picker.getVisibility());
        chat.onBackPressed();
        host.run(300);
        assertEquals(chat, host.top());
        chat.onBackPressed();
        assertTrue(host.runUntil(MainActivity.class, 2000) != null);
        chat = Chat.open(host, main, "138****0012", P2PMessageActivity.class);
        assertEquals("晚上吃什么", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());

        // S19: the contact's info; S23: clearing the history there empties the chat
        Host.click(chat, R.id.top_right_textview);
        PersonInfoActivity info = host.runUntil(PersonInfoActivity.class, 2000);
        Chat.tap(host, info, info.getString(R.string.label_qingkongliaotianji));
        Chat.tapDialog(host, "确定");
        info.finish();
        host.runUntil(P2PMessageActivity.class, 2000);
        assertEquals(0, Chat.list(chat).getCount());
    }

    /** S13, S14, S16, S17: link previews and cards, links in text, call records, guesses, unknown messages, pictures. */
    @Test
    public void linksCallRecordsGuessUnknownAndPictures() throws Exception {
        Host host = new Host();
        String b = Host.user("13812400022", PW);
        String a = Host.user("13812400021", PW);
        for (int i = 1; i <= 59; i++) {
            NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "第" + i + "条"));
        }
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "看看 www.example.com 这个"));
        MainActivity main = (MainActivity) host.login("13812400021", PW);
        P2PMessageActivity chat = Chat.open(host, main, "138****0022", P2PMessageActivity.class);

        // S23: a message found by search is located (the search screens post its uuid), older ones loaded on the way
        assertTrue(Chat.list(chat).getCount() < 60);
        EventBus.getDefault().post(NimStandIn.history(a, b, SessionTypeEnum.P2P).get(0).getUuid(), "com.zalnolix.msg.uuid");
        host.run(300);
        assertEquals(60, Chat.list(chat).getCount());
        assertEquals(0, Chat.list(chat).getSelectedItemPosition());

        // S14: a link in a text opens in the app's browser
        TextView body = Chat.row(chat, "www.example.com").findViewById(R.id.nim_message_item_text_body);
        for (ClickableSpan span : ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)) {
            if (!(span instanceof URLSpan)) {
                span.onClick(body);
            }
        }
        assertEquals("http://www.example.com", Chat.web(host));

        // S13: typing a link previews the page; the preview is sent as a link card (a plain word is no link)
        try (Chat.Page page = new Chat.Page("<html><head><title>秋季登山路线</title><meta name=\"description\" content=\"五条适合新手的路线\"></head></html>")) {
            Chat.type(host, chat, "登山");
            host.run(1500);
            assertEquals(null, Chat.popup());
            Chat.type(host, chat, page.url);
            host.run(1500);
            View card = Chat.popup();
            assertEquals("秋季登山路线 | 五条适合新手的路线 | ", Chat.texts(card));
            card.performClick();
            host.run(300);
        }
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderUrlParse: 秋季登山路线 | 五条适合新手的路线 | \n"));
        // S14: the card opens its page
        Chat.row(chat, "秋季登山路线").performClick();
        assertTrue(Chat.web(host).endsWith("/hike"));

        // S16: call records, a guess and a message type this app doesn't know
        NimStandIn.sendCallRecord(b, a, AVChatType.AUDIO, AVChatRecordState.Success, 75);
        NimStandIn.sendCallRecord(b, a, AVChatType.VIDEO, AVChatRecordState.Missed, 0);
        Chat.server(b, a, SessionTypeEnum.P2P, "{\"type\":1,\"data\":{\"value\":2}}");
        Chat.server(b, a, SessionTypeEnum.P2P, "{\"type\":99,\"data\":{}}");
        // S17: a picture from B
        NimStandIn.send(b, MessageBuilder.createImageMessage(a, SessionTypeEnum.P2P, Chat.png(chat, "猫.png")));
        host.run(500);
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderAVChat: 01:15 | \nMsgViewHolderAVChat: 未接听 | \n"
                + "MsgViewHolderGuess: \nMsgViewHolderUnknown: [暂不支持的消息类型] | \nMsgViewHolderPicture: \n"));

        // S17: the picture full-screen, saved to the phone's pictures; a tap closes it
        List<ContentValues> saved = Chat.mediaIndex();
        Chat.list(chat).getAdapter().getView(Chat.list(chat).getCount() - 1, null, Chat.list(chat)).findViewById(R.id.message_item_content).performClick();
        WatchMessageGifActivity watch = host.runUntil(WatchMessageGifActivity.class, 2000);
        host.run(500);
        watch.findViewById(R.id.watch_image_view).performLongClick();
        Chat.tapDialog(host, "保存到手机");
        assertEquals("图片已保存到手机相册", Chat.toast());
        assertTrue(new File(saved.get(0).getAsString(MediaStore.Images.Media.DATA)).isFile());
        Host.click(watch, R.id.watch_image_view);
        assertTrue(host.runUntil(P2PMessageActivity.class, 2000) != null);
    }

    /** S1, S3, S4, S11, S12, S19, S20, S21 in a team: announcement dot, new-file banner, @-mentions, ban notices, muted input. */
    @Test
    public void teamAnnouncementFileMentionsAndMute() throws IOException {
        Host host = new Host();
        String b = Host.user("13812400032", PW);
        String c = Host.user("13812400033", PW);
        String a = Host.user("13812400031", PW);
        String tid = NimStandIn.createTeam(b, "读书会", TeamTypeEnum.Advanced, Arrays.asList(a, c));
        Host.call("13812400032", PW, "/api/v1/group/create-notice", "tid", tid, "title", "本周书目", "content", "三体第一部");
        NimStandIn.send(b, MessageBuilder.createFileMessage(tid, SessionTypeEnum.Team, localFile("书单.txt"), "书单.txt"));
        MainActivity main = (MainActivity) host.login("13812400031", PW);
        TeamMessageActivity chat = Chat.open(host, main, "读书会", TeamMessageActivity.class);
        host.run(1500);

        // S1/S20: the team's title and the new-announcement dot; the notice button opens the announcements
        assertTrue(Host.screen(chat), Host.screen(chat).startsWith("‹ | 消息 | 读书会 |"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.im_tips_advance).getVisibility());
        Host.click(chat, R.id.top_search_bar);
        AdvancedTeamAnnounceActivity notices = host.runUntil(AdvancedTeamAnnounceActivity.class, 2000);
        host.run(500);
        assertTrue(Host.screen(notices).contains("三体第一部"));
        notices.finish();
        host.runUntil(TeamMessageActivity.class, 2000);

        // S21: the banner of B's new file opens the team's files; touching the chat puts it away for good
        View banner = chat.findViewById(R.id.top_file_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(Chat.texts(banner), Chat.texts(banner).startsWith("书单.txt | 2.0KB | 138****0032发布于"));
        banner.performClick();
        host.runUntil(NewFileActivity.class, 2000).finish();
        host.runUntil(TeamMessageActivity.class, 2000);
        Chat.list(chat).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.run(1500);
        assertEquals(View.GONE, banner.getVisibility());

        EditText box = chat.findViewById(R.id.editTextMessage);
        // S12: B mutes A for 5 minutes: the input bar locks and counts down; S11: the notices show in the chat
        Host.call("13812400032", PW, "/api/v1/ban/chat-user", "tid", tid, "accid", a, "time", "5");
        Chat.server(b, tid, SessionTypeEnum.Team, "{\"type\":8,\"data\":{\"type\":\"1\",\"ban_accid\":\"" + a + "\",\"opt_accid\":\"" + b + "\",\"time\":300}}");
        host.run(1000);
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewRedPacketTextHolder: 138****0031被群主禁言5分钟 | \n"));
        assertEquals("禁言中，4分钟后解禁", box.getHint().toString());
        assertFalse(box.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("禁言中，3分钟后解禁", box.getHint().toString());
        Host.call("13812400032", PW, "/api/v1/ban/lift-chat-user", "tid", tid, "accid", a);
        Chat.server(b, tid, SessionTypeEnum.Team, "{\"type\":9,\"data\":{\"type\":\"1\",\"ban_accid\":\"" + a + "\",\"opt_accid\":\"" + b + "\"}}");
        host.run(1000);
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("群主解除了对138****0031禁言 | \n"));
        assertTrue(box.isEnabled());

        // S3: typing @ picks a member; picking yourself is refused
        Chat.type(host, chat, "@");
        NewAdvancedTeamMemberActivity members = host.runUntil(NewAdvancedTeamMemberActivity.class, 2000);
        host.run(500);
        Chat.tapRow(host, (ListView) members.findViewById(R.id.team_member_expandListview), "138****0031");
        assertEquals("不能@自己", Chat.toast());
        Chat.tapRow(host, (ListView) members.findViewById(R.id.team_member_expandListview), "138****0033");
        host.runUntil(TeamMessageActivity.class, 2000);
        assertEquals("@138****0033 ", box.getText().toString());
        box.append("周六见");
        Host.click(chat, R.id.buttonSendMessage);
        host.run(300);
        List<IMMessage> h = NimStandIn.history(c, tid, SessionTypeEnum.Team);
        assertEquals(c + " ", h.get(h.size() - 1).getRemoteExtension().get("cids"));

        // S4: a message that @-mentions someone else shows no badge; one that mentions me does, and a tap jumps to it
        Map<String, Object> ext = new HashMap<>();
        ext.put("cids", b + " ");
        ext.put("names", "@138****0032 ");
        IMMessage other = MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "@138****0032 收到");
        other.setRemoteExtension(ext);
        NimStandIn.send(c, other);
        host.run(300);
        assertEquals(View.GONE, chat.findViewById(R.id.iv_call_me).getVisibility());
        ext = new HashMap<>(ext);
        ext.put("cids", a + " ");
        IMMessage mine = MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "@138****0031 带书");
        mine.setRemoteExtension(ext);
        NimStandIn.send(c, mine);
        host.run(1200);
        View badge = chat.findViewById(R.id.iv_call_me);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(0f, badge.getTranslationX(), 0.1);
        badge.performClick();
        host.run(1200);
        assertEquals(400f, badge.getTranslationX(), 0.1);

        // S19: the team's info; once A is out of the team it is refused
        Host.click(chat, R.id.top_right_textview);
        host.runUntil(AdvancedTeamInfoActivity.class, 2000).finish();
        host.runUntil(TeamMessageActivity.class, 2000);
        NimStandIn.leaveTeam(tid, a);
        host.run(500);
        Host.click(chat, R.id.top_right_textview);
        assertEquals("该群已解散或你已不在群中", Chat.toast());
    }

    /** S1, S15, S22: helper accounts: no input bar; the order card opens its page; the recharge helper's chat shares the app. */
    @Test
    public void helperChatsOrderCardAndShare() {
        Host host = new Host();
        String a = Host.user("13812400041", PW);
        Chat.helper("ube_helper", "医美小助手", "{\"um_auth\":true}");
        Chat.server("ube_helper", a, SessionTypeEnum.P2P, "{\"type\":7,\"data\":{\"order_type\":\"1\",\"name\":\"王女士\",\"sex\":\"女\","
                + "\"project\":\"洁牙\",\"time\":\"2024-06-01 10:00\",\"pat_status\":\"待服务\",\"link\":{\"url\":\"ftp://orders/1\",\"text\":\"查看订单详情\"}}}");
        Chat.server("ube_helper", a, SessionTypeEnum.P2P, "{\"type\":7,\"data\":{\"order_type\":\"1\",\"name\":\"王女士\",\"sex\":\"女\","
                + "\"project\":\"美白\",\"time\":\"2024-06-02 15:00\",\"pat_status\":\"待支付\",\"link\":{\"url\":\"http://orders.example/2\",\"text\":\"查看订单详情\"}}}");
        Chat.helper("hcjvnpmetkozdafw7-lbpw", "话费充值小助手", null);
        NimStandIn.send("hcjvnpmetkozdafw7-lbpw", MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "充值成功"));
        MainActivity main = (MainActivity) host.login("13812400041", PW);

        P2PMessageActivity chat = Chat.open(host, main, "医美小助手", P2PMessageActivity.class);
        assertEquals(View.GONE, chat.findViewById(R.id.messageActivityBottomLayout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.top_right_textview).getVisibility());
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderUbe: 王女士 | 美白 | 女 | 待支付 | 2024-06-02 15:00 | 查看订单详情 | \n"));
        // a link that is no web page opens nothing
        Chat.row(chat, "洁牙").findViewById(R.id.tv_order_detail).performClick();
        assertEquals(chat, host.run(300));
        Chat.row(chat, "美白").findViewById(R.id.tv_order_detail).performClick();
        assertEquals("http://orders.example/2", Chat.web(host));
        chat.onBackPressed();
        host.runUntil(MainActivity.class, 2000);

        chat = Chat.open(host, main, "话费充值小助手", P2PMessageActivity.class);
        assertEquals(View.GONE, chat.findViewById(R.id.messageActivityBottomLayout).getVisibility());
        Host.click(chat, R.id.iv_share);
        host.run(300);
        assertEquals("微信 分享失败", Chat.toast());
    }
}
