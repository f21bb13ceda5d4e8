package com.zalnolix.im.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contact.activity.UserProfileActivity;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息：好友申请、入群邀请/申请，点击进入对方资料页处理
 */
public class SystemMessageActivity extends BaseActivity {

    private static final int REQUEST_HANDLE_MESSAGE = 1;
    private static final int LOAD_LIMIT = 100;

    private final List<SystemMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_message_activity);
        findViewId();
        setTitle("系统消息");
        setHintText("通讯录");
        ListView listView = findId(R.id.system_message_listview);
        listView.setEmptyView(findViewById(R.id.system_message_empty));
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SystemMessage message = messages.get(position);
                UserProfileActivity.startForResult(SystemMessageActivity.this, message.getFromAccount(), "系统消息", message, REQUEST_HANDLE_MESSAGE);
            }
        });
        messages.addAll(NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, LOAD_LIMIT));
        adapter.notifyDataSetChanged();
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, true);
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
    }

    private final Observer<SystemMessage> systemMessageObserver = new Observer<SystemMessage>() {
        @Override
        public void onEvent(SystemMessage message) {
            messages.add(0, message);
            adapter.notifyDataSetChanged();
            NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HANDLE_MESSAGE && resultCode == Activity.RESULT_OK && data != null) {
            SystemMessage handled = (SystemMessage) data.getSerializableExtra("message");
            if (handled != null) {
                for (SystemMessage message : messages) {
                    if (message.getMessageId() == handled.getMessageId()) {
                        message.setStatus(handled.getStatus());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, false);
        super.onDestroy();
    }

    private static String describe(SystemMessage message) {
        Team team = TeamDataCache.getInstance().getTeamById(message.getTargetId());
        String teamName = team == null ? message.getTargetId() : team.getName();
        if (message.getType() == SystemMessageType.AddFriend) {
            return "申请加为好友";
        } else if (message.getType() == SystemMessageType.TeamInvite) {
            return "邀请你加入群 " + teamName;
        } else if (message.getType() == SystemMessageType.ApplyJoinTeam) {
            return "申请加入群 " + teamName;
        } else if (message.getType() == SystemMessageType.DeclineTeamInvite) {
            return "拒绝了入群邀请 " + teamName;
        } else if (message.getType() == SystemMessageType.RejectTeamApply) {
            return "拒绝了你的入群申请 " + teamName;
        }
        return "";
    }

    private static String statusText(SystemMessage message) {
        switch (message.getStatus()) {
            case passed:
                return "已同意";
            case declined:
                return "已拒绝";
            case ignored:
                return "已忽略";
            case expired:
                return "已过期";
            default:
                return "";
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.system_message_item, parent, false);
            }
            SystemMessage message = messages.get(position);
            ((TextView) convertView.findViewById(R.id.system_message_from)).setText(UserInfoHelper.getUserName(message.getFromAccount()));
            ((TextView) convertView.findViewById(R.id.system_message_desc)).setText(describe(message));
            ((TextView) convertView.findViewById(R.id.system_message_content)).setText(message.getContent());
            ((TextView) convertView.findViewById(R.id.system_message_status)).setText(statusText(message));
            return convertView;
        }
    }
}
