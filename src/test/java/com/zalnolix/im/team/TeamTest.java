package com.zalnolix.im.team;

import android.app.Activity;
import android.widget.ListView;

import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    @Test
    public void explore() {
        Host host = new Host();
        String b = Host.user("13812200002", Steps.PW);
        String c = Host.user("13812200003", Steps.PW);
        MainActivity main = host.loginToMain("13812200001", Steps.PW);
        Steps.befriend(host, b, c);
        Host.click(main, R.id.main_tab_contact);
        host.run(500);
        System.out.println("CONTACTS: " + Host.screen(main));
        ListView lv = ((com.zalnolix.im.common.ui.ptr.PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView();
        Steps.tapRow(host, lv, "悠客群组");
        Activity top = host.run(1000);
        System.out.println("TOP: " + top + " " + Host.screen(top));
        Host.click(top, R.id.top_right_textview);
        host.run(300);
        Steps.tapPopup(host, "创建群");
        top = host.run(1000);
        System.out.println("TOP: " + top + " " + Host.screen(top));
        Host.click(top, R.id.top_right_textview);
        host.run(200);
        System.out.println("TOAST: " + Steps.toast());
        ListView sel = top.findViewById(R.id.lv_contact_select);
        Steps.tapRow(host, sel, "138****0002");
        Steps.tapRow(host, sel, "138****0003");
        Host.click(top, R.id.top_right_textview);
        top = host.run(1500);
        System.out.println("TOP: " + top + " " + Host.screen(top) + " TOAST " + Steps.toast());
        Host.click(top, R.id.top_right_textview);
        top = host.run(1500);
        System.out.println("TOP: " + top + " " + Host.screen(top) + " TOAST " + Steps.toast());
        Activity info = top;
        Steps.tap(host, info, "群公告");
        Activity list = host.run(800);
        Host.click(list, R.id.top_right_textview);
        Activity create = host.run(800);
        System.out.println("CREATE: " + create + " " + Host.screen(create));
        Host.type(create, R.id.team_announce_title, "通知");
        Host.type(create, R.id.team_announce_content, "明天上午十点在三楼会议室开会请准时参加");
        Host.click(create, R.id.top_right_textview);
        host.run(300);
        System.out.println("DIALOG: " + Host.dialog());
        Steps.tapDialog(host, "确定");
        Host.type(create, R.id.team_announce_title, "开会通知");
        Host.click(create, R.id.top_right_textview);
        Activity t = host.run(1500);
        System.out.println("AFTER CREATE: " + t + " " + Host.screen(t) + " TOAST " + Steps.toast());
        Steps.tapRow(host, (ListView) t.findViewById(R.id.team_announce_listview), "开会通知");
        Activity detail = host.run(800);
        System.out.println("DETAIL: " + detail + " " + Host.screen(detail));
        Host.click(detail, R.id.ll_edit_announce);
        Activity edit = host.run(800);
        System.out.println("EDIT: " + edit + " " + Host.screen(edit));
        Host.click(edit, R.id.top_right_textview);
        host.run(800);
        System.out.println("EDIT same TOAST " + Steps.toast());
        Host.type(edit, R.id.team_announce_content, "明天下午三点在三楼会议室开会请准时参加");
        Host.click(edit, R.id.top_right_textview);
        t = host.run(1500);
        System.out.println("AFTER EDIT: " + t + " " + Host.screen(t) + " TOAST " + Steps.toast());
        t.onBackPressed();
        t = host.run(800);
        System.out.println("LIST: " + t + " " + Host.screen(t));
        t.onBackPressed();
        t = host.run(800);
        Steps.tap(host, t, "群成员");
        Activity members = host.run(1000);
        android.widget.ExpandableListView elv = members.findViewById(R.id.team_member_expandListview);
        Steps.tapRow(host, elv, "138****0002");
        Activity prof = host.run(1500);
        System.out.println("PROFILE: " + prof + " " + Host.screen(prof));
        Host.click(prof, R.id.top_right_textview);
        host.run(300);
        Steps.tapPopup(host, "设置禁言");
        Activity ban = host.run(800);
        System.out.println("BAN: " + ban + " " + Host.screen(ban));
        Steps.tap(host, ban, "12小时");
        Host.click(ban, R.id.bt_confim);
        t = host.run(1500);
        System.out.println("BANNED: " + t + " " + Host.screen(t) + " TOAST " + Steps.toast() + " muted=" + com.netease.nimlib.sdk.NimStandIn.getTeam("100001"));
        Host.click(t, R.id.top_right_textview);
        host.run(300);
        Steps.tapPopup(host, "解除禁言");
        t = host.run(1500);
        System.out.println("UNBANNED: " + t + " " + Host.screen(t) + " TOAST " + Steps.toast());
    }
}
