/*
 * Runs the money screens of the app under Robolectric, and each test registers its own phone
 * numbers so tests do not depend on each other's accounts. Static helpers set up money on the
 * backend through Host.call, outside the UI. topUp places a top-up order and marks it paid, and
 * buyJar spends part of a 10 元 top-up on one month of the sugar jar. Instance helpers walk the UI:
 * fromMe opens a row of the Me tab, open waits for a screen and then lets its loading finish, and
 * teleRecharge chains them to reach phone recharge. RedPacketJobsTest reuses PW, topUp, buyJar,
 * text and sendRedPacket.
 */
package com.zalnolix.im.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.AliPayAmountActivity;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.MySugarBowlActivity;
import com.zalnolix.im.activity.NewMyAccountActivity;
import com.zalnolix.im.activity.RechargeActivity;
import com.zalnolix.im.activity.RenewAmountActivity;
import com.zalnolix.im.activity.SignActivity;
import com.zalnolix.im.activity.StatementSugarActivity;
import com.zalnolix.im.activity.SugarFragmentActivity;
import com.zalnolix.im.activity.TeleRechargeActivity;
import com.zalnolix.im.activity.TeleRecordListActivity;
import com.zalnolix.im.entity.SugarBowlDetail;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.session.actions.BaseAction;
import com.zalnolix.im.session.activity.P2PMessageActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** Sign-in, account, top-up, phone recharge and the sugar jar, from the launcher against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * This password is shared by every account in these tests and in RedPacketJobsTest.
     */
    static final String PW = "abc12345";
    /**
     * JUnit creates a new test-class instance for each test method, so every test gets its own
     * Host.
     */
    final Host host = new Host();

    /** Money arriving from elsewhere: a top-up order paid at once. */
    static void topUp(String phone, String yuan) {
        // This places a top-up order under the user's own login; the amount is passed in yuan as
        // text, so "8" later shows as a balance of 8.00.
        Host.call(phone, PW, "/recharge/alipay", "money", yuan, "from", "uchat");
        // The order only counts toward the balance once marked paid, so the helper fails unless
        // the backend found the order.
        assertTrue(BackendServer.markTopUpPaid(phone));
    }

    /** A paid month of sugar jar bought from elsewhere (auto-renew on). */
    static void buyJar(String phone) {
        // The 10 元 top-up pays for the jar; renewJarAndToggleAutoRenew shows that one month costs
        // 1 元, which leaves 9 元.
        topUp(phone, "10");
        // num is one month, and flag is true here; the UI purchase in buySugarJar is later read
        // back with auto set to true.
        Host.call(phone, PW, "/api/v1/sugar-packets/buyequipment", "num", "1", "flag", "true", "deposit", "false");
    }

    /**
     * This throws a ClassCastException if the id is not a TextView and a NullPointerException if
     * the view is absent.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the OK button of the dialog in front. */
    static void ok() {
        // This always clicks the newest dialog, so call it only while the wanted dialog is the one
        // shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
    }

    /** Chat "+" → 发糖. */
    static void sendRedPacket(Host host, Activity chat) {
        Host.click(chat, R.id.buttonMoreFuntionInText);
        host.run(300);
        // The action grid is the first child of actionsLayout; its items are BaseAction objects.
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) chat.findViewById(R.id.actionsLayout)).getChildAt(0);
        for (int i = 0; i < grid.getCount(); i++) {
            // The send action is matched by its title string resource rather than by position, so
            // a change in grid order does not affect this.
            if (((BaseAction) grid.getItemAtPosition(i)).getTitleId() == R.string.input_panel_send_red_packet) {
                grid.performItemClick(null, i, i);
            }
        }
    }

    /** Opens a row of the Me tab and waits for the screen it starts to load. */
    <T extends Activity> T fromMe(MainActivity main, int row, Class<T> type) {
        // The Me tab must be selected and given time to show before its row can be clicked.
        Host.click(main, R.id.main_tab_mine);
        host.run(300);
        Host.click(main, row);
        return open(type);
    }

    <T extends Activity> T open(Class<T> type) {
        // If the screen never comes to the front within 3000, the assertion fails and names the
        // missing activity.
        T a = host.runUntil(type, 3000);
        assertNotNull(type.getSimpleName(), a);
        // The extra second lets the screen's start-up requests answer before the caller reads its
        // views.
        host.run(1000);
        return a;
    }

    /** Me → 我的账户 → 话费充值. */
    TeleRechargeActivity teleRecharge(MainActivity main) {
        NewMyAccountActivity account = fromMe(main, R.id.my_assert_layout, NewMyAccountActivity.class);
        Host.click(account, R.id.ll_pay_tele_new);
        return open(TeleRechargeActivity.class);
    }

    @Test
    public void signInOnlyAfterTheDaysMessage() {
        String friend = Host.user("13700500201", PW);
        MainActivity main = host.loginToMain("13700500200", PW);
        SignActivity sign = fromMe(main, R.id.my_sign_layout, SignActivity.class);
        // A new user starts the month with zero sign-in days.
        assertTrue(Host.screen(sign).contains("本月签到0天"));
        Host.click(sign, R.id.ll_sign_layout);
        host.run(300);
        assertTrue(Host.dialog().contains("每日使用U聊发送至少一条消息"));
        ok();

        // The chat is started from the sign screen, and the message sent in it is what makes
        // sign-in possible.
        SessionHelper.startP2PSession(sign, friend);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        Host.type(chat, R.id.editTextMessage, "早");
        Host.click(chat, R.id.buttonSendMessage);
        host.run(300);
        chat.onBackPressed();
        // After leaving the chat, the sign screen is opened again from the main screen so it
        // reloads its state.
        sign = fromMe(open(MainActivity.class), R.id.my_sign_layout, SignActivity.class);
        Host.click(sign, R.id.ll_sign_layout);
        // The longer wait covers the sign-in request and its result dialog.
        host.run(1500);
        assertTrue(Host.dialog().contains("签到成功,已连续签到1天"));
        assertTrue(Host.screen(sign).contains("已签到 | "));
        assertTrue(Host.screen(sign).contains("本月签到1天"));
    }

    @Test
    public void accountBalanceAndItsScreens() {
        Host.user("13700500210", PW);
        topUp("13700500210", "8");
        MainActivity main = (MainActivity) host.login("13700500210", PW);
        NewMyAccountActivity account = fromMe(main, R.id.my_assert_layout, NewMyAccountActivity.class);
        // The balance is shown with two decimals, so 8 becomes 8.00.
        assertEquals("8.00", text(account, R.id.tv_account_balance_new));
        Host.click(account, R.id.bt_withdraw_deposit_new);
        WebActivity web = open(WebActivity.class);
        assertTrue(Host.screen(web).contains("提现"));
        web.onBackPressed();
        // Back from the web page brings the same account activity to the front, and it stays in
        // use below.
        open(NewMyAccountActivity.class);
        Host.click(account, R.id.ll_pay_tele_new);
        assertTrue(Host.screen(open(TeleRechargeActivity.class)).contains("手机充值"));
    }

    @Test
    public void topUpWithAlipay() {
        MainActivity main = host.loginToMain("13700500220", PW);
        NewMyAccountActivity account = fromMe(main, R.id.my_assert_layout, NewMyAccountActivity.class);
        // A new account starts with a balance of 0.00.
        assertEquals("0.00", text(account, R.id.tv_account_balance_new));
        Host.click(account, R.id.bt_pay_amount_new);
        AliPayAmountActivity pay = open(AliPayAmountActivity.class);
        Host.click(pay, R.id.bt_confim);
        // An empty amount is refused by a toast before any payment starts.
        assertEquals("请输入您要充值的金额!", Host.toast());
        Host.type(pay, R.id.et_pay_amount, "5");
        // While PayTask's paid flag is off, the payment reports failure.
        Host.click(pay, R.id.bt_confim);
        host.run(1500);
        assertEquals("支付失败", Host.toast());
        Host.type(pay, R.id.et_pay_amount, "0");
        Host.click(pay, R.id.bt_confim);
        host.run(1500);
        assertEquals("充值金额不正确", Host.toast());
        // A zero amount is refused with a toast, and no dialog appears.
        assertEquals("", Host.dialog());

        PayTask.setPaidForTest(true);
        try {
            Host.type(pay, R.id.et_pay_amount, "12.5");
            Host.click(pay, R.id.bt_confim);
            host.run(1500);
        } finally {
            // The finally block turns the paid flag off again even if a step fails, so later
            // payments fail as before.
            PayTask.setPaidForTest(false);
        }
        assertEquals("支付成功", Host.toast());
        // A successful payment alone does not credit the balance; the test marks the order paid on
        // the backend.
        assertTrue(BackendServer.markTopUpPaid("13700500220"));
        account.onBackPressed();
        // The account screen is opened again so it reloads the balance; 12.5 shows as 12.50.
        account = fromMe(main, R.id.my_assert_layout, NewMyAccountActivity.class);
        assertEquals("12.50", text(account, R.id.tv_account_balance_new));
    }

    @Test
    public void rechargePhoneCredit() {
        MainActivity main = host.loginToMain("13700500230", PW);
        TeleRechargeActivity tele = teleRecharge(main);
        // The monthly recharge quota shown is 300 元.
        assertTrue(Host.screen(tele).contains("本月剩余额度300元"));
        AdapterView<?> grid = tele.findViewById(R.id.gv_recharge_methods);
        // Position 0 is the first recharge amount, which the second pass shows as the 10 元 option.
        grid.performItemClick(null, 0, 0);
        RechargeActivity order = open(RechargeActivity.class);
        // a volume key leaves the order screen open
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(order.isFinishing());
        Button confirm = order.findViewById(R.id.bt_confim);
        // With no balance, the confirm button is disabled and its label reads insufficient
        // balance.
        assertFalse(confirm.isEnabled());
        assertEquals("余额不足", confirm.getText().toString());
        order.onBackPressed();
        host.run(300);
        tele.onBackPressed();

        topUp("13700500230", "20");
        // Leaving the recharge screen brings the account screen back, where the 20 元 top-up now
        // shows.
        NewMyAccountActivity account = open(NewMyAccountActivity.class);
        assertEquals("20.00", text(account, R.id.tv_account_balance_new));
        Host.click(account, R.id.ll_pay_tele_new);
        tele = open(TeleRechargeActivity.class);
        ((AdapterView<?>) tele.findViewById(R.id.gv_recharge_methods)).performItemClick(null, 0, 0);
        order = open(RechargeActivity.class);
        assertTrue(Host.screen(order).contains("10元话费充值"));
        Host.click(order, R.id.ll_select_pay_method);
        host.run(1500);
        // The pay-method step shows that the user is not a full member.
        assertTrue(Host.screen(order).contains("非正式会员"));
        order.onBackPressed();
        host.run(300);
        confirm = order.findViewById(R.id.bt_confim);
        // With 20 元 against a 10 元 order the confirm button is now enabled.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(Host.dialog().contains("手机充值确认"));
        ok();
        // OK on the confirm dialog submits the order; the order screen finishes on success.
        host.run(1500);
        assertEquals("订单提交成功", Host.toast());
        assertTrue(order.isFinishing());
    }

    @Test
    public void rechargeRecords() {
        Host.user("13700500240", PW);
        MainActivity main = (MainActivity) host.login("13700500240", PW);
        TeleRechargeActivity tele = teleRecharge(main);
        Host.click(tele, R.id.tv_recharge_record);
        TeleRecordListActivity records = open(TeleRecordListActivity.class);
        // With no records, the empty-list layout is visible.
        assertEquals(View.VISIBLE, records.findViewById(R.id.ll_no_announce_layout).getVisibility());
        records.onBackPressed();

        topUp("13700500240", "30");
        // This places a recharge order on the backend directly, and the list below shows it as a
        // 20 元 row paid from the phone-credit account.
        Host.call("13700500240", PW, "/api/v1/mobile/recharge", "id", "102", "type", "2", "terminal", "1");
        // Back from the records screen brings the recharge screen to the front, whose record link
        // is clicked again.
        Host.click(open(TeleRechargeActivity.class), R.id.tv_recharge_record);
        records = open(TeleRecordListActivity.class);
        assertTrue(Host.screen(records).contains("| 20元"));
        assertTrue(Host.screen(records).contains("话费账户"));
        // Once a record exists, the empty-list layout is hidden.
        assertEquals(View.GONE, records.findViewById(R.id.ll_no_announce_layout).getVisibility());
    }

    @Test
    public void priceDescription() {
        MainActivity main = host.loginToMain("13700500250", PW);
        Host.click(teleRecharge(main), R.id.top_right_textview);
        WebActivity web = open(WebActivity.class);
        assertTrue(Host.screen(web).contains("价格说明"));
        // The price page is shown in the web screen with its share button visible.
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_share_bottom).getVisibility());
    }

    @Test
    public void buySugarJar() {
        String friend = Host.user("13700500261", PW);
        Host.user("13700500260", PW);
        MainActivity main = (MainActivity) host.login("13700500260", PW);
        // with no jar, the chat's red-packet action leads here
        SessionHelper.startP2PSession(main, friend);
        P2PMessageActivity chat = open(P2PMessageActivity.class);
        // Without a jar, the send action shows a dialog saying a jar is needed before candy can be
        // sent.
        sendRedPacket(host, chat);
        assertTrue(Host.dialog().contains("开通糖罐后才能发糖"));
        // OK on that dialog leads to the jar purchase screen.
        ok();
        MySugarBowlActivity bowl = open(MySugarBowlActivity.class);
        Host.click(bowl, R.id.bt_grab_candy);
        host.run(1000);
        // With a zero balance the purchase is refused with a toast.
        assertEquals("余额不足,请先充值", Host.toast());

        // 3 元 is enough for one month at 1 元.
        topUp("13700500260", "3");
        Host.click(bowl, R.id.bt_grab_candy);
        open(SugarFragmentActivity.class);
        // The toast gives the due date as today plus one month in LocalDate's yyyy-MM-dd form.
        assertEquals("开通糖罐成功,到期时间" + LocalDate.now().plusMonths(1), Host.toast());
        assertTrue(bowl.isFinishing());
        // A purchase made through the UI leaves auto-renew on, as the backend's jar info shows.
        assertTrue(Host.call("13700500260", PW, "/api/v1/sugar-packets/eqtinfo").toString().contains("\"auto\":\"true\""));
    }

    @Test
    public void jarTotalsAndStatement() {
        Host.user("13700500271", PW);
        // The sender also needs a jar before it can create packets.
        buyJar("13700500271");
        Host.user("13700500270", PW);
        buyJar("13700500270");
        for (String n : new String[]{"5", "3"}) {
            // Each packet is for one person, with 5 and then 3 candies; data in the reply is the
            // code that receive takes.
            String code = Host.call("13700500271", PW, "/api/v1/sugar-packets/create", "num", "1", "sugarNum", n,
                    "accountType", "002", "remark", "").get("data").getAsString();
            Host.call("13700500270", PW, "/api/v1/sugar-packets/receive", "sugarCode", code);
        }
        MainActivity main = (MainActivity) host.login("13700500270", PW);
        host.run(1000);
        SugarFragmentActivity jar = fromMe(main, R.id.my_sugar_layout, SugarFragmentActivity.class);
        // Both grabs go to 0270, so the total and the income are both 5 + 3 = 8, and nothing has
        // gone out.
        assertEquals("8", text(jar, R.id.tv_sum));
        assertEquals("8", text(jar, R.id.tv_income_candy_count));
        assertEquals("0", text(jar, R.id.tv_out_candy_count));
        ListView latest = jar.findViewById(R.id.my_sugar_listview);
        assertEquals(2, latest.getAdapter().getCount());

        Host.click(jar, R.id.ll_detail_grab_candy);
        StatementSugarActivity statement = open(StatementSugarActivity.class);
        ListView all = statement.findViewById(R.id.lv_income_expenses_listview);
        String rows = "";
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            Object row = all.getAdapter().getItem(i);
            // Only SugarBowlDetail items add text; any other item, such as the footer, adds an
            // empty string.
            rows += row instanceof SugarBowlDetail ? ((SugarBowlDetail) row).title + ((SugarBowlDetail) row).num + " " : "";
        }
        // Rows come newest first, so the 3-candy grab is listed before the 5-candy one.
        assertEquals("抢到137****0271的糖+3 抢到137****0271的糖+5 ", rows);
        // The last adapter row is the load-more footer, and its first child is the view that is
        // clicked.
        View more = ((ViewGroup) all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all)).getChildAt(0);
        more.performClick();
        host.run(1000);
        assertEquals("没有更多了", Host.toast());
        // With no further pages, the footer says there are no more rows and hides itself.
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void renewJarAndToggleAutoRenew() {
        Host.user("13700500290", PW);
        buyJar("13700500290");
        // With 10 元 topped up by buyJar and 1 元 spent on the jar, this 5 元 brings the balance to
        // 14 元 before renewing.
        topUp("13700500290", "5");
        MainActivity main = (MainActivity) host.login("13700500290", PW);
        host.run(1000);
        SugarFragmentActivity jar = fromMe(main, R.id.my_sugar_layout, SugarFragmentActivity.class);
        LocalDate due = LocalDate.now().plusMonths(1);
        // The due date is one month from today, as set by buyJar.
        assertEquals(due.toString(), text(jar, R.id.tv_due_time));
        Host.click(jar, R.id.sb_toggle);
        host.run(1000);
        // The first toggle turns off the auto-renew that buyJar turned on.
        assertEquals("已关闭自动续费", Host.toast());

        Host.click(jar, R.id.bt_renew_amount);
        RenewAmountActivity renew = open(RenewAmountActivity.class);
        Host.click(renew, R.id.bt_renew_sub);
        // The renewal starts at one month, and the minus button is disabled there so the term
        // cannot go below one.
        assertFalse(renew.findViewById(R.id.bt_renew_sub).isEnabled());
        Host.click(renew, R.id.bt_renew_add);
        Host.click(renew, R.id.bt_renew_add);
        assertEquals("3个月", text(renew, R.id.bt_renew_text));
        // Two taps on plus make three months at 1 元 each, shown as 3.0元.
        assertEquals("3.0元", text(renew, R.id.tv_renew_amount));
        Host.click(renew, R.id.bt_confim);
        open(SugarFragmentActivity.class);
        // The renewal extends the existing due date rather than today, so the new date is due plus
        // three months.
        assertEquals("续费成功,糖罐到期时间" + due.plusMonths(3), Host.toast());
        assertEquals(due.plusMonths(3).toString(), text(jar, R.id.tv_due_time));
        assertTrue(Host.call("13700500290", PW, "/api/v1/sugar-packets/eqtinfo").toString().contains("\"auto\":\"false\""));
        // 10 + 5 元 topped up, 1 元 for the jar, 3 元 for the renewal
        jar.onBackPressed();
        // 10 + 5 - 1 - 3 leaves 11 元, shown as 11.00.
        assertEquals("11.00", text(fromMe(main, R.id.my_assert_layout, NewMyAccountActivity.class), R.id.tv_account_balance_new));
    }
}
