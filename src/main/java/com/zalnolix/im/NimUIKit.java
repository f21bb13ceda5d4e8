/*
 * Holds static state for the chat UI: the application context, the logged-in account, and the
 * user-info provider, contact provider and avatar-click listener that init creates.
 * UchatApplication calls init before starting the SDK and hands the user-info provider to it, so
 * init must run before getUserInfoProvider is read. Also carries flags shared between screens,
 * such as download and search state, and thin helpers that open contact selection and team info
 * screens.
 */
package com.zalnolix.im;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.contact.activity.NewUserProfileActivity;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.team.activity.AdvancedTeamInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面组件入口：当前账号、用户资料/联系人提供者、通用跳转
 */
public final class NimUIKit {

    /**
     * Application context, so holding it statically does not retain an activity; null until init
     * runs.
     */
    private static Context context;
    private static String account;
    private static UserInfoProvider userInfoProvider;
    private static ContactProvider contactProvider;
    private static ContactEventListener contactEventListener;

    /** 正在下载的文件消息uuid和状态(1 下载中，0 暂停) */
    public static String downloadMsgId;
    public static int downloadStatus;
    /** 从搜索进入会话时置为true，会话页定位到搜索到的消息 */
    public static boolean isSearchMsg;
    public static List<IMMessage> p2pMessagesList;
    public static List<IMMessage> teamMessagesList;

    public interface ContactProvider {
        void getUserInfoOfMyFriends(RequestCallback<List<UserInfoProvider.UserInfo>> callback);

        int getMyFriendsCount();
    }

    public interface ContactEventListener {
        void onAvatarClick(Context context, String account);
    }

    /**
     * Each call replaces all three providers with fresh instances; account is not touched here and
     * is set separately through setAccount.
     */
    public static void init(Context context) {
        NimUIKit.context = context.getApplicationContext();
        userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                // On a cache miss this starts an asynchronous fetch and still returns null now;
                // the fetched user lands in the cache and is returned on a later call.
                UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
                if (user == null) {
                    NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
                }
                return user;
            }

            @Override
            public int getDefaultIconResId() {
                return R.drawable.default_avatar;
            }

            @Override
            public Bitmap getTeamIcon(String tid) {
                // The tid is not used: every team gets the same decoded group drawable.
                return BitmapFactory.decodeResource(NimUIKit.context.getResources(), R.drawable.nim_avatar_group);
            }
        };
        contactProvider = new ContactProvider() {
            @Override
            public void getUserInfoOfMyFriends(final RequestCallback<List<UserInfoProvider.UserInfo>> callback) {
                // Fetches fresh profiles for all current friend accounts, which also refreshes the
                // user cache, then relays the result or failure to the caller.
                List<String> accounts = FriendDataCache.getInstance().getMyFriendAccounts();
                NimUserInfoCache.getInstance().getUserInfoFromRemote(accounts, new RequestCallback<List<com.netease.nimlib.sdk.uinfo.model.NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<com.netease.nimlib.sdk.uinfo.model.NimUserInfo> users) {
                        // Copied into a new list because a List of NimUserInfo cannot be passed
                        // directly as a List of UserInfo.
                        callback.onSuccess(new ArrayList<UserInfoProvider.UserInfo>(users));
                    }

                    @Override
                    public void onFailed(int code) {
                        callback.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        callback.onException(exception);
                    }
                });
            }

            @Override
            public int getMyFriendsCount() {
                return FriendDataCache.getInstance().getMyFriendCounts();
            }
        };
        contactEventListener = new ContactEventListener() {
            @Override
            public void onAvatarClick(Context context, String account) {
                // Tapping an avatar opens that account's profile screen.
                NewUserProfileActivity.start(context, account);
            }
        };
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }

    public static ContactEventListener getContactEventListener() {
        return contactEventListener;
    }

    /**
     * 免打扰时显示小铃铛
     */
    public static boolean smallBellShow(boolean mute) {
        // Returns the mute flag unchanged, so the bell shows exactly when the session is muted.
        return mute;
    }

    public static void startContactSelect(Context context, ContactSelectActivity.Option option, int requestCode) {
        // The context must be an Activity, since the result comes back through
        // startActivityForResult; any other context fails the cast.
        ContactSelectActivity.startActivityForResult((Activity) context, option, requestCode);
    }

    public static void startTeamInfo(Context context, String tid) {
        AdvancedTeamInfoActivity.start(context, tid);
    }
}
