// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;

public class NIMClient {
    static Context context;
    static SDKOptions options = new SDKOptions();
    static boolean notificationOn = true;

    /** Keeps the context and options; a saved LoginInfo whose token the store accepts logs in at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (options != null) {
            NIMClient.options = options;
        }
        if (info != null) {
            Store.login(info);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == com.netease.nimlib.sdk.rts.RTSManager.class) {
            return (T) com.netease.nimlib.rts.RTSManagerImpl.getInstance();
        }
        if (clazz == com.netease.nimlib.rts.RTSService.class || clazz == com.netease.nimlib.rts.RTSEventObservable.class) {
            return (T) com.netease.nimlib.rts.RtsStandIn.INSTANCE;
        }
        return (T) StandInService.INSTANCE;
    }

    public static StatusCode getStatus() {
        return Store.status;
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    /** Applies the new settings; a null config changes nothing and the entrance set at init stays when none is given. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        if (config == null) {
            return;
        }
        StatusBarNotificationConfig old = options.statusBarNotificationConfig;
        if (config.notificationEntrance == null && old != null) {
            config.notificationEntrance = old.notificationEntrance;
        }
        options.statusBarNotificationConfig = config;
    }

    /** Where the stand-in keeps files ("nos" uploads, downloads, records): under the app's files dir. */
    public static String storageDir(String sub) {
        File root = context != null ? new File(context.getFilesDir(), "nim") : new File(System.getProperty("java.io.tmpdir"), "nim");
        File dir = new File(root, sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
