package com.zalnolix.im.tabs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.zalnolix.im.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The data the tab jobs start from and the small steps a person takes on these screens. */
final class Steps {
    static final String PW = "abc123";

    /**
     * Registers me (base+"01") and Bob, Carol, Dave, Eve (02..05); Bob, Carol and Dave are my friends, Bob then
     * Carol write to me, I left Bob's team "旧群", Eve asks to be my friend. Returns the IM accounts in that order.
     */
    static String[] world(String base) {
        NimStandIn.reset();
        String[] names = {null, "Bob", "Carol", "Dave", "Eve"};
        String[] acc = new String[5];
        for (int i = 0; i < 5; i++) {
            acc[i] = Host.user(base + "0" + (i + 1), PW);
            if (names[i] != null) {
                NimStandIn.updateUserInfo(acc[i], Collections.<UserInfoFieldEnum, Object>singletonMap(UserInfoFieldEnum.Name, names[i]));
            }
        }
        for (int i = 1; i < 4; i++) {
            NimStandIn.befriend(acc[0], acc[i]);
        }
        String team = NimStandIn.createTeam(acc[1], "旧群", TeamTypeEnum.Advanced, Collections.singletonList(acc[0]));
        NimStandIn.leaveTeam(team, acc[0]);
        NimStandIn.send(acc[1], MessageBuilder.createTextMessage(acc[0], SessionTypeEnum.P2P, "在吗"));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        NimStandIn.send(acc[2], MessageBuilder.createTextMessage(acc[0], SessionTypeEnum.P2P, "see http://im.example/page.html"));
        NimStandIn.requestFriend(acc[4], acc[0], "加个好友");
        return acc;
    }

    /** The texts of all rows of the list, as its adapter draws them. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(row == null ? "" : texts(row));
        }
        return sb.toString();
    }

    /** Taps (or long-presses) the row of the list that shows the text. */
    static void tapRow(Host host, ListView list, String text, boolean longPress) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && texts(row).contains(text)) {
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
                } else {
                    list.performItemClick(row, i, i);
                }
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no row with '" + text + "' in " + rows(list));
    }

    /** Taps the text on the dialog shown last (a menu item or a button); with a host, lets the app run on a little. */
    static void tapDialog(Host host, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = Host.find(d.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on the dialog: " + Host.dialog());
        }
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof ListView) {
            ListView lv = (ListView) row.getParent();
            lv.performItemClick(row, lv.getPositionForView(row), 0);
        } else {
            v.performClick();
        }
        if (host != null) {
            host.run(300);
        }
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The back key on the dialog shown last. */
    static void cancelDialog(Host host) {
        ShadowDialog.getLatestDialog().cancel();
        host.run(100);
    }

    /** Goes back (the device's back key) from the screen in front. */
    static void back(Host host) {
        host.top().onBackPressed();
        host.run(300);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
