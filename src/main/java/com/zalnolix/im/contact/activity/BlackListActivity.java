package com.zalnolix.im.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.adapter.TAdapterDelegate;
import com.zalnolix.im.common.adapter.TViewHolder;
import com.zalnolix.im.contact.adapter.BlackListAdapter;
import com.zalnolix.im.contact.viewholder.BlackListViewHolder;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单：列出被拉黑的用户，可移出黑名单
 */
public class BlackListActivity extends BaseActivity implements TAdapterDelegate {

    private final List<UserInfoProvider.UserInfo> data = new ArrayList<>();
    private BlackListAdapter adapter;
    private View emptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, BlackListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_list_activity);
        setTitle("黑名单");
        emptyView = findViewById(R.id.tv_empty_layout);
        ListView listView = (ListView) findViewById(R.id.black_list_view);
        adapter = new BlackListAdapter(this, data, this, new BlackListAdapter.ViewHolderEventListener() {
            @Override
            public void onItemClick(UserInfoProvider.UserInfo user) {
                NewUserProfileActivity.start(BlackListActivity.this, user.getAccount());
            }

            @Override
            public void onRemove(final UserInfoProvider.UserInfo user) {
                NIMClient.getService(FriendService.class).removeFromBlackList(user.getAccount()).setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        if (code == 200) {
                            ToolUtils.toast("移出黑名单成功");
                            data.remove(user);
                            refresh();
                        } else {
                            ToolUtils.toast("移出黑名单失败，code=" + code);
                        }
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        data.clear();
        List<String> accounts = NIMClient.getService(FriendService.class).getBlackList();
        if (accounts != null) {
            for (String account : accounts) {
                NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
                if (user != null) {
                    data.add(user);
                }
            }
        }
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        return BlackListViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }
}
