/*
 * Exercises teams through the app's screens under Robolectric, and checks both the shown text and
 * the state held by NimStandIn and the IM service. Each test creates accounts with Host.user and
 * logs in. Teams are set up either through the UI or directly with NimStandIn.createTeam, and
 * host.switchTo changes the acting account. teams() is the shared way in (contacts tab to 悠客群组)
 * and FileTest uses it too. member() reaches a member's profile from the team info, menu() reads
 * the popup shown last, and isMuted asks TeamService. Within a test, later steps reuse the team,
 * screens and accounts left by earlier ones.
 */
package com.zalnolix.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.CommonFragmentActivity;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.PersonInfoActivity;
import com.zalnolix.im.activity.SearchTeamMemberListActivity;
import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;
import com.zalnolix.im.contact.activity.NewUserProfileActivity;
import com.zalnolix.im.contact.activity.QrCodeDetailsActivity;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.main.activity.NewTeamListActivity;
import com.zalnolix.im.session.activity.P2PMessageActivity;
import com.zalnolix.im.session.activity.TeamMessageActivity;
import com.zalnolix.im.team.activity.AdvancedTeamAnnounceActivity;
import com.zalnolix.im.team.activity.AdvancedTeamAnnounceDetailActivity;
import com.zalnolix.im.team.activity.AdvancedTeamCreateAnnounceActivity;
import com.zalnolix.im.team.activity.AdvancedTeamInfoActivity;
import com.zalnolix.im.team.activity.AdvancedTeamJoinActivity;
import com.zalnolix.im.team.activity.AdvancedTeamSearchActivity;
import com.zalnolix.im.team.activity.NewAdvancedTeamMemberActivity;
import com.zalnolix.im.team.activity.QRCodeJoinTeamActivity;
import com.zalnolix.im.zxing.activity.CaptureActivity;
import com.zalnolix.im.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Teams and discussion groups, announcements, members and joining. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /** 通讯录 → 悠客群组. */
    static NewTeamListActivity teams(Host host, MainActivity main) {
        // Opens the contacts tab and waits 300 ms so its list is built.
        Host.click(main, R.id.main_tab_contact);
        host.run(300);
        // The pull-to-refresh wrapper is not itself the list; getRefreshableView gives the inner
        // ListView that tapRow needs.
        ListView rows = ((PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView();
        Steps.tapRow(host, rows, "悠客群组");
        return host.runUntil(NewTeamListActivity.class, 2000);
    }

    @Test
    public void createTeamPostAnnouncementMuteMemberAndAnotherJoins() {
        Host host = new Host();
        String b = Host.user("13812200002", Steps.PW);
        String c = Host.user("13812200003", Steps.PW);
        String d = Host.user("13812200004", Steps.PW);
        MainActivity main = host.loginToMain("13812200001", Steps.PW);
        // befriend adds friends as the logged-in account, so it runs after login so that both
        // appear in the contact picker.
        Steps.befriend(host, b, c);

        // My teams, then 创建群 from two picked friends; confirming nothing picked is refused
        NewTeamListActivity list = teams(host, main);
        // The header counts the teams, so 群组(0) before creation and 群组(1) after it.
        assertTrue(Host.screen(list), Host.screen(list).contains("群组(0)"));
        Host.click(list, R.id.top_right_textview);
        Steps.tapPopup(host, "创建群");
        ContactSelectActivity pick = host.runUntil(ContactSelectActivity.class, 2000);
        // Confirming with nobody picked is refused with a toast, and no team is made.
        Host.click(pick, R.id.top_right_textview);
        assertEquals("请选择至少一个联系人！", Host.toast());
        ListView friends = pick.findViewById(R.id.lv_contact_select);
        Steps.tapRow(host, friends, "138****0002");
        Steps.tapRow(host, friends, "138****0003");
        Host.click(pick, R.id.top_right_textview);
        TeamMessageActivity chat = host.runUntil(TeamMessageActivity.class, 3000);
        assertEquals("创建成功", Host.toast());
        // Index 0 is taken because the second account belongs only to this new team.
        String tid = NimStandIn.teamsOf(b).get(0);
        // Three members: the creator and the two picked friends.
        assertEquals(3, NimStandIn.teamMembers(tid).size());
        chat.finish();
        list = host.runUntil(NewTeamListActivity.class, 2000);
        assertTrue(Host.screen(list), Host.screen(list).contains("群组(1)"));
        // The new team's row is found by text that contains the second member's masked number.
        Steps.tapRow(host, (ExpandableListView) list.findViewById(R.id.team_expand_listview), "138****0002");
        chat = host.runUntil(TeamMessageActivity.class, 2000);

        // Team info; anyone may join from now on
        Host.click(chat, R.id.top_right_textview);
        AdvancedTeamInfoActivity info = host.runUntil(AdvancedTeamInfoActivity.class, 2000);
        Host.click(info, R.id.team_info_verify);
        // Item 0 of the verify dialog turns out to be the free-join choice, as the next two checks
        // show.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        host.run(300);
        assertEquals(VerifyTypeEnum.Free, NimStandIn.getTeam(tid).getVerifyType());
        assertTrue(Host.screen(info).contains("身份验证：允许任何人加入"));

        // Post an announcement; a title under 4 characters is refused
        Steps.tap(host, info, "群公告");
        AdvancedTeamAnnounceActivity announcements = host.runUntil(AdvancedTeamAnnounceActivity.class, 2000);
        Host.click(announcements, R.id.top_right_textview);
        AdvancedTeamCreateAnnounceActivity create = host.runUntil(AdvancedTeamCreateAnnounceActivity.class, 2000);
        // 通知 has 2 characters, under the 4~40 limit, so publishing shows a dialog; 确定 closes it
        // and the typed content stays.
        Host.type(create, R.id.team_announce_title, "通知");
        Host.type(create, R.id.team_announce_content, "明天上午十点在三楼会议室开会请准时参加");
        Host.click(create, R.id.top_right_textview);
        assertTrue(Host.dialog().contains("标题必须为4~40字"));
        Steps.tapDialog(host, "确定");
        Host.type(create, R.id.team_announce_title, "开会通知");
        Host.click(create, R.id.top_right_textview);
        // Steps.toast waits up to 3 s for the text because publishing goes through the network.
        assertEquals("发布成功", Steps.toast(host, "发布成功"));
        host.runUntil(AdvancedTeamAnnounceActivity.class, 3000);
        // The announcement list reloads after publishing, so the content is polled for up to 5 s.
        assertTrue(Steps.until(host, () -> Host.screen(announcements).contains("明天上午十点")));

        // Read it, then edit it (an unchanged text is refused)
        Steps.tapRow(host, (ListView) announcements.findViewById(R.id.team_announce_listview), "开会通知");
        AdvancedTeamAnnounceDetailActivity detail = host.runUntil(AdvancedTeamAnnounceDetailActivity.class, 2000);
        assertTrue(Host.screen(detail).contains("138****0001"));
        Host.click(detail, R.id.ll_edit_announce);
        create = host.runUntil(AdvancedTeamCreateAnnounceActivity.class, 2000);
        // Publishing again without a change is refused with a toast, and the screen stays open.
        Host.click(create, R.id.top_right_textview);
        assertEquals("公告内容没有变化，发布失败", Host.toast());
        Host.type(create, R.id.team_announce_content, "明天下午三点在三楼会议室开会请准时参加");
        Host.click(create, R.id.top_right_textview);
        host.runUntil(AdvancedTeamAnnounceDetailActivity.class, 3000);
        // After the edit the detail screen is polled until it shows the new content.
        assertTrue(Host.screen(detail), Steps.until(host, () -> Host.screen(detail).contains("明天下午三点")));
        // Finishing the detail and the list returns to the team info, which the next step reuses.
        detail.finish();
        announcements.finish();
        host.runUntil(AdvancedTeamInfoActivity.class, 2000);

        // The members by role; mute a member for 12 hours, then lift it
        Steps.tap(host, info, "群成员");
        NewAdvancedTeamMemberActivity members = host.runUntil(NewAdvancedTeamMemberActivity.class, 2000);
        String shown = Host.screen(members);
        // indexOf compares positions in the screen text: the managers header comes before the
        // owner's number, and the members header comes before the member's.
        assertTrue(shown, shown.indexOf("管理者/群主") < shown.indexOf("138****0001") && shown.indexOf("群成员") < shown.indexOf("138****0002"));
        Steps.tapRow(host, (ExpandableListView) members.findViewById(R.id.team_member_expandListview), "138****0002");
        NewUserProfileActivity profile = host.runUntil(NewUserProfileActivity.class, 2000);
        Host.click(profile, R.id.top_right_textview);
        Steps.tapPopup(host, "设置禁言");
        // The mute duration is picked on a CommonFragmentActivity; after 12小时 and confirm, control
        // returns to the profile.
        CommonFragmentActivity time = host.runUntil(CommonFragmentActivity.class, 2000);
        Steps.tap(host, time, "12小时");
        Host.click(time, R.id.bt_confim);
        host.runUntil(NewUserProfileActivity.class, 2000);
        assertEquals("禁言成功", Steps.toast(host, "禁言成功"));
        // isMuted reads the mute state from TeamService, not from the screen.
        assertTrue(isMuted(tid, b));
        Host.click(profile, R.id.top_right_textview);
        Steps.tapPopup(host, "解除禁言");
        assertEquals("解除禁言成功", Steps.toast(host, "解除禁言成功"));
        assertTrue(!isMuted(tid, b));

        // Another account finds the team by its number (a 5-digit number is refused) and joins
        main = host.switchTo("13812200004", Steps.PW);
        list = teams(host, main);
        Host.click(list, R.id.top_right_textview);
        Steps.tapPopup(host, "添加群");
        AdvancedTeamSearchActivity search = host.runUntil(AdvancedTeamSearchActivity.class, 2000);
        // tid.substring(1) drops the first character, so a number one character shorter than the
        // team's is refused.
        Host.type(search, R.id.team_search_edittext, tid.substring(1));
        Host.click(search, R.id.top_right_textview);
        assertEquals("请输入正确的群号", Host.toast());
        Host.type(search, R.id.team_search_edittext, tid);
        Host.click(search, R.id.top_right_textview);
        AdvancedTeamJoinActivity join = host.runUntil(AdvancedTeamJoinActivity.class, 3000);
        Host.click(join, R.id.btn_team_join);
        assertEquals("已加入群", Steps.toast(host, "已加入群"));
        host.runUntil(TeamMessageActivity.class, 3000);
        // The joining account becomes a plain member of the team.
        assertEquals(TeamMemberType.Normal, NimStandIn.teamMemberType(tid, d));
    }

    @Test
    public void mentionAMemberSearchMembersAndPartnerInfo() {
        Host host = new Host();
        String b = Host.user("13812400002", Steps.PW);
        String c = Host.user("13812400003", Steps.PW);
        String a = Host.user("13812400001", Steps.PW);
        String tid = NimStandIn.createTeam(a, "读书会", TeamTypeEnum.Advanced, Arrays.asList(b, c));
        // The team already has all three members, so befriend only affects the contact state, not
        // membership.
        MainActivity main = (MainActivity) host.login("13812400001", Steps.PW);
        Steps.befriend(host, b, c);
        NewTeamListActivity list = teams(host, main);
        Steps.tapRow(host, (ExpandableListView) list.findViewById(R.id.team_expand_listview), "读书会");
        TeamMessageActivity chat = host.runUntil(TeamMessageActivity.class, 2000);
        EditText input = chat.findViewById(R.id.editTextMessage);

        // "@" opens the member picker; picking oneself is refused
        input.getText().insert(input.getSelectionStart(), "@");
        // Inserting @ at the cursor is what opens the member picker.
        NewAdvancedTeamMemberActivity picker = host.runUntil(NewAdvancedTeamMemberActivity.class, 2000);
        ExpandableListView members = picker.findViewById(R.id.team_member_expandListview);
        Steps.tapRow(host, members, "138****0001");
        // Picking oneself is refused with a toast, and the picker stays open for the next tap.
        assertEquals("不能@自己", Host.toast());
        Steps.tapRow(host, members, "138****0002");
        host.runUntil(TeamMessageActivity.class, 2000);
        // The picked member is inserted as @ plus the masked number, followed by a space.
        assertEquals("@138****0002 ", input.getText().toString());

        // Search the members from the picker; no match gets a hint, a match goes back to the chat
        input.getText().insert(input.getSelectionStart(), "@");
        picker = host.runUntil(NewAdvancedTeamMemberActivity.class, 2000);
        Host.click(picker, R.id.top_right_textview);
        SearchTeamMemberListActivity search = host.runUntil(SearchTeamMemberListActivity.class, 2000);
        Host.type(search, R.id.et_search_member, "zzz");
        // zzz matches no member and gets a toast, while 0003 matches part of the third member's
        // masked number.
        assertEquals("很抱歉，没有搜索到好友zzz", Host.toast());
        Host.type(search, R.id.et_search_member, "0003");
        Steps.tapRow(host, (ListView) search.findViewById(R.id.elv_search_result), "138****0003");
        host.runUntil(TeamMessageActivity.class, 3000);
        // The second mention is appended after the first, each followed by its own trailing space.
        assertEquals("@138****0002 @138****0003 ", input.getText().toString());

        // From a member's profile to a chat with them, then the partner's info
        Host.click(chat, R.id.top_right_textview);
        Steps.tap(host, host.runUntil(AdvancedTeamInfoActivity.class, 2000), "群成员");
        picker = host.runUntil(NewAdvancedTeamMemberActivity.class, 2000);
        Steps.tapRow(host, (ExpandableListView) picker.findViewById(R.id.team_member_expandListview), "138****0002");
        NewUserProfileActivity profile = host.runUntil(NewUserProfileActivity.class, 2000);
        // (Host's CLEAR_TOP takes the team chat below for the P2P chat class it extends; Android would not)
        chat.finish();
        // The 100 ms run lets the finish take effect before bt_pass starts the P2P chat.
        host.run(100);
        Host.click(profile, R.id.bt_pass);
        P2PMessageActivity p2p = host.runUntil(P2PMessageActivity.class, 2000);
        // One incoming message gives the history that the clearing below checks: 1 kept on cancel,
        // 0 after OK.
        NimStandIn.send(b, MessageBuilder.createTextMessage(a, SessionTypeEnum.P2P, "在吗"));
        host.run(300);
        Host.click(p2p, R.id.top_right_textview);
        PersonInfoActivity info = host.runUntil(PersonInfoActivity.class, 2000);
        assertTrue(Host.screen(info).contains("138****0002"));
        // The toggle turns message notification off. The toast uses the lable_message_notify_open
        // string, and FriendService reports that no notification is needed.
        Host.click(info, R.id.user_profile_toggle);
        host.run(300);
        assertEquals(info.getString(R.string.lable_message_notify_open), Host.toast());
        assertTrue(!NIMClient.getService(FriendService.class).isNeedMessageNotify(b));
        // clearing the history asks first: cancel keeps it, OK clears it
        Host.click(info, R.id.clear_message_record);
        Steps.tapDialog(host, info.getString(R.string.cancel_text));
        assertEquals(1, NimStandIn.history(a, b, SessionTypeEnum.P2P).size());
        Host.click(info, R.id.clear_message_record);
        Steps.tapDialog(host, info.getString(R.string.ok));
        assertEquals(0, NimStandIn.history(a, b, SessionTypeEnum.P2P).size());
        // a discussion group with the partner: the partner comes preselected
        Host.click(info, R.id.create_discuss_team);
        ContactSelectActivity pick = host.runUntil(ContactSelectActivity.class, 2000);
        Steps.tapRow(host, (ListView) pick.findViewById(R.id.lv_contact_select), "138****0003");
        Host.click(pick, R.id.top_right_textview);
        host.runUntil(P2PMessageActivity.class, 2000);
        // The info screen's result carries RESULT_DATA with the preselected partner first and then
        // the picked contact.
        assertEquals(Arrays.asList(b, c), shadowOf(info).getResultIntent().getStringArrayListExtra("RESULT_DATA"));
    }

    @Test
    public void deleteAnnouncementBanTeamAndJoinByQrInvitation() {
        Host host = new Host();
        String d = Host.user("13812500002", Steps.PW);
        String a = Host.user("13812500001", Steps.PW);
        String tid = NimStandIn.createTeam(a, "东城府", TeamTypeEnum.Advanced, new ArrayList<String>());
        NimStandIn.setTeamExtServer(tid, "{\"sys\":true,\"official\":false}");
        // The announcement is created through the backend API as the owner before login, so the
        // list already holds it.
        Host.call("13812500001", Steps.PW, "/api/v1/group/create-notice", "tid", tid, "title", "府规三条",
                "content", "一不吵架二不刷屏三不发广告违者禁言");
        MainActivity main = (MainActivity) host.login("13812500001", Steps.PW);
        NewTeamListActivity list = teams(host, main);
        Steps.tapRow(host, (ExpandableListView) list.findViewById(R.id.team_expand_listview), "东城府");
        Host.click(host.runUntil(TeamMessageActivity.class, 2000), R.id.top_right_textview);
        AdvancedTeamInfoActivity info = host.runUntil(AdvancedTeamInfoActivity.class, 2000);

        // Delete the announcement; the confirmation can be cancelled
        Steps.tap(host, info, "群公告");
        AdvancedTeamAnnounceActivity announcements = host.runUntil(AdvancedTeamAnnounceActivity.class, 2000);
        Steps.tapRow(host, (ListView) announcements.findViewById(R.id.team_announce_listview), "府规三条");
        AdvancedTeamAnnounceDetailActivity detail = host.runUntil(AdvancedTeamAnnounceDetailActivity.class, 2000);
        // The top-right button asks before deleting; cancelling leaves the detail open, and OK
        // deletes the announcement.
        Host.click(detail, R.id.top_right_textview);
        Steps.tapDialog(host, detail.getString(R.string.cancel_text));
        assertTrue(!detail.isFinishing());
        Host.click(detail, R.id.top_right_textview);
        Steps.tapDialog(host, detail.getString(R.string.ok));
        assertEquals("删除成功", Steps.toast(host, "删除成功"));
        host.runUntil(AdvancedTeamAnnounceActivity.class, 2000);
        // An empty announcement list shows 暂无群公告, polled for up to 5 s after the delete.
        assertTrue(Host.screen(announcements), Steps.until(host, () -> Host.screen(announcements).contains("暂无群公告")));
        announcements.finish();
        host.runUntil(AdvancedTeamInfoActivity.class, 2000);

        // Ban the whole team, mute its notifications
        Host.click(info, R.id.team_info_ban);
        // Banning the whole team reports 群禁言成功; turning off notifications is then checked through
        // NimStandIn's team mute flag.
        assertEquals("群禁言成功", Steps.toast(host, "群禁言成功"));
        Host.click(info, R.id.team_info_mute);
        assertEquals(info.getString(R.string.lable_message_notify_open), Steps.toast(host, info.getString(R.string.lable_message_notify_open)));
        assertTrue(NimStandIn.getTeam(tid).mute());

        // The owner shows the team's QR code; another account scans it and applies
        Steps.tap(host, info, "群二维码");
        // The QR bitmap is taken straight from the image view's drawable so it can be fed to the
        // scanner.
        Bitmap code = ((BitmapDrawable) ((ImageView) host.runUntil(QrCodeDetailsActivity.class, 2000)
                .findViewById(R.id.iv_qr_code_show)).getDrawable()).getBitmap();
        main = host.switchTo("13812500002", Steps.PW);
        Host.click(main, R.id.main_tab_discover);
        host.run(200);
        Host.click(main, R.id.layout_scan);
        host.runUntil(CaptureActivity.class, 2000);
        // setPreview hands the bitmap to the scanner. The finally block clears it even when
        // runUntil throws, so the bitmap does not stay set.
        CameraManager.setPreview(code);
        QRCodeJoinTeamActivity join;
        try {
            join = host.runUntil(QRCodeJoinTeamActivity.class, 3000);
        } finally {
            CameraManager.setPreview(null);
        }
        host.run(300);
        // The join screen names the inviter by masked number and the team by name; applying
        // finishes it and adds a plain member.
        assertTrue(Host.screen(join), Host.screen(join).contains("138****0001 邀请你加入 东城府"));
        Host.click(join, R.id.btn_apply_for_enter);
        assertEquals("申请成功", Steps.toast(host, "申请成功"));
        assertTrue(join.isFinishing());
        assertEquals(TeamMemberType.Normal, NimStandIn.teamMemberType(tid, d));
    }

    /** A member's profile, opened from the team's member list, offers what the viewer's role allows. */
    @Test
    public void membersAreManagedAsTheirRolesAllow() {
        Host host = new Host();
        String m = Host.user("13812600002", Steps.PW);
        String n = Host.user("13812600003", Steps.PW);
        String o = Host.user("13812600001", Steps.PW);
        String tid = NimStandIn.createTeam(o, "周末读书会", TeamTypeEnum.Advanced, Arrays.asList(m, n));
        MainActivity main = (MainActivity) host.login("13812600001", Steps.PW);

        // the owner may do everything to a member; here makes it a manager
        NewUserProfileActivity profile = member(host, main, "138****0002");
        Host.click(profile, R.id.top_right_textview);
        // The owner's menu on a member has three entries, the last being 设置管理员.
        assertEquals("设置禁言 | 移出本群 | 设置管理员 | ", menu());
        Steps.tapPopup(host, "设置管理员");
        assertEquals("设置管理员成功", Steps.toast(host, "设置管理员成功"));
        assertEquals(TeamMemberType.Manager, NimStandIn.teamMemberType(tid, m));

        // a manager gets no menu on the owner, and on a plain member can mute or remove but not promote
        main = host.switchTo("13812600002", Steps.PW);
        profile = member(host, main, "138****0001");
        // A manager viewing the owner gets no visible top-right menu at all.
        assertTrue(profile.findViewById(R.id.top_right_textview).getVisibility() != View.VISIBLE);
        profile.finish();
        // Finishing the profile returns to the member list, where the plain member is tapped next.
        NewAdvancedTeamMemberActivity members = host.runUntil(NewAdvancedTeamMemberActivity.class, 2000);
        Steps.tapRow(host, (ExpandableListView) members.findViewById(R.id.team_member_expandListview), "138****0003");
        profile = host.runUntil(NewUserProfileActivity.class, 2000);
        Host.click(profile, R.id.top_right_textview);
        // On a plain member the manager's menu lacks 设置管理员.
        assertEquals("设置禁言 | 移出本群 | ", menu());
        Steps.tapPopup(host, "移出本群");
        assertEquals("移除成功", Steps.toast(host, "移除成功"));
        assertTrue(profile.isFinishing());
        // Removal finishes the profile, and NimStandIn no longer knows the member's type, so it
        // returns null.
        assertEquals(null, NimStandIn.teamMemberType(tid, n));
    }

    /** 通讯录 → 悠客群组 → the only team → its info → 群成员 → the member's profile. */
    private static NewUserProfileActivity member(Host host, MainActivity main, String label) {
        // The team is found by the name 周末读书会, which only membersAreManagedAsTheirRolesAllow
        // creates.
        Steps.tapRow(host, (ExpandableListView) teams(host, main).findViewById(R.id.team_expand_listview), "周末读书会");
        Host.click(host.runUntil(TeamMessageActivity.class, 2000), R.id.top_right_textview);
        Steps.tap(host, host.runUntil(AdvancedTeamInfoActivity.class, 2000), "群成员");
        NewAdvancedTeamMemberActivity members = host.runUntil(NewAdvancedTeamMemberActivity.class, 2000);
        Steps.tapRow(host, (ExpandableListView) members.findViewById(R.id.team_member_expandListview), label);
        return host.runUntil(NewUserProfileActivity.class, 2000);
    }

    /** The rows of the popup menu shown last. */
    private static String menu() {
        // Builds each adapter position's view rather than reading laid-out children, so every row
        // is counted. Steps.texts ends each text with " | ", which is why the expected strings end
        // with the separator.
        ListView rows = Host.popup();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            sb.append(Steps.texts(rows.getAdapter().getView(i, null, rows)));
        }
        return sb.toString();
    }

    /**
     * A blocking query of the team's members. The AssertionError keeps a missing account from
     * being read as unmuted.
     */
    private static boolean isMuted(String tid, String account) {
        for (TeamMember m : NIMClient.getService(TeamService.class).queryMemberListBlock(tid)) {
            if (m.getAccount().equals(account)) {
                return m.isMute();
            }
        }
        throw new AssertionError(account + " not in " + tid);
    }
}
