package com.zalnolix.im.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.SignActivity;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.session.activity.P2PMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, account, top-up and phone recharge (J20-J25), from the launcher against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    static final String PW = "abc12345";
    final Host host = new Host();

    /** Opens a row of the Me tab and waits for the screen it starts. */
    <T extends Activity> T fromMe(MainActivity main, int row, Class<T> type) {
        Host.click(main, R.id.main_tab_mine);
        host.run(300);
        Host.click(main, row);
        T a = host.runUntil(type, 3000);
        host.run(1500);
        return a;
    }

    @Test
    public void j20_signInOnlyAfterTheDaysMessage() {
        String friend = Host.user("13700500201", PW);
        long t0 = System.currentTimeMillis();
        MainActivity main = host.loginToMain("13700500200", PW);
        System.out.println("T login " + (System.currentTimeMillis() - t0));
        SignActivity sign = fromMe(main, R.id.my_sign_layout, SignActivity.class);
        System.out.println("T sign " + (System.currentTimeMillis() - t0));
        System.out.println("SIGN: " + Host.screen(sign));
        Host.click(sign, R.id.ll_sign_layout);
        host.run(500);
        System.out.println("DIALOG: " + Host.dialog());
        assertTrue(Host.dialog().contains("每日使用U聊发送至少一条消息"));

        SessionHelper.startP2PSession(sign, friend);
        P2PMessageActivity chat = host.runUntil(P2PMessageActivity.class, 3000);
        Host.type(chat, R.id.editTextMessage, "早");
        Host.click(chat, R.id.buttonSendMessage);
        host.run(500);
        chat.finish();
        host.runUntil(SignActivity.class, 3000);
        host.run(1500);
        Host.click(sign, R.id.ll_sign_layout);
        host.run(2000);
        System.out.println("SIGN2: " + Host.screen(sign) + " // " + Host.dialog() + " // " + ShadowToast.getTextOfLatestToast());
        System.out.println("T end " + (System.currentTimeMillis() - t0));
        assertTrue(Host.dialog().contains("签到成功"));
        assertTrue(Host.screen(sign).contains("本月签到1天"));
    }
}
