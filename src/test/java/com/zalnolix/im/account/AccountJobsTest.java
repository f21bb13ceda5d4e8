/*
 * Drives each account job through the app's own screens on a fresh Host. Each test uses its own
 * phone number from 13800000701 to 13800000712. Results are read from toasts, dialogs,
 * Preferences, PreUtils, NIMClient, NimStandIn and BackendServer. BackendServer's static helpers
 * supply SMS codes and image captchas, end sessions and set the latest version. settings, logout
 * and in are shared helpers that chain screens together. The latest version set on BackendServer
 * is static, so the one test that changes it puts it back in a finally block.
 */
package com.zalnolix.im.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.common.media.picker.PickImageActivity;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.loginim.activity.LoginActivity;
import com.zalnolix.im.loginim.activity.RegisterActivity;
import com.zalnolix.im.loginim.activity.RetrievePasswordActivity;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.mine.activity.InitMyInfoActivity;
import com.zalnolix.im.mine.fragment.MineSetFragment;
import com.zalnolix.im.util.PreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import stubs.backend.BackendServer;

/** The account jobs, each from the launcher against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Opens Settings from the 我的 tab; returns it. */
    private static Activity settings(Host host, MainActivity main) {
        // Opens Settings from the 我的 tab and returns whatever runUntil yields for SettingActivity
        // within 3000 ms.
        Host.click(main, R.id.main_tab_mine);
        host.run(300);
        Host.click(main, R.id.my_setting_layout);
        return host.runUntil(com.zalnolix.im.activity.SettingActivity.class, 3000);
    }

    /** Logs out in Settings and confirms; returns the login screen. */
    private static LoginActivity logout(Host host, Activity settings) {
        // Confirms logout through the positive button of the latest dialog, using performClick
        // rather than a touch.
        Host.click(settings, R.id.settings_button_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        return host.runUntil(LoginActivity.class, 3000);
    }

    private static View in(Activity activity, Class<? extends Fragment> type) {
        // Needs a support FragmentActivity and searches only the fragments its support manager
        // lists. It returns the view of the first fragment of the given type. When there is none,
        // it throws an AssertionError naming the type, so a step that never appeared fails
        // clearly.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Log in with phone and password (with the empty-phone and wrong-password mistakes first). */
    @Test
    public void logInWithPhoneAndPassword() {
        Host host = new Host();
        // Host.user returns the account id that Preferences and NimStandIn are later compared
        // against.
        String accid = Host.user("13800000701", "abc12345");
        LoginActivity login = host.loginScreen();
        // With an empty phone field the toast comes without running the app, so nothing is waited
        // for.
        Host.click(login, R.id.login);
        assertEquals("请填写手机号！", Host.toast());
        Host.type(login, R.id.mobile, "13800000701");
        Host.type(login, R.id.pass, "abc99999");
        Host.click(login, R.id.login);
        // The wrong password is only rejected after a run of 1500 ms, and login stays in front.
        host.run(1500);
        assertEquals("用户名或密码错误", Host.toast());
        assertTrue(host.top() instanceof LoginActivity);

        Host.type(login, R.id.pass, "abc12345");
        Host.click(login, R.id.login);
        assertNotNull(host.runUntil(MainActivity.class, 10000));
        // After success only MainActivity remains. The account, the logged-in status and the typed
        // number are each stored.
        assertEquals(1, host.stack.size());
        assertEquals(accid, Preferences.getUserAccount());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals(accid, NimStandIn.currentAccount());
        assertEquals("13800000701", PreUtils.getString("tele", null));
    }

    /** The login screen offers the numbers that logged in before. */
    @Test
    public void pickARememberedNumber() {
        Host host = new Host();
        LoginActivity login = host.loginScreen();
        Host.click(login, R.id.login_dropdown);
        // Before any login has succeeded, the dropdown shows a toast instead of the list.
        assertEquals("还没有登录过的手机号", Host.toast());
        Host.user("13800000702", "abc12345");
        Host.type(login, R.id.mobile, "13800000702");
        Host.type(login, R.id.pass, "abc12345");
        Host.click(login, R.id.login);
        // Logs in, then logs out through Settings, and continues on the login screen that comes
        // back.
        login = logout(host, settings(host, host.runUntil(MainActivity.class, 10000)));
        assertEquals(1, host.stack.size());
        EditText mobile = login.findViewById(R.id.mobile);
        assertEquals("13800000702", mobile.getText().toString());
        Host.click(login, R.id.login_close_tele);
        assertEquals("", mobile.getText().toString());
        Host.click(login, R.id.login_dropdown);
        ListView list = login.findViewById(R.id.lv_phone_cache);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Exactly one cached number: the one that just logged in.
        assertEquals(1, list.getAdapter().getCount());
        // Picking row 0 fills the field and hides the list again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("13800000702", mobile.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Another app hands over its ticket in the intent extras. */
    @Test
    public void ticketHandOverFromAnotherApp() {
        Host host = new Host();
        Host.user("13800000703", "abc12345");
        // The same version string appears in the apk file name further down.
        // inputRulesAndTheGuideAfterAnUpgrade stores an older version and gets the guide.
        Preferences.saveBoolean("is_first", true);
        Preferences.saveString("version", "1.9.9.1914");
        // A ticket the backend does not accept is handed over in the extras tgt, account and type.
        // The toast follows, login stays in front, and the number is already filled in.
        Intent stale = new Intent().putExtra("tgt", "TGT-0-stale").putExtra("account", "13800000703").putExtra("type", "0");
        LoginActivity login = host.start(LoginActivity.class, stale);
        host.run(1500);
        assertEquals("登录已失效，请重新登录", Host.toast());
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("13800000703", ((EditText) login.findViewById(R.id.mobile)).getText().toString());
        // Finishing this login first keeps the second hand-over from starting on top of it.
        login.finish();
        host.run(100);

        // A ticket from Host.tgt for these credentials is accepted, as reaching MainActivity
        // shows, and the startLeader flag is then set.
        String tgt = Host.tgt("13800000703", "abc12345");
        host.start(LoginActivity.class, new Intent().putExtra("tgt", tgt).putExtra("account", "13800000703").putExtra("type", "0"));
        assertNotNull(host.runUntil(MainActivity.class, 10000));
        assertTrue(PreUtils.getBoolean("startLeader", false));
    }

    /** Kicked out by another device: the dialog, then login alone; an expired ticket does the same. */
    @Test
    public void kickedOutOrTicketExpired() {
        Host host = new Host();
        MainActivity main = host.loginToMain("13800000704", "abc12345");
        Host.click(main, R.id.main_tab_mine);
        host.run(200);
        // Kicks out the session while 我的 is in front. The assert message shows the dialog text if
        // the wording is missing.
        NimStandIn.kickOut();
        host.run(300);
        assertTrue(Host.dialog(), Host.dialog().contains("你的帐号已在其他设备登录"));
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.easy_dialog_positive_btn).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 3000));
        host.run(300);
        assertEquals(1, host.stack.size());
        // Confirming the dialog clears the saved account to an empty string and leaves only login.
        assertEquals("", Preferences.getUserAccount());

        // Ticket expired while the app was closed: the saved login opens main, whose first request fails.
        Activity again = host.login("13800000704", "abc12345");
        assertTrue(again instanceof MainActivity);
        // Ends the backend sessions for this number, so the saved login's ticket no longer works
        // on the next launch.
        BackendServer.endSessions("13800000704");
        host.restart();
        host.launch();
        // 3000 ms covers the welcome screen and main's first request, which returns the
        // expired-ticket dialog.
        host.run(3000);
        assertTrue(Host.dialog(), Host.dialog().contains("身份令牌失效，请重新登录"));
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.easy_dialog_positive_btn).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 3000));
        host.run(300);
        assertEquals(1, host.stack.size());
    }

    /** Register with phone, password and SMS code; the second code needs the image captcha. */
    @Test
    public void registerWithSmsCodeAndCaptcha() {
        Host host = new Host();
        LoginActivity login = host.loginScreen();
        Host.click(login, R.id.telephone_config);
        RegisterActivity reg = host.runUntil(RegisterActivity.class, 3000);
        Host.click(reg, R.id.tv_note_time);
        // Asking for a code with an empty number only shows a toast.
        assertEquals("请输入手机号码", Host.toast());
        Host.type(reg, R.id.et_telephone, "13800000706");
        Host.click(reg, R.id.tv_note_time);
        host.run(1500);
        // lastSmsCode reads the code the backend issued for this number.
        String first = BackendServer.lastSmsCode("13800000706");
        assertNotNull(first);
        assertTrue(((TextView) reg.findViewById(R.id.tv_note_time)).getText().toString().endsWith("秒"));

        // A minute later the user asks again: the server wants the image code first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", ((TextView) reg.findViewById(R.id.tv_note_time)).getText().toString());
        Host.click(reg, R.id.tv_note_time);
        host.run(2000);
        // The second request brings up the image-code dialog. It is filled with the captcha the
        // backend last issued.
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        ((EditText) captcha.findViewById(R.id.et_input_image_code)).setText(BackendServer.lastCaptcha());
        captcha.findViewById(R.id.btn_confirm).performClick();
        host.run(1500);
        String second = BackendServer.lastSmsCode("13800000706");
        // A new code is issued, and only the second one is then typed in.
        assertFalse(second.equals(first));

        Host.type(reg, R.id.et_input_password, "abc12345");
        Host.type(reg, R.id.et_note_checking, second);
        Host.click(reg, R.id.bt_register);
        host.run(1500);
        // Pressing the positive button on the success dialog returns to login. Host.tgt then shows
        // the new account works with its password.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注册成功", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 2000));
        assertNotNull(Host.tgt("13800000706", "abc12345"));
    }

    /** The service agreement opens in the web screen. */
    @Test
    public void serviceAgreement() {
        Host host = new Host();
        Host.click(host.loginScreen(), R.id.telephone_config);
        RegisterActivity reg = host.runUntil(RegisterActivity.class, 3000);
        Host.click(reg, R.id.tv_server_protocol);
        WebActivity web = host.runUntil(WebActivity.class, 3000);
        assertNotNull(web);
        // The web screen shows the agreement's title, and Robolectric's WebView shadow confirms
        // the agreement path was loaded.
        assertTrue(Host.screen(web), Host.screen(web).contains("U聊服务协议"));
        android.webkit.WebView view = findWebView(web.getWindow().getDecorView());
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/ui/pc/agreement/im-agreement.html"));
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** Recover a password in three steps, then log in with the new one. */
    @Test
    public void recoverPasswordInThreeSteps() {
        Host host = new Host();
        Host.user("13800000708", "abc12345");
        Host.click(host.loginScreen(), R.id.retrieve_password);
        RetrievePasswordActivity r = host.runUntil(RetrievePasswordActivity.class, 3000);
        // Gives the screen 1000 ms before lastCaptcha is read.
        host.run(1000);
        Host.click(r, R.id.next_step);
        assertEquals("请填写手机号！", Host.toast());
        Host.type(r, R.id.et_telephone, "13800000708");
        Host.type(r, R.id.et_image_checking, BackendServer.lastCaptcha());
        Host.click(r, R.id.next_step);
        host.run(1500);

        // The steps are fragments inside one activity, so each step's view is found by its
        // fragment type through in.
        View second = in(r, com.zalnolix.im.loginim.fragment.SecondStepFragment.class);
        ((EditText) second.findViewById(R.id.et_verification_code)).setText(BackendServer.lastSmsCode("13800000708"));
        second.findViewById(R.id.next_step).performClick();
        host.run(1500);

        View third = in(r, com.zalnolix.im.loginim.fragment.ThirdStepFragment.class);
        ((EditText) third.findViewById(R.id.et_new_passowrd)).setText("new12345");
        ((EditText) third.findViewById(R.id.et_config_new_password)).setText("new12346");
        // A confirmation that does not match is refused with a toast without running the app, and
        // the third step stays.
        third.findViewById(R.id.next_step).performClick();
        assertEquals("两次的密码不一致，请重新输入！", Host.toast());
        ((EditText) third.findViewById(R.id.et_config_new_password)).setText("new12345");
        third.findViewById(R.id.next_step).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 3000));
        assertEquals("找回密码成功!", Host.toast());
        // A ticket for the new password shows the change reached the backend.
        assertNotNull(Host.tgt("13800000708", "new12345"));
    }

    /** On step 2 the code is sent again once the countdown is over, and the new code passes. */
    @Test
    public void recoverPasswordWithAResentCode() {
        Host host = new Host();
        Host.user("13800000712", "abc12345");
        Host.click(host.loginScreen(), R.id.retrieve_password);
        RetrievePasswordActivity r = host.runUntil(RetrievePasswordActivity.class, 3000);
        host.run(1000);
        Host.type(r, R.id.et_telephone, "13800000712");
        Host.type(r, R.id.et_image_checking, BackendServer.lastCaptcha());
        Host.click(r, R.id.next_step);
        host.run(1500);
        String first = BackendServer.lastSmsCode("13800000712");

        View second = in(r, com.zalnolix.im.loginim.fragment.SecondStepFragment.class);
        // The resend link on step 2 is remain_time. It is clickable again only once the 61 s have
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", ((TextView) second.findViewById(R.id.remain_time)).getText().toString());
        second.findViewById(R.id.remain_time).performClick();
        host.run(1500);
        String again = BackendServer.lastSmsCode("13800000712");
        assertFalse(again.equals(first));
        ((EditText) second.findViewById(R.id.et_verification_code)).setText(again);
        second.findViewById(R.id.next_step).performClick();
        host.run(1500);
        // The third-step fragment being present shows the resent code was accepted.
        assertNotNull(in(r, com.zalnolix.im.loginim.fragment.ThirdStepFragment.class));
    }

    /** The update check at login (optional, then forced) and from Settings. */
    @Test
    public void updateCheckAtLoginAndFromSettings() throws Exception {
        Host host = new Host();
        Host.user("13800000709", "abc12345");
        try {
            // The optional update (false) is offered at login, but login goes on: its positive
            // button leads to MainActivity.
            BackendServer.setLatestVersion("2.0.0.1", false);
            LoginActivity login = host.loginScreen();
            Host.type(login, R.id.mobile, "13800000709");
            Host.type(login, R.id.pass, "abc12345");
            Host.click(login, R.id.login);
            host.run(2000);
            assertTrue(host.top() instanceof LoginActivity);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本2.0.0.1,请更新!", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            MainActivity main = host.runUntil(MainActivity.class, 5000);
            assertNotNull(main);

            // Settings offers it again (the user declines and logs out); a forced update then blocks the next login.
            Activity settings = settings(host, main);
            ((ListView) settings.findViewById(R.id.settings_listview)).performItemClick(null, 6, 6);
            host.run(1500);
            offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本2.0.0.1,请更新!", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(100);
            login = logout(host, settings);
            BackendServer.setLatestVersion("2.0.0.2", true);
            // After logout the number is still filled in, so only the password is typed again.
            Host.type(login, R.id.pass, "abc12345");
            Host.click(login, R.id.login);
            host.run(3000);
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本2.0.0.2,请更新!", shadowOf(forced).getTitle().toString());
            // The forced offer hides the positive button and stays open when back is pressed. Only
            // the negative button, with storage mounted, starts the download.
            assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            forced.onBackPressed();
            assertTrue(forced.isShowing());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            host.run(3000);
            File apk = new File(Environment.getExternalStorageDirectory() + "/download", "Uchat_1.9.9.1914.apk");
            String body = new String(Files.readAllBytes(apk.toPath()), "UTF-8");
            assertTrue(body, body.contains("uchat-2.0.0.2.apk"));
            assertTrue(host.top() instanceof LoginActivity);
            assertFalse(Preferences.getBoolean("is_first"));
        } finally {
            // Puts BackendServer's latest version back to null even if an assert fails, so later
            // tests get no update offer.
            BackendServer.setLatestVersion(null, false);
        }
    }

    /** The first login of a new account completes the profile, then reaches MainActivity. */
    @Test
    public void completeProfileAfterFirstLogin() throws Exception {
        Host host = new Host();
        Host.register("13800000710", "abc12345");
        Activity first = host.login("13800000710", "abc12345");
        // A freshly registered account opens InitMyInfoActivity instead of MainActivity.
        assertTrue(first instanceof InitMyInfoActivity);
        host.run(300);
        // The next button stays disabled until a gender is picked.
        assertFalse(first.findViewById(R.id.btn_sex_next).isEnabled());
        Host.click(first, R.id.iv_sex_man);
        assertTrue(first.findViewById(R.id.btn_sex_next).isEnabled());
        Host.click(first, R.id.btn_sex_next);
        host.run(500);

        View set = in(first, MineSetFragment.class);
        set.findViewById(R.id.top_right_textview).performClick();
        // Saving without an avatar is refused first, before the nickname or birthday are looked
        // at.
        assertEquals("请设置头像", Host.toast());

        ((EditText) set.findViewById(R.id.et_input_new_nickname)).setText("小明");
        set.findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May and the field shows 1990-05-20.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals("1990-05-20", ((TextView) set.findViewById(R.id.tv_birthday)).getText().toString());

        set.findViewById(R.id.iv_mine_user_head).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_list_view);
        // Item 1 of the avatar dialog opens PickImageActivity. The pick result is faked with a 64
        // x 48 PNG written to a temp file.
        choices.performItemClick(null, 1, 1);
        PickImageActivity pick = host.runUntil(PickImageActivity.class, 2000);
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pick).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.run(500);
        // After the pick, the profile screen is in front again, ready to save.
        assertTrue(host.top() instanceof InitMyInfoActivity);

        // an emptied nickname is refused, not saved
        ((EditText) set.findViewById(R.id.et_input_new_nickname)).setText("");
        set.findViewById(R.id.top_right_textview).performClick();
        assertEquals("请输入昵称", Host.toast());
        ((EditText) set.findViewById(R.id.et_input_new_nickname)).setText("小明");
        set.findViewById(R.id.top_right_textview).performClick();
        assertNotNull(host.runUntil(MainActivity.class, 8000));
        // The saved profile holds the chosen gender, birthday, nickname and an avatar.
        NimUserInfo me = NimStandIn.getUserInfo(NimStandIn.currentAccount());
        assertEquals(GenderEnum.MALE, me.getGenderEnum());
        assertEquals("1990-05-20", me.getBirthday());
        assertEquals("小明", me.getName());
        assertNotNull(me.getAvatar());
    }

    /** The rules the jobs rest on: the guide after an upgrade, phone and password formats, a wrong image code. */
    @Test
    public void inputRulesAndTheGuideAfterAnUpgrade() {
        Host host = new Host();
        // is_first with an older stored version brings up the guide again.
        Preferences.saveBoolean("is_first", true);
        Preferences.saveString("version", "1.9.8.1800");
        host.launch();
        assertNotNull(host.runUntil(com.zalnolix.im.activity.GuideActivity.class, 3000));

        LoginActivity login = host.loginScreen();
        // A seven-digit number is refused by its format before any request.
        Host.type(login, R.id.mobile, "1380000");
        Host.type(login, R.id.pass, "abc12345");
        Host.click(login, R.id.login);
        assertEquals("请填写正确的手机号！", Host.toast());

        Host.click(login, R.id.telephone_config);
        RegisterActivity reg = host.runUntil(RegisterActivity.class, 3000);
        Host.type(reg, R.id.et_telephone, "13800000711");
        // Refused in turn: a space, five characters (below 6), Chinese characters, and twenty
        // characters (above 18).
        for (String bad : new String[]{"abc 12345", "abc12", "密码abc123", "abcdefghij0123456789"}) {
            Host.type(reg, R.id.et_input_password, bad);
            Host.click(reg, R.id.bt_register);
            assertEquals(bad, "密码长度为6~18位且不能有汉字或空格！", Host.toast());
        }
        Host.type(reg, R.id.et_input_password, "abc12345");
        Host.click(reg, R.id.bt_register);
        // A valid password alone is not enough: the SMS code is required next.
        assertEquals("请填写短信验证码！", Host.toast());
        reg.finish();

        Host.user("13800000711", "abc12345");
        Host.click(host.runUntil(LoginActivity.class, 2000), R.id.retrieve_password);
        RetrievePasswordActivity r = host.runUntil(RetrievePasswordActivity.class, 3000);
        host.run(1000);
        Host.type(r, R.id.et_telephone, "13800000711");
        // Types a code that is never the real captcha: 1111 if the captcha is 0000, otherwise
        // 0000.
        Host.type(r, R.id.et_image_checking, "0000".equals(BackendServer.lastCaptcha()) ? "1111" : "0000");
        Host.click(r, R.id.next_step);
        host.run(1500);
        assertEquals("获取短信验证码失败", Host.toast());
        // After the failure no second-step fragment is added under the tag SecondStepFragment.
        assertNull(r.getSupportFragmentManager().findFragmentByTag("SecondStepFragment"));
    }
}
