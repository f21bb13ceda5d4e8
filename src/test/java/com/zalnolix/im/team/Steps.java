package com.zalnolix.im.team;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.zalnolix.im.Host;

import org.robolectric.shadows.ShadowDialog;

/** The steps a person takes on the team and file screens. */
final class Steps {
    static final String PW = "abc12345";

    /** Makes the logged-in account friends with the others (set-up, through the IM service). */
    static void befriend(Host host, String... accounts) {
        for (String account : accounts) {
            NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, VerifyType.DIRECT_ADD, ""));
        }
        host.run(200);
    }

    /** Taps the view showing the text (or its clickable parent) on the activity. */
    static void tap(Host host, Activity activity, String text) {
        View v = Host.find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on " + Host.screen(activity));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(300);
    }

    static void tapDialog(Host host, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = Host.find(d.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on the dialog: " + Host.dialog());
        }
        v.performClick();
        host.run(300);
    }

    /** Taps the row of the list (or an expandable list's child) that shows the text. */
    static void tapRow(Host host, AdapterView<?> list, String text) {
        long end = System.currentTimeMillis() + 3000;
        do {
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    host.run(300);
                    return;
                }
            }
            host.run(100);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no row with '" + text + "'");
    }

    static void tapPopup(Host host, String text) {
        tapRow(host, Host.popup(), text);
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Runs the app until the condition holds, for at most 5 s; returns whether it holds. */
    static boolean until(Host host, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(50);
        }
        return condition.getAsBoolean();
    }

    /** The latest toast once it shows this text, or the last one seen in 3 s (network replies take their time). */
    static String toast(Host host, String expected) {
        long end = System.currentTimeMillis() + 3000;
        while (!expected.equals(Host.toast()) && System.currentTimeMillis() < end) {
            host.run(50);
        }
        return Host.toast();
    }
}
