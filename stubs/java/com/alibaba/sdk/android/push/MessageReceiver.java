// Stand-in for Alibaba cloud push (com.alibaba.sdk.android.push): receives push broadcasts and hands them to the callbacks by action and extras.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    /** extras: "type" ("message" or "notification"), "title", "summary", "content", "extraMap", "messageId" */
    public static final String TYPE_MESSAGE = "message";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_OPENED.equals(action)) {
            Object extra = intent.getExtras() == null ? null : intent.getExtras().get("extraMap");
            onNotificationOpened(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    extra == null ? null : String.valueOf(extra));
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        } else if (ACTION_RECEIVE.equals(action)) {
            if (TYPE_MESSAGE.equals(intent.getStringExtra("type"))) {
                onMessage(context, new CPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
            } else {
                onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                        (Map<String, String>) intent.getSerializableExtra("extraMap"));
            }
        }
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
