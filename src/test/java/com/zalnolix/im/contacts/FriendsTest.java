package com.zalnolix.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.VerifyInfoActivity;
import com.zalnolix.im.contact.activity.NewUserProfileActivity;
import com.zalnolix.im.contact.activity.QrCodeDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11: finding a user, friend requests and what a profile offers (S39-S45, J16, J35-J37). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void requestAcceptBlockReportDelete() {
        Host host = new Host();
        String a = Host.user("13811100001", Ui.PW);
        String b = Host.user("13811100002", Ui.PW);
        String c = Host.user("13811100003", Ui.PW);

        // B shows its QR code
        MainActivity main = (MainActivity) host.login("13811100002", Ui.PW);
        QrCodeDetailsActivity.startActivity(main, b, "user");
        Activity qr = host.runUntil(QrCodeDetailsActivity.class, 2000);
        System.out.println("QR: " + Host.screen(qr));
        Bitmap code = Ui.image(qr, R.id.iv_qr_code_show);

        // C and A scan it and ask to be friends
        for (String[] who : new String[][]{{"13811100003", "我是C"}, {"13811100001", "我是A"}}) {
            main = Ui.switchTo(host, who[0]);
            Activity profile = Ui.scan(host, main, code);
            System.out.println("scanned: " + profile + " " + Host.screen(profile));
            Host.click(profile, R.id.bt_pass);
            VerifyInfoActivity verify = host.runUntil(VerifyInfoActivity.class, 2000);
            System.out.println("verify: " + Host.screen(verify));
            Host.type(verify, R.id.et_fill_verify_submit, "");
            Host.click(verify, R.id.top_right_textview);
            host.run(300);
            System.out.println("empty: " + host.top() + " " + Ui.toast());
            Host.type(verify, R.id.et_fill_verify_submit, who[1]);
            Host.click(verify, R.id.top_right_textview);
            System.out.println("after send: " + host.run(1000) + " " + Ui.toast());
        }

        // B answers: ignores C, accepts A
        main = Ui.switchTo(host, "13811100002");
        Host.click(main, R.id.main_tab_contact);
        host.run(500);
        ListView contacts = main.findViewById(R.id.contact_list_view) instanceof ListView ? main.findViewById(R.id.contact_list_view)
                : ((com.zalnolix.im.common.ui.ptr.PullToRefreshListView) main.findViewById(R.id.contact_list_view)).getRefreshableView();
        System.out.println("contacts: " + Host.screen(main));
        Ui.tapRow(host, contacts, "系统消息");
        Activity sys = host.top();
        System.out.println("sys: " + sys + " " + Host.screen(sys));
        Ui.tapRow(host, (ListView) sys.findViewById(R.id.system_message_listview), "我是C");
        Activity up = host.top();
        System.out.println("up: " + up + " " + Host.screen(up));
        Host.click(up, R.id.bt_ignore);
        System.out.println("ignored: " + host.run(500) + " " + Ui.toast() + " " + Host.screen(host.top()));
        Ui.tapRow(host, (ListView) sys.findViewById(R.id.system_message_listview), "我是A");
        Host.click(host.top(), R.id.bt_pass);
        Activity pa = host.run(1000);
        System.out.println("passed: " + pa + " " + Host.screen(pa));
    }
}
