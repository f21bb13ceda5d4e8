/*
 * Shows a session's history as a read-only list. start packs the account and session type into the
 * intent. onCreate reads them back into a Container with this activity as its ModuleProxy, then
 * builds a MessageListPanel in record-only mode over the decor view. The proxy callbacks refuse
 * sending and long clicks and ignore input-panel events. onDestroy lets the panel unsubscribe
 * before the activity is torn down.
 */
package com.zalnolix.im.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.session.module.Container;
import com.zalnolix.im.session.module.ModuleProxy;
import com.zalnolix.im.session.module.list.MessageListPanel;

/**
 * 聊天记录: 只读的消息列表
 */
public class MessageHistoryActivity extends BaseActivity implements ModuleProxy {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_TYPE = "type";

    private MessageListPanel messageListPanel;

    /**
     * The extra keys must match the ones onCreate reads; the session type travels as a
     * Serializable.
     */
    public static void start(Context context, String account, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TYPE, sessionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_history_activity);
        setTitle(R.string.message_history_title);
        Container container = new Container(this, getIntent().getStringExtra(EXTRA_ACCOUNT),
                (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_TYPE), this);
        // recordOnly true makes the panel skip its status observers and block its long-press menu.
        messageListPanel = new MessageListPanel(container, getWindow().getDecorView(), true, false);
    }

    @Override
    protected void onDestroy() {
        messageListPanel.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean sendMessage(IMMessage msg) {
        // Returning false tells callers that nothing was sent.
        return false;
    }

    @Override
    public void onInputPanelExpand() {
    }

    @Override
    public void shouldCollapseInputPanel() {
    }

    @Override
    public boolean isLongClickEnabled() {
        // The list panel reads this before opening its long-press menu, so returning false
        // disables that menu.
        return false;
    }
}
