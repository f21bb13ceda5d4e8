/*
 * Starts process-wide services when the app launches: the UI kit, the IM SDK with any saved login,
 * xUtils and its database settings, session helpers, notifications, the HTTP user agent, push
 * registration and stats debugging. Static fields hold UI flags shared between screens.
 */
package com.zalnolix.im;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.stat.StatConfig;
import com.zalnolix.android.commons.http.ZalnolixHttpUtils;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.config.preference.UserPreferences;
import com.zalnolix.im.main.activity.WelcomeActivity;
import com.zalnolix.im.session.SessionHelper;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 应用入口：初始化云信SDK、界面组件、数据库、推送、分享、统计
 */
public class UchatApplication extends Application {

    /** 当前群的人数（群发糖时抢糖人数不能大于它） */
    public static int memberCount;
    /** 用户主动注销 */
    public static boolean isLogout;
    /** 防止连续点击糖包 */
    public static boolean canClick = true;

    /**
     * Null until onCreate builds it; database callers should read it only after the application
     * has been created.
     */
    private static DbManager.DaoConfig daoConfig;

    public static DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        // NimUIKit.init must come before NIMClient.init, because getOptions reads the user-info
        // provider that init creates; reversing them would pass a null provider to the SDK.
        NimUIKit.init(this);
        // A non-null LoginInfo lets the SDK log in automatically at startup.
        NIMClient.init(this, getLoginInfo(), getOptions());

        // xUtils is initialised before its database settings in daoConfig are used.
        x.Ext.init(this);
        daoConfig = new DbManager.DaoConfig().setDbName("uchat_im.db").setDbVersion(1);

        SessionHelper.init();
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        // Produces a user agent of the form prefix/versionName.
        ZalnolixHttpUtils.setUserAgent(BuildConfig.USER_AGENT_PREFIX + "/" + BuildConfig.VERSION_NAME);

        initPush();
        StatConfig.setDebugEnable(BuildConfig.DEBUG);
    }

    /**
     * 本地保存的帐号和token，有则自动登录
     */
    private LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            // The cached account is lowercased, while LoginInfo keeps the account exactly as it
            // was saved.
            DemoCache.setAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        }
        // Unless both values are present, no automatic login takes place.
        return null;
    }

    private SDKOptions getOptions() {
        SDKOptions options = new SDKOptions();
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        if (config == null) {
            // Falls back to a default notification config when none is saved.
            config = new StatusBarNotificationConfig();
        }
        // 点击通知栏进入欢迎页，由欢迎页分发
        config.notificationEntrance = WelcomeActivity.class;
        options.statusBarNotificationConfig = config;
        DemoCache.setNotificationConfig(config);
        options.userInfoProvider = NimUIKit.getUserInfoProvider();
        return options;
    }

    private void initPush() {
        // The push service must be initialised before the cloud push service is fetched and
        // registered.
        PushServiceFactory.init(this);
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d("推送注册成功 deviceId:" + PushServiceFactory.getCloudPushService().getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.d("推送注册失败 " + errorCode + " " + errorMessage);
            }
        });
    }
}
