/*
 * Renders one row of a black list. inflate looks up the avatar, name text and remove button once.
 * Each refresh binds them to a NimUserInfo and sends row taps to onItemClick and button taps to
 * onRemove on the BlackListAdapter's event listener.
 */
package com.zalnolix.im.contact.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.adapter.TViewHolder;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.contact.adapter.BlackListAdapter;

public class BlackListViewHolder extends TViewHolder {

    private HeadImageView headImage;
    private TextView accountText;
    private Button removeButton;
    private UserInfoProvider.UserInfo userInfo;

    @Override
    protected int getResId() {
        return R.layout.black_list_item;
    }

    @Override
    protected void inflate() {
        headImage = (HeadImageView) findId(R.id.head_image);
        accountText = (TextView) findId(R.id.account);
        removeButton = (Button) findId(R.id.remove);
    }

    @Override
    protected void refresh(Object item) {
        // The item must be a NimUserInfo or the cast throws. It is kept in a field, so the click
        // handlers below read whichever user was bound last.
        userInfo = (NimUserInfo) item;
        // The name shown comes from the shared NimUserInfoCache, looked up by account, not from
        // the bound object.
        accountText.setText(NimUserInfoCache.getInstance().getUserDisplayName(userInfo.getAccount()));
        headImage.loadBuddyAvatar(userInfo.getAccount());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdapter().getEventListener().onItemClick(userInfo);
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdapter().getEventListener().onRemove(userInfo);
            }
        });
    }

    @Override
    protected final BlackListAdapter getAdapter() {
        return (BlackListAdapter) adapter;
    }
}
