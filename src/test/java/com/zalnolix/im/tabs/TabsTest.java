package com.zalnolix.im.tabs;

import android.app.Activity;
import android.view.View;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Test
    public void probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host host = new Host();
        NimStandIn.reset();
        String me = Host.user("13900170001", "abc123");
        String bob = Host.user("13900170002", "abc123");
        String carol = Host.user("13900170003", "abc123");
        NimStandIn.updateUserInfo(bob, Collections.<UserInfoFieldEnum, Object>singletonMap(UserInfoFieldEnum.Name, "Bob"));
        NimStandIn.updateUserInfo(carol, Collections.<UserInfoFieldEnum, Object>singletonMap(UserInfoFieldEnum.Name, "Carol"));
        NimStandIn.befriend(me, bob);
        NimStandIn.befriend(me, carol);
        NimStandIn.send(bob, MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "hi from bob"));
        NimStandIn.send(carol, MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "hi from carol"));
        String left = NimStandIn.createTeam(bob, "LeftTeam", TeamTypeEnum.Advanced, Arrays.asList(me));
        NimStandIn.leaveTeam(left, me);
        NimStandIn.requestFriend(Host.user("13900170004", "abc123"), me, "add me");
        Activity a = host.login("13900170001", "abc123");
        System.out.println("== " + a + " " + Host.screen(a));
        a = host.run(2000);
        System.out.println("== " + a + " " + Host.screen(a));
        for (int id : new int[]{R.id.main_tab_contact, R.id.main_tab_discover, R.id.main_tab_mine}) {
            Host.click(a, id);
            host.run(1500);
            System.out.println("== " + host.top() + " " + Host.screen(host.top()));
            if (id == R.id.main_tab_contact) {
                android.widget.ListView lv = ((com.zalnolix.im.common.ui.ptr.PullToRefreshListView) a.findViewById(R.id.contact_list_view)).getRefreshableView();
                System.out.println("== lv " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight() + " vis " + lv.isShown() + " clock " + android.os.SystemClock.uptimeMillis());
                View p = lv;
                while (p != null) {
                    System.out.println("== " + p.getClass().getSimpleName() + " h=" + p.getHeight() + " w=" + p.getWidth() + " req=" + p.isLayoutRequested());
                    p = p.getParent() instanceof View ? (View) p.getParent() : null;
                }
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                System.out.println("== lv after idleFor " + lv.getChildCount() + " h " + lv.getHeight() + " clock " + android.os.SystemClock.uptimeMillis());
            }
        }
    }
}
