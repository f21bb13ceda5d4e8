package com.zalnolix.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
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
import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;
import com.zalnolix.im.file.activity.FileActivity;
import com.zalnolix.im.file.activity.FileBrowserActivity;
import com.zalnolix.im.file.activity.NewFileActivity;
import com.zalnolix.im.session.activity.P2PMessageActivity;
import com.zalnolix.im.session.activity.TeamMessageActivity;
import com.zalnolix.im.session.activity.WatchMessageGifActivity;
import com.zalnolix.im.team.activity.AdvancedTeamAnnounceActivity;
import com.zalnolix.im.team.activity.AdvancedTeamInfoActivity;
import com.zalnolix.im.team.activity.NewAdvancedTeamMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat screens from the launcher, against the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String PW = Chat.PW;

    private static File localFile(String name) throws IOException {
        Environment.getExternalStorageDirectory().mkdirs();
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    /** Closes the screen on top (as its back arrow does) and waits for the one below. */
    private static void close(Host host, Class<? extends Activity> type) {
        host.runUntil(type, 3000).finish();
        host.run(300);
    }

    private static void back(Host host, Activity chat) {
        chat.onBackPressed();
        host.run(300);
    }

    /** Sends a text, a picture, a file and a candy packet from the chat's input panel; the candy form refuses a wrong count first. */
    private static void sendAll(Host host, Activity chat, String text, boolean team) throws IOException {
        Chat.send(host, chat, text);
        Chat.plus(host, chat, R.string.input_panel_photo);
        Chat.answer(host, chat, new Intent().setData(Uri.fromFile(Chat.png(chat, text + ".png"))));
        localFile(text + ".txt");
        Chat.plus(host, chat, R.string.input_panel_file);
        FileBrowserActivity browser = host.runUntil(FileBrowserActivity.class, 2000);
        Chat.tapRow(host, (ListView) browser.findViewById(R.id.file_browser_listview), text + ".txt");
        host.runUntil(chat.getClass(), 2000);
        Chat.plus(host, chat, R.string.input_panel_send_red_packet);
        SendRedPacketActivity form = host.runUntil(SendRedPacketActivity.class, 2000);
        Host.type(form, R.id.et_candying_content, text + "的糖");
        int count = team ? R.id.et_grab_persons : R.id.et_candying_count;
        if (team) {
            Host.type(form, R.id.et_candying_copies, "6");
        }
        Host.type(form, count, team ? "3" : "");
        Host.click(form, R.id.bt_candying);
        assertEquals(team ? "抢糖人数不能大于本群人数" : "请输入包糖颗数", Host.toast());
        Host.type(form, count, team ? "2" : "3");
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

    /** Two accounts trade a text, a picture, a file and candy in a P2P chat and in a team, and take the candy. */
    @Test
    public void twoAccountsExchangeTextPictureFileAndCandy() throws IOException {
        Host host = new Host();
        String b = Host.user("13812490002", PW);
        String a = Host.user("13812490001", PW);
        Chat.jar("13812490001");
        Chat.jar("13812490002");
        NimStandIn.befriend(a, b);
        NimStandIn.createTeam(a, "周末爬山", TeamTypeEnum.Advanced, Arrays.asList(b));
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "在吗"));

        MainActivity main = (MainActivity) host.login("13812490001", PW);
        P2PMessageActivity p2p = Chat.open(host, main, "138****0002", P2PMessageActivity.class);
        // A blank text can't be sent; a picture given up in the gallery sends nothing
        assertFalse(Chat.type(host, p2p, "   "));
        Chat.plus(host, p2p, R.string.input_panel_photo);
        shadowOf(p2p).receiveResult(shadowOf(p2p).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, Chat.list(p2p).getCount());
        sendAll(host, p2p, "甲说", false);
        back(host, p2p);
        sendAll(host, Chat.open(host, main, "周末爬山", TeamMessageActivity.class), "甲在群里说", true);

        main = host.switchTo("13812490002", Chat.PW);
        p2p = Chat.open(host, main, "138****0001", P2PMessageActivity.class);
        assertEquals("MsgViewHolderText: 在吗 | \n" + sent("138****0001", "甲说"), Chat.rows(p2p));
        // B takes a share of A's candy; the hint shows in the chat; a packet taken already shows who took it
        Chat.row(p2p, "甲说的糖").performClick();
        Host.click(host.runUntil(OpenRedPacketActivity.class, 3000), R.id.bt_grab_candy);
        close(host, CandyDetailActivity.class);
        assertTrue(Chat.rows(p2p), Chat.rows(p2p).endsWith("MsgViewRedPacketTextHolder: 你领取了138****0001发的糖 | \n"));
        Chat.row(p2p, "甲说的糖").performClick();
        close(host, LookOtherLuckActivity.class);
        sendAll(host, p2p, "乙说", false);
        back(host, p2p);
        TeamMessageActivity team = Chat.open(host, main, "周末爬山", TeamMessageActivity.class);
        assertEquals("MsgViewHolderNotification: 138****0001邀请你加入了群聊 | \n" + sent("138****0001", "甲在群里说"), Chat.rows(team));
        sendAll(host, team, "乙在群里说", true);

        main = host.switchTo("13812490001", Chat.PW);
        p2p = Chat.open(host, main, "138****0002", P2PMessageActivity.class);
        assertTrue(Chat.rows(p2p), Chat.rows(p2p).endsWith("138****0002领取了你发的糖 | \n" + sent("138****0002", "乙说")));
        back(host, p2p);
        team = Chat.open(host, main, "周末爬山", TeamMessageActivity.class);
        assertTrue(Chat.rows(team), Chat.rows(team).endsWith(sent("138****0001", "甲在群里说") + sent("138****0002", "乙在群里说")));
    }

    /** A P2P chat: its title, panels, back key, draft, the contact's info and clearing the history. */
    @Test
    public void headerVoiceMediaEmojiDraftInfoAndLeaving() throws IOException {
        Host host = new Host();
        String b = Host.user("13812490012", PW);
        String a = Host.user("13812490011", PW);
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "早"));
        MainActivity main = (MainActivity) host.login("13812490011", PW);
        // The other's name is the title; a chat with yourself is "我的电脑"
        Host.click(main, R.id.main_tab_contact);
        host.run(300);
        Chat.tapRow(host, ((PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView(), "我的电脑");
        assertTrue(Host.screen(host.top()).startsWith("‹ | 消息 | 我的电脑 |"));
        host.top().finish();
        P2PMessageActivity chat = Chat.open(host, main, "138****0012", P2PMessageActivity.class);
        assertTrue(Host.screen(chat).startsWith("‹ | 消息 | 138****0012 |"));

        // Hold to talk; sliding up before letting go cancels
        Host.click(chat, R.id.buttonAudioMessage);
        View talk = chat.findViewById(R.id.audioRecord);
        int[] at = new int[2];
        talk.getLocationOnScreen(at);
        Chat.touch(talk, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Chat.touch(talk, MotionEvent.ACTION_MOVE, at[0], at[1] - 100);
        assertTrue(Host.screen(chat).contains("松开手指，取消发送"));
        Chat.touch(talk, MotionEvent.ACTION_UP, at[0], at[1] - 100);
        Chat.touch(talk, MotionEvent.ACTION_DOWN, at[0], at[1]);
        host.run(200);
        Chat.touch(talk, MotionEvent.ACTION_UP, at[0], at[1]);
        // A video; where I am (unknown to the phone at first); a file browser left empty-handed sends nothing
        Chat.plus(host, chat, R.string.input_panel_video);
        Chat.answer(host, chat, new Intent().setData(Uri.fromFile(Chat.png(chat, "片段.mp4"))));
        Chat.plus(host, chat, R.string.input_panel_location);
        assertEquals("获取位置失败", Host.toast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Chat.plus(host, chat, R.string.input_panel_location);
        Chat.plus(host, chat, R.string.input_panel_file);
        back(host, host.runUntil(FileBrowserActivity.class, 2000));
        StringBuilder types = new StringBuilder();
        for (IMMessage m : NimStandIn.history(b, a, SessionTypeEnum.P2P)) {
            types.append(m.getMsgType()).append(' ');
        }
        assertEquals("text audio video location ", types.toString());
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderAudio: 00:01 | \nMsgViewHolderVideo: 00:00 | \nMsgViewHolderLocation: 31.23,0.0 | \n"));

        // An emoji goes into the box as a picture, the delete key takes it out whole; a sticker goes at once
        Host.click(chat, R.id.buttonTextMessage);
        Host.click(chat, R.id.emoji_button);
        host.run(300);
        ViewGroup picker = chat.findViewById(R.id.emoticon_picker_view);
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

        // Back first closes the open panel, then leaves to the main screen; the unsent text is kept
        Chat.type(host, chat, "晚上吃什么");
        assertEquals(View.VISIBLE, picker.getVisibility());
        back(host, chat);
        assertEquals(chat, host.top());
        back(host, chat);
        assertTrue(host.top() instanceof MainActivity);
        chat = Chat.open(host, main, "138****0012", P2PMessageActivity.class);
        assertEquals("晚上吃什么", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());

        // The contact's info; clearing the history there empties the chat
        Host.click(chat, R.id.top_right_textview);
        Chat.tap(host, host.runUntil(PersonInfoActivity.class, 2000), "清空聊天记录");
        Chat.tapDialog(host, "确定");
        close(host, PersonInfoActivity.class);
        assertEquals(0, Chat.list(chat).getCount());
    }

    /** A voice message, a video and a location from the other side show as such; the voice plays, the video opens its file screen. */
    @Test
    public void voiceVideoAndLocationReceived() throws IOException {
        Host host = new Host();
        String b = Host.user("13812490052", PW);
        String a = Host.user("13812490051", PW);
        MainActivity main = (MainActivity) host.login("13812490051", PW);
        NimStandIn.send(b, MessageBuilder.createAudioMessage(a, SessionTypeEnum.P2P, localFile("说.aac"), 1445));
        NimStandIn.send(b, MessageBuilder.createVideoMessage(a, SessionTypeEnum.P2P, Chat.png(main, "片段.mp4"), 3000, 40, 30, "片段.mp4"));
        NimStandIn.send(b, MessageBuilder.createLocationMessage(a, SessionTypeEnum.P2P, 31.23, 121.47, "人民广场"));
        P2PMessageActivity chat = Chat.open(host, main, "138****0052", P2PMessageActivity.class);
        assertEquals("MsgViewHolderAudio: 00:01 | \nMsgViewHolderVideo: 00:03 | \nMsgViewHolderLocation: 人民广场 | \n", Chat.rows(chat));

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1445, 0));
        Chat.row(chat, "00:01").performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
        View video = Chat.row(chat, "00:03");
        assertEquals(40, ((BitmapDrawable) ((ImageView) video.findViewById(R.id.message_item_video_thumb)).getDrawable()).getBitmap().getWidth());
        video.performClick();
        FileActivity file = host.runUntil(FileActivity.class, 2000);
        Host.click(file, R.id.bt_open_file);
        assertEquals("video/mp4", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    /** Links, link cards, call records, guesses, unknown messages, pictures. */
    @Test
    public void linksCallRecordsGuessUnknownAndPictures() throws Exception {
        Host host = new Host();
        String b = Host.user("13812490022", PW);
        String a = Host.user("13812490021", PW);
        for (int i = 1; i <= 59; i++) {
            NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "第" + i + "条"));
        }
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "看看 www.example.com 这个"));
        MainActivity main = (MainActivity) host.login("13812490021", PW);
        P2PMessageActivity chat = Chat.open(host, main, "138****0022", P2PMessageActivity.class);

        // A message found by search (the search screens post its uuid) is located, older ones loaded on the way
        assertTrue(Chat.list(chat).getCount() < 60);
        EventBus.getDefault().post(NimStandIn.history(a, b, SessionTypeEnum.P2P).get(0).getUuid(), "com.zalnolix.msg.uuid");
        host.run(300);
        assertEquals(60, Chat.list(chat).getCount());
        assertEquals(0, Chat.list(chat).getSelectedItemPosition());

        // A link in a text opens in the app's browser
        TextView body = Chat.row(chat, "www.example.com").findViewById(R.id.nim_message_item_text_body);
        for (ClickableSpan span : ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)) {
            if (!(span instanceof URLSpan)) {
                span.onClick(body);
            }
        }
        assertEquals("http://www.example.com", Chat.web(host));
        // a tap on the link runs the first clickable span under it (as the text's link handling does): the same
        int off = body.getText().toString().indexOf("example");
        ((Spanned) body.getText()).getSpans(off, off, ClickableSpan.class)[0].onClick(body);
        assertEquals("http://www.example.com", Chat.web(host));

        // A typed link is previewed and sent as a card (a plain word is no link); the card opens its page
        try (Chat.Page page = new Chat.Page("<title>秋季登山路线</title><meta name=\"description\" content=\"五条适合新手的路线\">")) {
            Chat.type(host, chat, "登山");
            host.run(1500);
            assertEquals(null, Chat.popup());
            Chat.type(host, chat, page.url);
            host.run(1500);
            assertEquals("秋季登山路线 | 五条适合新手的路线 | ", Chat.texts(Chat.popup()));
            Chat.popup().performClick();
            host.run(300);
        }
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderUrlParse: 秋季登山路线 | 五条适合新手的路线 | \n"));
        Chat.row(chat, "秋季登山路线").performClick();
        assertTrue(Chat.web(host).endsWith("/hike"));
        // A card that came without its link still shows its title
        Chat.server(b, a, SessionTypeEnum.P2P, "{\"type\":10,\"data\":{\"title\":\"无链接卡片\"}}");
        host.run(500);
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderUrlParse: 无链接卡片 | \n"));

        // Call records, a guess and a message type this app doesn't know; a picture
        NimStandIn.sendCallRecord(b, a, AVChatType.AUDIO, AVChatRecordState.Success, 75);
        NimStandIn.sendCallRecord(b, a, AVChatType.VIDEO, AVChatRecordState.Missed, 0);
        Chat.server(b, a, SessionTypeEnum.P2P, "{\"type\":1,\"data\":{\"value\":2}}");
        Chat.server(b, a, SessionTypeEnum.P2P, "{\"type\":99,\"data\":{}}");
        NimStandIn.send(b, MessageBuilder.createImageMessage(a, SessionTypeEnum.P2P, Chat.png(chat, "猫.png")));
        host.run(500);
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderAVChat: 01:15 | \nMsgViewHolderAVChat: 未接听 | \n"
                + "MsgViewHolderGuess: \nMsgViewHolderUnknown: [暂不支持的消息类型] | \nMsgViewHolderPicture: \n"));

        // The picture full-screen, saved to the phone's pictures; a tap closes it
        List<ContentValues> saved = Chat.mediaIndex();
        ListView list = Chat.list(chat);
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.message_item_content).performClick();
        WatchMessageGifActivity watch = host.runUntil(WatchMessageGifActivity.class, 2000);
        host.run(500);
        watch.findViewById(R.id.watch_image_view).performLongClick();
        Chat.tapDialog(host, "保存到手机");
        assertEquals("图片已保存到手机相册", Host.toast());
        assertTrue(new File(saved.get(0).getAsString(MediaStore.Images.Media.DATA)).isFile());
        Host.click(watch, R.id.watch_image_view);
        assertEquals(chat, host.run(300));
    }

    /** A custom message of type 2 (another client's) shows its label in the recent list and offers no forwarding. */
    @Test
    public void typeTwoMessageInRecentListAndLongPress() {
        Host host = new Host();
        String b = Host.user("13812490062", PW);
        String a = Host.user("13812490061", PW);
        Chat.server(b, a, SessionTypeEnum.P2P, "{\"type\":2,\"data\":{\"md5\":\"9e\",\"url\":\"http://im.example/snap\"}}");
        MainActivity main = (MainActivity) host.login("13812490061", PW);
        P2PMessageActivity chat = Chat.open(host, main, "138****0062", P2PMessageActivity.class);
        ListView recent = main.findViewById(R.id.lvMessages);
        assertTrue(Chat.texts(recent.getAdapter().getView(0, null, recent)).contains("138****0062:[自定义消息]"));
        Chat.row(chat, "[暂不支持的消息类型]").performLongClick();
        host.run(300);
        assertEquals("删除 |", Host.dialog());
    }

    private static String ban(int type, String a, String b) {
        return "{\"type\":" + type + ",\"data\":{\"type\":\"1\",\"ban_accid\":\"" + a + "\",\"opt_accid\":\"" + b + "\",\"time\":300}}";
    }

    private static void mention(String from, String tid, String to, String text) {
        IMMessage m = MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, text);
        Map<String, Object> ext = new HashMap<>();
        ext.put("cids", to + " ");
        ext.put("names", text.split(" ")[0] + " ");
        m.setRemoteExtension(ext);
        NimStandIn.send(from, m);
    }

    /** A team chat: its title, the announcement dot, mentions, the file banner, mute and the team's info. */
    @Test
    public void teamAnnouncementFileMuteAndMentions() throws IOException {
        Host host = new Host();
        String b = Host.user("13812490032", PW);
        String c = Host.user("13812490033", PW);
        String a = Host.user("13812490031", PW);
        String tid = NimStandIn.createTeam(b, "读书会", TeamTypeEnum.Advanced, Arrays.asList(a, c));
        Host.call("13812490032", PW, "/api/v1/group/create-notice", "tid", tid, "title", "本周书目", "content", "三体第一部");
        NimStandIn.send(b, MessageBuilder.createFileMessage(tid, SessionTypeEnum.Team, localFile("书单.txt"), "书单.txt"));
        MainActivity main = (MainActivity) host.login("13812490031", PW);
        TeamMessageActivity chat = Chat.open(host, main, "读书会", TeamMessageActivity.class);
        host.run(1500);

        // The team's name is the title; the new-announcement dot; the notice button opens the announcements
        assertTrue(Host.screen(chat), Host.screen(chat).startsWith("‹ | 消息 | 读书会 |"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.im_tips_advance).getVisibility());
        Host.click(chat, R.id.top_search_bar);
        host.run(800);
        assertTrue(Host.screen(host.top()).contains("三体第一部"));
        close(host, AdvancedTeamAnnounceActivity.class);

        // The banner of B's new file opens the team's files; touching the chat puts it away
        View banner = chat.findViewById(R.id.top_file_layout);
        assertTrue(Chat.texts(banner), Chat.texts(banner).startsWith("书单.txt | 2.0KB | 138****0032发布于"));
        banner.performClick();
        close(host, NewFileActivity.class);
        Chat.touch(Chat.list(chat), MotionEvent.ACTION_DOWN, 10, 10);
        host.run(1500);
        assertEquals(View.GONE, banner.getVisibility());

        // B mutes A for 5 minutes (A's box still focused): the input bar locks and counts down, until B lifts it; the notices show
        EditText box = chat.findViewById(R.id.editTextMessage);
        Chat.send(host, chat, "收到");
        Host.call("13812490032", PW, "/api/v1/ban/chat-user", "tid", tid, "accid", a, "time", "5");
        Chat.server(b, tid, SessionTypeEnum.Team, ban(8, a, b));
        host.run(1000);
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewRedPacketTextHolder: 138****0031被群主禁言5分钟 | \n"));
        assertEquals("禁言中，4分钟后解禁", box.getHint().toString());
        assertFalse(box.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("禁言中，3分钟后解禁", box.getHint().toString());
        Host.call("13812490032", PW, "/api/v1/ban/lift-chat-user", "tid", tid, "accid", a);
        Chat.server(b, tid, SessionTypeEnum.Team, ban(9, a, b));
        host.run(1000);
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("群主解除了对138****0031禁言 | \n"));
        assertTrue(box.isEnabled());

        // Typing @ picks a member (not yourself); the message carries whom it mentions
        Chat.type(host, chat, "@");
        ListView members = host.runUntil(NewAdvancedTeamMemberActivity.class, 2000).findViewById(R.id.team_member_expandListview);
        host.run(500);
        Chat.tapRow(host, members, "138****0031");
        assertEquals("不能@自己", Host.toast());
        Chat.tapRow(host, members, "138****0033");
        host.runUntil(TeamMessageActivity.class, 2000);
        assertEquals("@138****0033 ", box.getText().toString());
        box.append("周六见");
        Host.click(chat, R.id.buttonSendMessage);
        host.run(300);
        List<IMMessage> h = NimStandIn.history(c, tid, SessionTypeEnum.Team);
        assertEquals(c + " ", h.get(h.size() - 1).getRemoteExtension().get("cids"));

        // A mention of someone else shows no badge; one of me does, and a tap jumps to it and puts the badge away
        mention(c, tid, b, "@138****0032 收到");
        host.run(300);
        View badge = chat.findViewById(R.id.iv_call_me);
        assertEquals(View.GONE, badge.getVisibility());
        mention(c, tid, a, "@138****0031 带书");
        host.run(1200);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(0f, badge.getTranslationX(), 0.1);
        badge.performClick();
        host.run(1200);
        assertEquals(400f, badge.getTranslationX(), 0.1);

        // The team's info; once A is out of the team it is refused
        Host.click(chat, R.id.top_right_textview);
        close(host, AdvancedTeamInfoActivity.class);
        NimStandIn.leaveTeam(tid, a);
        host.run(500);
        Host.click(chat, R.id.top_right_textview);
        assertEquals("该群已解散或你已不在群中", Host.toast());
    }

    private static String order(String project, String status, String url) {
        return "{\"type\":7,\"data\":{\"order_type\":\"1\",\"name\":\"王女士\",\"sex\":\"女\",\"project\":\"" + project
                + "\",\"time\":\"6月1日\",\"pat_status\":\"" + status + "\",\"link\":{\"url\":\"" + url + "\",\"text\":\"查看订单详情\"}}}";
    }

    /** Helper accounts have no input bar; order cards open their page; the recharge helper's chat shares the app. */
    @Test
    public void helperChatsOrderCardAndShare() {
        Host host = new Host();
        String a = Host.user("13812490041", PW);
        Chat.helper("ube_helper", "医美小助手", "{\"um_auth\":true}");
        Chat.server("ube_helper", a, SessionTypeEnum.P2P, order("洁牙", "待服务", "ftp://orders/1"));
        Chat.server("ube_helper", a, SessionTypeEnum.P2P, order("美白", "待支付", "http://orders.example/2"));
        Chat.helper("hcjvnpmetkozdafw7-lbpw", "话费充值小助手", null);
        NimStandIn.send("hcjvnpmetkozdafw7-lbpw", MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "充值成功"));
        MainActivity main = (MainActivity) host.login("13812490041", PW);

        P2PMessageActivity chat = Chat.open(host, main, "医美小助手", P2PMessageActivity.class);
        assertEquals(View.GONE, chat.findViewById(R.id.messageActivityBottomLayout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.top_right_textview).getVisibility());
        assertTrue(Chat.rows(chat), Chat.rows(chat).endsWith("MsgViewHolderUbe: 王女士 | 美白 | 女 | 待支付 | 6月1日 | 查看订单详情 | \n"));
        // a link that is no web page opens nothing
        Chat.row(chat, "洁牙").findViewById(R.id.tv_order_detail).performClick();
        assertEquals(chat, host.run(300));
        Chat.row(chat, "美白").findViewById(R.id.tv_order_detail).performClick();
        assertEquals("http://orders.example/2", Chat.web(host));
        back(host, chat);

        chat = Chat.open(host, main, "话费充值小助手", P2PMessageActivity.class);
        assertEquals(View.GONE, chat.findViewById(R.id.messageActivityBottomLayout).getVisibility());
        Host.click(chat, R.id.iv_share);
        assertEquals("微信 分享失败", Host.toast());
    }
}
