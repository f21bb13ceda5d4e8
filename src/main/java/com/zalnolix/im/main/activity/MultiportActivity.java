/*
 * Lists the other logged-in clients of the same account and lets the user log each one out.
 * startActivity copies the client list into a static field that onCreate reads, rather than
 * passing it as an extra. A row is built only for client types 4 and 16. A successful kick removes
 * the client from the list and its row, and the screen closes when no rows remain.
 */
package com.zalnolix.im.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多端登录：列出电脑版/网页版在线的客户端，可将其退出
 */
public class MultiportActivity extends BaseActivity {

    /**
     * Shared between the launcher and the instance. It is null when started with no clients, which
     * leaves the screen empty.
     */
    private static List<OnlineClient> onlineClients;
    private LinearLayout clientsLayout;

    public static void startActivity(Context context, List<OnlineClient> clients) {
        onlineClients = clients == null ? null : new ArrayList<>(clients);
        context.startActivity(new Intent(context, MultiportActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiport_activity);
        findViewId();
        setTitle(R.string.multiport_manager);
        setHintText("消息");
        clientsLayout = findId(R.id.multiport_clients_layout);
        if (onlineClients != null) {
            for (OnlineClient client : onlineClients) {
                addClientView(client);
            }
        }
    }

    private void addClientView(final OnlineClient client) {
        final View view = LayoutInflater.from(this).inflate(R.layout.multiport_item, clientsLayout, false);
        TextView name = (TextView) view.findViewById(R.id.multiport_client_name);
        // Type 4 gets the computer-version label and 16 the web-version label; any other type
        // returns before the row is added.
        switch (client.getClientType()) {
            case 4:
                name.setText(getString(R.string.multiport_logging) + getString(R.string.computer_version));
                break;
            case 16:
                name.setText(getString(R.string.multiport_logging) + getString(R.string.web_version));
                break;
            default:
                // 手机端不在这里显示
                return;
        }
        view.findViewById(R.id.multiport_client_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIMClient.getService(AuthService.class).kickOtherClient(client).setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // Code 200 is success: the client is dropped from the list and its row is
                        // removed, and the activity finishes after the last one.
                        if (code == 200) {
                            onlineClients.remove(client);
                            clientsLayout.removeView(view);
                            if (clientsLayout.getChildCount() == 0) {
                                finish();
                            }
                        } else {
                            // Any other code leaves the row in place and shows the code.
                            Toast.makeText(MultiportActivity.this, "退出失败, code:" + code, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        clientsLayout.addView(view);
    }
}
