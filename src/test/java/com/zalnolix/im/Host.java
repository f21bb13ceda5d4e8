package com.zalnolix.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zalnolix.common.http.AsyncHttpUtils;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.loginim.activity.LoginActivity;
import com.zalnolix.im.main.activity.WelcomeActivity;
import com.zalnolix.im.mine.activity.InitMyInfoActivity;
import com.zalnolix.im.util.ToolUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.xutils.db.DbManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/** Plays the part of the phone's launcher and activity manager for the app under Robolectric. */
public class Host {
    /** The backend stand-in's address; it routes by path, whatever the host name. */
    public static final String BACKEND = "http://localhost";
    public final List<Activity> stack = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();
    private final Map<Activity, Activity> callers = new IdentityHashMap<>();
    // 2 resumed, 1 paused, 0 stopped
    private final Map<Activity, Integer> states = new IdentityHashMap<>();

    private static Host last;

    /** Starts the backend; a Host stands for a new phone: a freshly started app process with no app data. */
    public Host() {
        BackendServer.start();
        // The last test's screens would go on hearing the event bus (newProcess drops their IM observers).
        if (last != null) {
            for (Activity a : last.stack) {
                EventBus.getDefault().unregister(a);
            }
        }
        last = this;
        newProcess();
        for (String db : RuntimeEnvironment.getApplication().databaseList()) {
            RuntimeEnvironment.getApplication().deleteDatabase(db);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Starts the app from its launcher entry. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return start(WelcomeActivity.class, intent);
    }

    /** Brings up an activity in front of the others (pausing and stopping the one below), as the manifest declares it. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), type), 0) == null) {
            throw new IllegalStateException("ActivityNotFoundException: " + type.getName() + " is not declared in the manifest");
        }
        Activity below = top();
        to(below, 1);
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        T activity = c.get();
        controllers.put(activity, c);
        callers.put(activity, below);
        stack.add(activity);
        states.put(activity, 2);
        c.setup();
        if (below != null && !below.isFinishing()) {
            to(below, 0);
        }
        return activity;
    }

    /** Moves an activity down to paused (1) or stopped (0), or back up to resumed (2). */
    private void to(Activity a, int state) {
        Integer now = a == null ? null : states.get(a);
        if (now == null || now == state) {
            return;
        }
        ActivityController<? extends Activity> c = controllers.get(a);
        if (state == 2) {
            if (now == 0) {
                c.restart();
            }
            c.resume();
        } else {
            if (now == 2) {
                c.pause();
            }
            if (state == 0) {
                c.stop();
            }
        }
        states.put(a, state);
    }

    /** Runs the main looper for about ms milliseconds of real time, starting each activity the app asks for. */
    public Activity run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Advances the looper clock with real time, so delayed posts (e.g. the welcome delay) fire.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                continue;
            }
            if (closeFinished()) {
                continue;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return top();
    }

    private void open(Intent next) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Activity a : stack) {
                a.finish();
            }
            closeFinished();
        } else if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).getClass() == type && !stack.get(i).isFinishing()) {
                    for (Activity a : stack.subList(i + 1, stack.size())) {
                        a.finish();
                    }
                    Activity kept = stack.get(i);
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        closeFinished();
                        to(kept, 1);
                        controllers.get(kept).newIntent(next);
                        to(kept, 2);
                        return;
                    }
                    kept.finish();
                    break;
                }
            }
            closeFinished();
        }
        start(type, next);
    }

    /** Destroys finished activities, hands their results to the activity that started them and resumes the new top. */
    private boolean closeFinished() {
        boolean any = false;
        for (Activity a : new ArrayList<>(stack)) {
            if (!a.isFinishing()) {
                continue;
            }
            any = true;
            to(a, 0);
            controllers.remove(a).destroy();
            states.remove(a);
            stack.remove(a);
            Activity caller = callers.remove(a);
            if (caller != null && !caller.isFinishing()) {
                try {
                    shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with a plain startActivity
                }
            }
        }
        Activity newTop = top();
        if (any && newTop != null) {
            to(newTop, 2);
        }
        return any;
    }

    /** Runs until an activity of the given type is on top, or the time is up. */
    public <T extends Activity> T runUntil(Class<T> type, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!type.isInstance(top()) && System.currentTimeMillis() < end) {
            run(50);
        }
        return type.isInstance(top()) ? type.cast(top()) : null;
    }

    /** The activity in front (not finishing), or null. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).isFinishing()) {
                return stack.get(i);
            }
        }
        return null;
    }

    /** Types text into the view with this id on the activity (its fragments included). */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view with this id on the activity. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The visible text view under root showing exactly this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The items of the pop-up menu shown last. */
    public static ListView popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.popup_menu_list_view);
    }

    /** The text of the toast shown last. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person would see on the activity's screen. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    public static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Clears what lives only in the app's process: the welcome screen's first-start flag, the cache and the IM session. */
    private static void newProcess() {
        set(WelcomeActivity.class, "isFirstResume", true);
        set(PrepareDataHelper.class, "observing", false);
        set(DbManagerHelper.class, "dbManager", null);
        set(org.xutils.x.Ext.class, "app", RuntimeEnvironment.getApplication());
        // The open databases belong to the process (and to the last test's app directory).
        Map<?, ?> daos = (Map<?, ?>) get(DbManagerImpl.class, "DAO_MAP");
        for (Object dao : new ArrayList<>(daos.values())) {
            try {
                ((DbManagerImpl) dao).close();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
        DemoCache.clear();
        AsyncHttpUtils.clearST();
        // The IM observers belong to the process too: the last process's screens would go on hearing messages.
        NimStandIn.newProcess();
        NIMClient.getService(AuthService.class).logout();
    }

    private static void set(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops every screen and starts the process again (the Application's onCreate), keeping what the app saved. */
    public void restart() {
        for (Activity a : stack) {
            a.finish();
        }
        closeFinished();
        newProcess();
        RuntimeEnvironment.getApplication().onCreate();
    }

    // ---- fixtures

    /** Registers phone/password through the backend's own endpoints (SMS code read from its log). */
    public static void register(String phone, String password) {
        post("/api/v3/account/send-sms", null, "mobile", phone, "device_type", "12");
        JsonObject r = post("/api/v3/account/register", null, "username", phone, "password", password,
                "smsVCode", BackendServer.lastSmsCode(phone), "source", "12");
        if (!r.get("success").getAsBoolean()) {
            throw new IllegalStateException("register " + phone + ": " + r);
        }
    }

    /** Logs in at the backend as another app would and returns its ticket-granting ticket. */
    public static String tgt(String phone, String password) {
        JsonObject t = post("/m1/tickets", null, "username", phone, "password", password);
        if (!t.get("success").getAsBoolean()) {
            throw new IllegalStateException("log in " + phone + ": " + t);
        }
        return t.getAsJsonObject("data").get("tgt").getAsString();
    }

    /** Calls a ticket-protected backend endpoint as this account (its own TGT and ST); returns the reply. */
    public static JsonObject call(String phone, String password, String path, String... form) {
        String st = new String(http("/m1/tickets/" + tgt(phone, password), null, "service", BACKEND + path), StandardCharsets.UTF_8);
        return post(path, st, form);
    }

    /** Registers an account whose profile is complete (sex, birthday, avatar), so its login lands on MainActivity; returns its IM account id. */
    public static String user(String phone, String password) {
        register(phone, password);
        // a 1x1 PNG
        String photo = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
        call(phone, password, "/api/v1/user/update", "gender", "1", "birth", "1990-05-20", "photo", photo);
        return call(phone, password, "/api/v1/user/login", "version", "1.9.9.1914", "terminal", "andriod")
                .getAsJsonObject("data").get("accid").getAsString();
    }

    /** Launches the app with the guide already seen (its flags preset) and runs until the login screen. */
    public LoginActivity loginScreen() {
        Preferences.saveBoolean("is_first", true);
        Preferences.saveString("version", "1.9.9.1914");
        launch();
        return runUntil(LoginActivity.class, 5000);
    }

    /** Launches the app (guide already seen) and logs in on its login screen; returns the screen it ends on (MainActivity or InitMyInfoActivity). */
    public Activity login(String phone, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.mobile, phone);
        type(login, R.id.pass, password);
        click(login, R.id.login);
        long end = System.currentTimeMillis() + 15000;
        while (!(top() instanceof MainActivity || top() instanceof InitMyInfoActivity) && System.currentTimeMillis() < end) {
            run(50);
        }
        return top();
    }

    /** Logs the current account out as the app does and logs another one in on the login screen. */
    public MainActivity switchTo(String phone, String password) {
        ToolUtils.logout();
        restart();
        return (MainActivity) login(phone, password);
    }

    /** Registers a complete account and logs in through the app, ending on MainActivity. */
    public MainActivity loginToMain(String phone, String password) {
        user(phone, password);
        Activity a = login(phone, password);
        if (!(a instanceof MainActivity)) {
            throw new IllegalStateException("login ended on " + a);
        }
        return (MainActivity) a;
    }

    private static JsonObject post(String path, String st, String... form) {
        String body = new String(http(path, st, form), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static byte[] http(String path, String st, String... form) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (st != null) {
                c.setRequestProperty("cas-client-st", st);
                c.setRequestProperty("cas-client-service", BACKEND + path);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                in.transferTo(bo);
                return bo.toByteArray();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(path, e);
        }
    }
}
