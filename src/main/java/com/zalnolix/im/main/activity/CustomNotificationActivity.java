/*
 * Shows the content of each custom notification received while this screen is open, with the
 * newest on top. The observer is registered at the end of onCreate, after the adapter exists,
 * because onEvent writes to it. It is unregistered in onDestroy. The list starts empty on every
 * open, so notifications received earlier are not shown.
 */
package com.zalnolix.im.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 自定义通知：显示本页打开期间收到的自定义通知内容
 */
public class CustomNotificationActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomNotificationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_notification_activity);
        findViewId();
        setTitle("自定义通知");
        setHintText("设置");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findId(R.id.custom_notification_listview);
        listView.setAdapter(adapter);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
    }

    /**
     * The field initializer runs before onCreate, so the observer is non-null when registered.
     * Each event is inserted at index 0.
     */
    private final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            adapter.insert(notification.getContent(), 0);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering with the same instance stops events from reaching a destroyed activity.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        super.onDestroy();
    }
}
