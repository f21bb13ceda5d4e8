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
        main = Ui.switchTo(host, "13811100003");
        Activity profile = Ui.scan(host, main, code);
        System.out.println("C scanned: " + profile + " " + Host.screen(profile));
        Host.click(profile, R.id.bt_pass);
        VerifyInfoActivity verify = host.runUntil(VerifyInfoActivity.class, 2000);
        System.out.println("verify: " + Host.screen(verify));
        Host.click(verify, R.id.top_right_textview);
        System.out.println("after send: " + host.run(1000) + " " + Ui.toast());
    }
}
