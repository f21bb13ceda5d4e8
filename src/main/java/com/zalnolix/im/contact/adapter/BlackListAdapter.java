/*
 * Feeds blacklisted users to a TAdapter, which builds the rows through its delegate; row code
 * reaches the click and remove callbacks through getEventListener.
 */
package com.zalnolix.im.contact.adapter;

import android.content.Context;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.zalnolix.im.common.adapter.TAdapter;
import com.zalnolix.im.common.adapter.TAdapterDelegate;

import java.util.List;

/**
 * 黑名单列表适配器，行点击和"移出"交给事件监听
 */
public class BlackListAdapter extends TAdapter<UserInfoProvider.UserInfo> {

    /**
     * The owner implements this to react to a row tap (onItemClick) and to that row's remove
     * action (onRemove).
     */
    public interface ViewHolderEventListener {
        void onItemClick(UserInfoProvider.UserInfo user);

        void onRemove(UserInfoProvider.UserInfo user);
    }

    private final ViewHolderEventListener eventListener;

    public BlackListAdapter(Context context, List<UserInfoProvider.UserInfo> items, TAdapterDelegate delegate,
                            ViewHolderEventListener eventListener) {
        super(context, items, delegate);
        this.eventListener = eventListener;
    }

    /**
     * Public so code that holds only the adapter, such as row view holders, can forward events to
     * the owner.
     */
    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }
}
