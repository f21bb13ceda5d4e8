/*
 * Hosts the four main tabs (messages, contacts, discover, me) as fragments that are created on
 * first selection and afterwards only hidden or shown. It keeps the messages and contacts unread
 * badges in step with ReminderManager callbacks and event-bus posts, and opens a session when
 * launched from a notification. On creation it attaches three presenters that check the version,
 * load the member level and identity, and check the sugar jar; their results arrive through the
 * view callbacks below. Presenters and the reminder callback are released in onDestroy.
 */
package com.zalnolix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.entity.UserInfoProtocol;
import com.zalnolix.im.fragment.CustomContacterFragment;
import com.zalnolix.im.fragment.CustomMainSearchFragment;
import com.zalnolix.im.fragment.CustomMainSettingsFragment;
import com.zalnolix.im.fragment.CustomSessionFragment;
import com.zalnolix.im.iview.IGetUserInfoView;
import com.zalnolix.im.iview.IHasSugarView;
import com.zalnolix.im.main.helper.SystemMessageUnreadManager;
import com.zalnolix.im.main.iview.CheckVersionView;
import com.zalnolix.im.main.presenter.CheckVersionPresenter;
import com.zalnolix.im.main.reminder.ReminderId;
import com.zalnolix.im.main.reminder.ReminderItem;
import com.zalnolix.im.main.reminder.ReminderManager;
import com.zalnolix.im.main.reminder.ReminderSettings;
import com.zalnolix.im.presenter.CheckSugarPresenter;
import com.zalnolix.im.presenter.UserInfoDetailPresenter;
import com.zalnolix.im.protocol.VersionProtocol;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.DownloadNewVersion;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 主界面：消息、通讯录、发现、我的 四个tab
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, CheckVersionView,
        IGetUserInfoView, IHasSugarView, ReminderManager.UnreadNumChangedCallback {

    /**
     * Intent key under which a notification tap delivers the IMMessage to open.
     */
    private static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    private static final String[] TAB_TITLES = {"消息", "通讯录", "发现", "我的"};
    /**
     * Tab order here matches TAB_TITLES, the fragments array and createTab: index 0 is messages
     * and index 3 is me.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_session, R.id.main_tab_contact, R.id.main_tab_discover, R.id.main_tab_mine};

    private final Fragment[] fragments = new Fragment[4];
    private final TextView[] tabViews = new TextView[4];
    private TextView sessionUnreadView;
    private TextView contactUnreadView;
    /**
     * Starts at -1 so the first selectTab(0) is not skipped as already selected.
     */
    private int currentTab = -1;

    private CheckVersionPresenter checkVersionPresenter;
    private UserInfoDetailPresenter userInfoDetailPresenter;
    private CheckSugarPresenter checkSugarPresenter;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance, whose onNewIntent then handles the
        // extras, instead of creating a new activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewId();
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabViews[i] = findId(TAB_IDS[i]);
            tabViews[i].setOnClickListener(this);
        }
        sessionUnreadView = findId(R.id.main_tab_session_unread);
        contactUnreadView = findId(R.id.main_tab_contact_unread);
        // Tab 0 is selected first so the message list shows on entry.
        selectTab(0);
        // 主界面没有返回
        if (topLayoutBack != null) {
            topLayoutBack.setVisibility(View.GONE);
        }
        // Registered here and unregistered in onDestroy, so badge updates reach only a live
        // activity.
        ReminderManager.getInstance().registerUnreadNumChangedCallback(this);
        // The contacts badge starts from the stored system-message count, because the change
        // callback fires only when that count changes.
        showUnread(contactUnreadView, SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount());

        checkVersionPresenter = new CheckVersionPresenter();
        checkVersionPresenter.attach(this);
        userInfoDetailPresenter = new UserInfoDetailPresenter();
        userInfoDetailPresenter.attach(this);
        checkSugarPresenter = new CheckSugarPresenter();
        checkSugarPresenter.attach(this);

        // 登录页已检查过版本，从欢迎页自动登录进来时需要检查
        if (getIntent().getBooleanExtra("isneedcheck", false)) {
            checkVersionPresenter.checkVersion(this);
        }
        // Profile and sugar lookups run only when an account is cached.
        if (!TextUtils.isEmpty(DemoCache.getAccount())) {
            userInfoDetailPresenter.getUserInfoIdentity(this, DemoCache.getAccount());
            checkSugarPresenter.buySugar(this);
        }
        // Handled last so a notification can open a session once the tabs and presenters exist.
        parseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that first
        // created the activity.
        setIntent(intent);
        parseIntent(intent);
    }

    /**
     * 通知栏点进来的消息打开对应会话
     */
    private void parseIntent(Intent intent) {
        String tele = intent.getStringExtra("tele");
        if (!TextUtils.isEmpty(tele)) {
            DemoCache.setTelephone(tele);
        }
        if (intent.hasExtra(EXTRA_NOTIFY_CONTENT)) {
            IMMessage message = (IMMessage) intent.getSerializableExtra(EXTRA_NOTIFY_CONTENT);
            // The extra is removed after it is read, so the same intent cannot open the session a
            // second time.
            intent.removeExtra(EXTRA_NOTIFY_CONTENT);
            if (message != null) {
                // Switches to messages first, so going back from the opened session lands on the
                // list.
                selectTab(0);
                if (message.getSessionType() == SessionTypeEnum.P2P) {
                    SessionHelper.startP2PSession(this, message.getSessionId());
                } else if (message.getSessionType() == SessionTypeEnum.Team) {
                    SessionHelper.startTeamSession(this, message.getSessionId());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * 切换tab，已创建的fragment隐藏/显示复用
     */
    public void selectTab(int index) {
        // Reselecting the current tab does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                // Looks up fragments by tag after the activity is recreated, so restored fragments
                // are reused instead of being added again.
                fragments[i] = fm.findFragmentByTag("main_tab_" + i);
            }
            if (i == index) {
                if (fragments[i] == null) {
                    fragments[i] = createTab(i);
                    // New fragments are tagged main_tab_ plus their index so that the lookup above
                    // can find them later.
                    transaction.add(R.id.main_tab_content, fragments[i], "main_tab_" + i);
                } else {
                    transaction.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                // Every other existing fragment is hidden, not removed, so its state survives tab
                // switches.
                transaction.hide(fragments[i]);
            }
            tabViews[i].setSelected(i == index);
        }
        // commitAllowingStateLoss lets the switch go through even if it happens after state has
        // been saved, for example when an event arrives while the activity is in the background.
        transaction.commitAllowingStateLoss();
        currentTab = index;
        setTitle(TAB_TITLES[index]);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Index 3 and any other value produce the settings fragment.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new CustomSessionFragment();
            case 1:
                return new CustomContacterFragment();
            case 2:
                return new CustomMainSearchFragment();
            default:
                return new CustomMainSettingsFragment();
        }
    }

    @Override
    public void onUnreadNumChanged(ReminderItem item) {
        // Only session and contact reminders have badges here; other ids are ignored.
        if (item.getId() == ReminderId.SESSION) {
            showUnread(sessionUnreadView, item.getUnread());
        } else if (item.getId() == ReminderId.CONTACT) {
            showUnread(contactUnreadView, item.getUnread());
        }
    }

    /**
     * 系统消息未读数（通讯录页发出）
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "changeCount")
    public void changeCount(Object count) {
        // The posted object must be an Integer, or the cast fails.
        showUnread(contactUnreadView, (Integer) count);
    }

    /**
     * 从会话或加好友回到主界面时显示消息列表
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.activity.changesession")
    public void changeSession(String msg) {
        // The message is not used; any post on this tag just switches to tab 0.
        selectTab(0);
    }

    private void showUnread(TextView view, int unread) {
        if (view == null) {
            return;
        }
        // Zero or negative counts hide the badge; the displayed text comes from the rule in
        // ReminderSettings.
        view.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        view.setText(String.valueOf(ReminderSettings.unreadMessageShowRule(unread)));
    }

    @Override
    public void checkSuccess(VersionProtocol result) {
        if (result != null && result.data != null) {
            // A missing or empty description is replaced with a default before the dialog is
            // shown.
            if (result.data.version_desc == null || result.data.version_desc.equals("")) {
                result.data.version_desc = "增加新功能";
            }
            // The dialog receives the forced-update flag, the version name and the download link
            // from the reply.
            new DownloadNewVersion(this).showCheckDialog(result.data.version_desc, result.data.must_update, result.data.version_name, result.data.download_link, null);
        }
    }

    @Override
    public void checkFailure(String msg) {
        LogUtils.d("检查版本失败" + msg);
    }

    /**
     * 会员等级、身份
     */
    @Override
    public void getSuccess(String response) {
        try {
            UserInfoProtocol info = GsonUtils.gson.fromJson(response, UserInfoProtocol.class);
            if (info != null) {
                // Level and VIP flag are saved to preferences, while level, identity and unit are
                // also cached in DemoCache for the current run.
                PreUtils.setInt("level", info.level);
                PreUtils.setBoolean("is_vip", info.is_vip);
                DemoCache.setLevel(info.level);
                DemoCache.setIdentity(info.identity);
                DemoCache.setUnit(info.unit);
                // The me tab is refreshed only if its fragment already exists.
                if (fragments[3] != null) {
                    ((CustomMainSettingsFragment) fragments[3]).setMemberLevel();
                }
            }
        } catch (Exception e) {
            // Any parse failure is reported through CrashUtils instead of propagating.
            CrashUtils.crash(e, "解析数据异常！");
        }
    }

    @Override
    public void getFail(String error) {
        LogUtils.d(error);
    }

    /**
     * 是否有糖罐
     */
    @Override
    public void hasSugarSuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // The flag is saved only when the reply contains haseqt; a reply without it leaves the
            // previously saved value in place.
            if (object.has("haseqt")) {
                PreUtils.setString("haseqt", object.getString("haseqt"));
            }
        } catch (Exception e) {
            CrashUtils.crash(e, "解析数据异常！");
        }
    }

    @Override
    public void hasSugarFail(String error) {
        LogUtils.d(error);
    }

    @Override
    protected void onDestroy() {
        // Releases everything onCreate registered, before the superclass tears down.
        ReminderManager.getInstance().unregisterUnreadNumChangedCallback(this);
        checkVersionPresenter.dettach();
        userInfoDetailPresenter.dettach();
        checkSugarPresenter.dettach();
        super.onDestroy();
    }
}
