package com.zalnolix.im.tabs;

import android.app.Activity;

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
        }
    }
}
