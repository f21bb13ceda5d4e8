package com.zalnolix.im.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.sun.net.httpserver.HttpServer;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.entity.WebIntent;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.session.activity.P2PMessageActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/** Steps a person takes in a chat, and what stands around the phone (server, web page, media index). */
final class Chat {
    static final String PW = "abc12345";

    /** A sugar jar bought with a top-up (set-up through the backend). */
    static void jar(String phone) {
        Host.call(phone, PW, "/recharge/alipay", "money", "50", "from", "uchat");
        BackendServer.markTopUpPaid(phone);
        Host.call(phone, PW, "/api/v1/sugar-packets/buyequipment", "num", "1", "flag", "false", "deposit", "false");
    }

    /** 消息 tab → the chat whose row shows exactly this name. */
    static <T extends P2PMessageActivity> T open(Host host, MainActivity main, String name, Class<T> type) {
        Host.click(main, R.id.main_tab_session);
        host.run(300);
        ListView rows = main.findViewById(R.id.lvMessages);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (Host.find(row, name) != null) {
                rows.performItemClick(row, i, i);
                T chat = host.runUntil(type, 2000);
                host.run(300);
                return chat;
            }
        }
        throw new AssertionError("no chat " + name);
    }

    /** Types into the focused message box, the cursor at the end; tells whether 发送 shows. */
    static boolean type(Host host, Activity chat, String text) {
        EditText edit = chat.findViewById(R.id.editTextMessage);
        edit.requestFocus();
        edit.setText(text);
        edit.setSelection(edit.length());
        host.run(50);
        return chat.findViewById(R.id.buttonSendMessage).getVisibility() == View.VISIBLE;
    }

    static void send(Host host, Activity chat, String text) {
        type(host, chat, text);
        Host.click(chat, R.id.buttonSendMessage);
        host.run(300);
    }

    /** "+" → the action with this title. */
    static void plus(Host host, Activity chat, int title) {
        View panel = chat.findViewById(R.id.actionsLayout);
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            Host.click(chat, R.id.buttonMoreFuntionInText);
            host.run(300);
        }
        tapRow(host, (GridView) ((ViewGroup) chat.findViewById(R.id.actionsLayout)).getChildAt(0), chat.getString(title));
    }

    /** Answers the outside app (gallery) that the chat started for a result. */
    static void answer(Host host, Activity chat, Intent data) {
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        host.run(300);
    }

    static File png(Activity chat, String name) throws IOException {
        File png = new File(chat.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A custom message as the server sends it: its attachment travels as this JSON, which the app's parser reads. */
    static void server(String from, String to, SessionTypeEnum type, String json) {
        MsgAttachment raw = send -> json;
        NimStandIn.send(from, MessageBuilder.createCustomMessage(to, type, raw));
    }

    /** A service account of the IM platform (its user extension tells what kind). */
    static void helper(String account, String name, String extension) {
        NimStandIn.registerAccount(account, "t");
        Map<UserInfoFieldEnum, Object> info = new HashMap<>();
        info.put(UserInfoFieldEnum.Name, name);
        info.put(UserInfoFieldEnum.EXTEND, extension);
        NimStandIn.updateUserInfo(account, info);
    }

    /** The page the app's browser was opened on; closes it. */
    static String web(Host host) {
        WebActivity web = host.runUntil(WebActivity.class, 2000);
        web.finish();
        host.run(300);
        return ((WebIntent) web.getIntent().getSerializableExtra("web_intent")).postUrl;
    }

    /** The content of the pop-up window showing now, or null. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /** The phone's media index, taking saved pictures' paths as phones of the app's day did; returns what it got. */
    static List<ContentValues> mediaIndex() {
        final List<ContentValues> added = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                added.add(values);
                return Uri.withAppendedPath(uri, String.valueOf(added.size()));
            }

            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        return added;
    }

    /** A web page on this machine (what a link typed into the chat points at). */
    static final class Page implements AutoCloseable {
        final HttpServer server;
        final String url;

        Page(String html) throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                byte[] body = html.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hike";
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    static ListView list(Activity chat) {
        return chat.findViewById(R.id.messageListView);
    }

    /** The message rows as the chat draws them: "<holder>: <texts>" a row. */
    static String rows(Activity chat) {
        ListView list = list(chat);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(row.getTag().getClass().getSimpleName()).append(": ").append(texts(row.findViewById(R.id.message_item_content))).append("\n");
        }
        return sb.toString();
    }

    /** The content (as drawn) of the last message showing the text. */
    static View row(Activity chat, String text) {
        ListView list = list(chat);
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row.findViewById(R.id.message_item_content);
            }
        }
        throw new AssertionError("no row with '" + text + "' in\n" + rows(chat));
    }

    static void tapRow(Host host, AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no row with '" + text + "'");
    }

    /** Taps the button or list item with the text on the dialog shown last. */
    static void tapDialog(Host host, String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View v = Host.find(root, text);
        if (v == null) {
            tapRow(host, items(root), text);
            return;
        }
        v.performClick();
        host.run(300);
    }

    /** Taps the view showing the text (or its clickable parent). */
    static void tap(Host host, Activity activity, String text) {
        View v = Host.find(activity.getWindow().getDecorView(), text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(300);
    }

    private static AdapterView<?> items(View root) {
        if (root instanceof AdapterView) {
            return (AdapterView<?>) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            AdapterView<?> list = items(((ViewGroup) root).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The texts shown under the view. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
