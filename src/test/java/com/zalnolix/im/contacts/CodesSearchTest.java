/*
 * Exercises team and user QR codes, the profile editor, global and per-chat message search,
 * contact name matching and the black list through real screens under Robolectric. Each test
 * creates accounts with Host.user, logs in, drives activities by clicking views and running the
 * host, then checks toasts, dialogs and screen text. QR flows carry bitmaps from
 * QrCodeDetailsActivity into Ui.scan, so the image one account displays is what another scans
 * after host.switchTo. Server-side state such as teams, messages and nicknames is prepared first
 * through NimStandIn and Host.call.
 */
package com.zalnolix.im.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;
import com.zalnolix.im.contact.activity.BlackListActivity;
import com.zalnolix.im.contact.activity.MyProfileActivity;
import com.zalnolix.im.contact.activity.NewUserProfileActivity;
import com.zalnolix.im.contact.activity.QrCodeDetailsActivity;
import com.zalnolix.im.contact.activity.UserProfileEditActivity;
import com.zalnolix.im.contact.core.query.TextSearcher;
import com.zalnolix.im.contants.ImConstant;
import com.zalnolix.im.main.activity.ChatRecordActivity;
import com.zalnolix.im.main.activity.SessionChatListActivity;
import com.zalnolix.im.session.activity.TeamMessageActivity;
import com.zalnolix.im.team.activity.AdvancedTeamJoinActivity;
import com.zalnolix.im.team.activity.QRCodeJoinTeamActivity;
import com.zalnolix.im.view.OverallSearchActivity;
import com.zalnolix.im.zxing.activity.CaptureActivity;
import com.zalnolix.im.zxing.util.BitmapUtil;
import com.zalnolix.im.zxing.util.QRCodeStringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Team QR codes, my profile, the global and chat-history search, the black list. */
@RunWith(RobolectricTestRunner.class)
public class CodesSearchTest {

    /**
     * Follows one team code from being saved to being scanned by a member, by a stranger and as a
     * unit team code, up to the owner approving the join request.
     */
    @Test
    public void teamCodeIsSavedAndLeadsMembersToTheChatAndOthersToJoin() throws Exception {
        Host host = new Host();
        String d = Host.user("13811100011", Ui.PW);
        String e = Host.user("13811100012", Ui.PW);
        MainActivity main = (MainActivity) host.login("13811100011", Ui.PW);
        // d owns the team and nobody else is in it yet; running the host lets the app pick it up.
        String tid = NimStandIn.createTeam(d, "周末读书会", TeamTypeEnum.Advanced, null);
        host.run(300);

        // The team's code, saved to the phone
        QrCodeDetailsActivity.startActivity(main, tid, "team");
        Activity qr = host.runUntil(QrCodeDetailsActivity.class, 2000);
        assertTrue(Host.screen(qr), Host.screen(qr).contains("群二维码 | 周末读书会 | 扫一扫上面的二维码图案，申请入群"));
        Host.click(qr, R.id.iv_share);
        Ui.tapPopup(host, "保存到手机");
        assertTrue(Host.dialog(), Host.dialog().contains("已保存"));
        // The code bitmap is read before the screen closes so other accounts can scan it later.
        Bitmap code = Ui.image(qr, R.id.iv_qr_code_show);
        qr.finish();
        String unit = NimStandIn.createTeam(d, "城南府", TeamTypeEnum.Advanced, null);
        // This ext-server value is what makes 城南府 a unit team, whose code later opens
        // QRCodeJoinTeamActivity instead of the ordinary join screen.
        NimStandIn.setTeamExtServer(unit, "{\"sys\":true,\"official\":false}");
        host.run(300);
        QrCodeDetailsActivity.startActivity(main, unit, "team");
        Bitmap unitCode = Ui.image(host.runUntil(QrCodeDetailsActivity.class, 2000), R.id.iv_qr_code_show);

        // A member scanning it goes to the chat
        assertTrue(Ui.scan(host, main, code) instanceof TeamMessageActivity);

        // someone else: a code of an unknown team is refused, the team's code leads to the join screen
        main = host.switchTo("13811100012", Ui.PW);
        // A code in the app's own format for a team that was never created, so the lookup fails
        // and the scanner stays open.
        Bitmap unknown = BitmapUtil.createQRCode(QRCodeStringUtils.getQRCodeString(ImConstant.CUSTOM_QRCODE_PREFIX, "2", "99999", "", ""), 300);
        Activity capture = Ui.scan(host, main, unknown);
        assertTrue(capture instanceof CaptureActivity);
        assertEquals("未搜索到群信息", Host.toast());
        capture.finish();
        Activity join = Ui.scan(host, main, code);
        assertTrue(join instanceof AdvancedTeamJoinActivity);
        assertTrue(Host.screen(join), Host.screen(join).contains("周末读书会"));
        // Joining an Advanced team only files an application; membership follows when the owner
        // approves it.
        Host.click(join, R.id.btn_team_join);
        host.run(500);
        assertEquals("申请已发出，等待群主或管理员同意", Host.toast());
        // a unit team's code, scanned by someone in no unit team, leads to its own join screen
        assertTrue(Ui.scan(host, main, unitCode) instanceof QRCodeJoinTeamActivity);

        // The owner lets the applicant in from the system messages
        main = host.switchTo("13811100011", Ui.PW);
        Host.click(main, R.id.main_tab_contact);
        host.run(300);
        // The contact tab's list is a pull-to-refresh wrapper, so rows are read from its inner
        // refreshable view.
        Ui.tapRow(host, ((PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView(), "系统消息");
        Ui.tapRow(host, (ListView) host.top().findViewById(R.id.system_message_listview), "申请加入群 周末读书会");
        Host.click(host.top(), R.id.bt_pass);
        host.run(500);
        // After the owner passes the request, e is an ordinary member of the team.
        assertEquals(TeamMemberType.Normal, NimStandIn.teamMemberType(tid, e));
    }

    /**
     * Edits nickname, signature, industry, head and birthday in turn, then checks both the profile
     * screen and the user's own card.
     */
    @Test
    public void myProfileIsEdited() throws Exception {
        Host host = new Host();
        Host.user("13811100021", Ui.PW);
        // Another account takes 小明 first, so the same nickname is rejected when this user tries
        // it.
        Host.call("13811100021", Ui.PW, "/v2/user/update-nick-name", "nickName", "小明");
        String me = Host.user("13811100022", Ui.PW);
        MainActivity main = (MainActivity) host.login("13811100022", Ui.PW);
        Host.click(main, R.id.main_tab_mine);
        host.run(300);
        Host.click(main, R.id.setting_head_layout);
        MyProfileActivity profile = host.runUntil(MyProfileActivity.class, 2000);

        // a nickname someone else has is refused
        Host.click(profile, R.id.ll_profile_nickname);
        UserProfileEditActivity edit = host.runUntil(UserProfileEditActivity.class, 2000);
        Host.type(edit, R.id.et_profile_edit, "小明");
        Host.click(edit, R.id.top_right_textview);
        // A refused nickname leaves the editor as what host.run returns; an accepted one returns
        // to the profile.
        assertEquals(edit, host.run(1000));
        assertEquals("该昵称已被使用", Host.toast());
        Host.type(edit, R.id.et_profile_edit, "小红");
        Host.click(edit, R.id.top_right_textview);
        assertEquals(profile, host.run(1000));
        assertEquals("修改成功", Host.toast());

        Host.click(profile, R.id.ll_profile_signature);
        edit = host.runUntil(UserProfileEditActivity.class, 2000);
        Host.type(edit, R.id.et_profile_edit, "天天向上");
        Host.click(edit, R.id.top_right_textview);
        assertEquals(profile, host.run(500));

        Host.click(profile, R.id.ll_profile_industry);
        host.run(1000);
        // Picks the first entry of the industry list, which the final screen check shows as 互联网.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        host.run(1000);

        // the head picked from the gallery is uploaded and set
        Host.click(profile, R.id.ll_profile_head);
        java.io.File picked = java.io.File.createTempFile("head", ".jpg");
        java.nio.file.Files.write(picked.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The gallery pick is simulated by answering the profile's pending intent with a file URI
        // as its result.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        host.run(500);
        assertEquals("头像更新成功", Host.toast());

        Host.click(profile, R.id.ll_profile_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June and the profile shows 1995-06-01.
        date.updateDate(1995, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(500);
        assertEquals("修改成功", Host.toast());
        assertTrue(Host.screen(profile), Host.screen(profile).contains("昵称 | 小红 | 生日 | 1995-06-01 | 签名 | 天天向上 | 行业 | 互联网 |"));

        // my own profile (through my code) shows no buttons; its signature row opens the editor
        QrCodeDetailsActivity.startActivity(profile, me, "user");
        // Scanning the user's own code opens NewUserProfileActivity for that same user.
        Activity own = Ui.scan(host, main, Ui.image(host.runUntil(QrCodeDetailsActivity.class, 2000), R.id.iv_qr_code_show));
        assertTrue(own instanceof NewUserProfileActivity);
        assertTrue(Host.screen(own), Host.screen(own).endsWith("签名 | 天天向上 | 所在府 |  |  | 行业 | 互联网 |"));
        Host.click(own, R.id.in_signature);
        edit = host.runUntil(UserProfileEditActivity.class, 2000);
        assertTrue(Host.screen(edit), Host.screen(edit).contains("修改签名"));
    }

    @Test
    public void searchFindsTheTeamAndItsMessagesAndOpensOne() {
        Host host = new Host();
        String h = Host.user("13811100031", Ui.PW);
        String i = Host.user("13811100032", Ui.PW);
        MainActivity main = (MainActivity) host.login("13811100031", Ui.PW);
        // i creates the team with h in it and sends three messages, two of which contain 周末, hence
        // the count 共有2条.
        String tid = NimStandIn.createTeam(i, "周末读书会", TeamTypeEnum.Advanced, Collections.singletonList(h));
        for (String text : new String[]{"周末去爬山吗", "这个周末下雨", "好的"}) {
            NimStandIn.send(i, MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, text));
        }
        host.run(300);

        // The app has no entry to this screen: a word with no hits, then one with
        OverallSearchActivity.start(main);
        OverallSearchActivity search = host.runUntil(OverallSearchActivity.class, 2000);
        Host.type(search, R.id.et_overall_search_transmit, "开会");
        host.run(500);
        assertEquals("没有搜索到相关数据...", Host.toast());
        // Lets 3 s pass so the next word is searched without being held back.
        host.run(3000);
        Host.type(search, R.id.et_overall_search_transmit, "周末");
        host.run(1000);
        ExpandableListView results = search.findViewById(R.id.selv_overall_search_list);
        // Rows are joined with " | ": a contacts group holding the team, then a chat-record group
        // with its hit count.
        assertEquals("联系人 | 周末读书会 | 来自:群 | 聊天记录 | 周末读书会 | 共有2条相关聊天记录 | ", Ui.rows(results));
        // changes within 3 s of the last are searched once typing rests: clearing empties the list, 周末 fills it again
        Host.type(search, R.id.et_overall_search_transmit, "");
        host.run(3500);
        assertEquals("", Ui.rows(results));
        Host.type(search, R.id.et_overall_search_transmit, "周末");
        host.run(3500);
        assertEquals("联系人 | 周末读书会 | 来自:群 | 聊天记录 | 周末读书会 | 共有2条相关聊天记录 | ", Ui.rows(results));
        Ui.tapRow(host, results, "共有2条相关聊天记录");

        // The matching messages of that chat; one opens the chat
        SessionChatListActivity list = host.runUntil(SessionChatListActivity.class, 2000);
        host.run(500);
        // Each matching message is shown under the team name, in the order sent.
        assertTrue(Host.screen(list), Host.screen(list).endsWith("共2条与“周末”相关的聊天记录 | 周末读书会 | 周末去爬山吗 | 周末读书会 | 这个周末下雨 |"));
        Ui.tapRow(host, (ExpandableListView) list.findViewById(R.id.selv_overall_search_list), "这个周末下雨");
        assertTrue(host.top() instanceof TeamMessageActivity);

        // the unreferenced chat-record screen finds the one message with 下雨 and opens the chat at once
        ChatRecordActivity.start(main, "下雨", ChatRecordActivity.message_type);
        // message_type selects the chat-record search for the word passed.
        ChatRecordActivity record = host.runUntil(ChatRecordActivity.class, 2000);
        host.run(500);
        ExpandableListView found = record.findViewById(R.id.selv_overall_search_list);
        assertEquals("聊天记录 | 周末读书会 | 这个周末下雨 | ", Ui.rows(found));
        Ui.tapRow(host, found, "这个周末下雨");
        assertTrue(host.top() instanceof TeamMessageActivity);
    }

    @Test
    public void blackListAndContactSearchRules() {
        // A contact is found by its letters, the initials or full pinyin of its name, or T9 digits
        assertArrayEquals(new int[]{0, 3}, TextSearcher.indexOf(false, "Tom", "tom"));
        assertArrayEquals(new int[]{0, 2}, TextSearcher.indexOf(false, "张三", "zs"));
        assertArrayEquals(new int[]{0, 2}, TextSearcher.indexOf(false, "张三", "zhangsan"));
        assertArrayEquals(new int[]{1, 2}, TextSearcher.indexOf(false, "张三", "san"));
        // On a phone keypad 9 carries z and 7 carries s, so 97 matches the initials of 张三.
        assertArrayEquals(new int[]{0, 2}, TextSearcher.indexOf(true, "张三", "97"));
        // 866 spells t, o, m on the keypad, covering all of Tom.
        assertArrayEquals(new int[]{0, 3}, TextSearcher.indexOf(true, "Tom", "866"));
        // Letters that match no reading of the name give null, not an empty range.
        assertNull(TextSearcher.indexOf(false, "张三", "zx"));

        // the black list (the app offers no entry to it): the blocked user is shown and removed
        Host host = new Host();
        String k = Host.user("13811100042", Ui.PW);
        MainActivity main = host.loginToMain("13811100041", Ui.PW);
        // k is blocked through the SDK's FriendService before the screen opens, so the list loads
        // with that one entry.
        NIMClient.getService(FriendService.class).addToBlackList(k);
        BlackListActivity.start(main);
        BlackListActivity black = host.runUntil(BlackListActivity.class, 2000);
        host.run(300);
        ListView list = black.findViewById(R.id.black_list_view);
        assertTrue(Ui.rows(list), Ui.rows(list).contains("138****0042 | 移出"));
        // The remove button is reached by building row 0 from the adapter rather than from the
        // laid-out list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        host.run(300);
        assertEquals("移出黑名单成功", Host.toast());
        // Once emptied, the adapter has no rows and the screen shows its empty-list text.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Host.screen(black).contains("黑名单为空"));
    }
}
