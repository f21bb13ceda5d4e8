/*
 * Keeps an in-memory map from account to NimUserInfo. The map is seeded from the SDK's local store
 * on build, filled lazily on lookups, and refreshed by remote fetches and SDK update events.
 * Updates from the server or from events are pushed to registered UserDataChangedObserver
 * instances and to UserInfoHelper, while the initial build stays silent. Lookup helpers derive
 * display names and the profiles of current friends from the same map.
 */
package com.zalnolix.im;

import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户资料缓存（登录后由PrepareDataHelper构建，随SDK的资料变更通知更新）
 */
public class NimUserInfoCache {

    public interface UserDataChangedObserver {
        void onUpdateUsers(List<NimUserInfo> users);
    }

    /**
     * Single instance created eagerly and shared by the whole process.
     */
    private static final NimUserInfoCache instance = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    /**
     * Concurrent map, so lookups may run on callback threads; it does not accept null keys or
     * values, so every stored user needs a non-null account.
     */
    private final Map<String, NimUserInfo> account2UserMap = new ConcurrentHashMap<>();

    /**
     * Plain list; notification iterates over a copy so an observer can unregister itself while it
     * is being notified.
     */
    private final List<UserDataChangedObserver> observers = new ArrayList<>();

    private final Observer<List<NimUserInfo>> userInfoUpdateObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> users) {
            // Null or empty event lists are ignored, so observers are not woken for nothing.
            if (users == null || users.isEmpty()) {
                return;
            }
            addOrUpdateUsers(users, true);
        }
    };

    public void buildCache() {
        List<NimUserInfo> users = NIMClient.getService(UserService.class).getAllUserInfo();
        if (users != null) {
            // Loaded without notifying, since this only seeds the cache from local data.
            addOrUpdateUsers(users, false);
        }
        LogUtils.d("build NimUserInfoCache completed, users count = " + account2UserMap.size());
    }

    /**
     * Only the map is cleared; registered observers stay.
     */
    public void clear() {
        account2UserMap.clear();
    }

    public void registerObservers(boolean register) {
        // The same observer object is used to register and to unregister, so the flag decides
        // which happens.
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoUpdateObserver, register);
    }

    /**
     * 从服务器取一个用户的资料，回调的result为NimUserInfo
     */
    public void getUserInfoFromRemote(final String account, final RequestCallbackWrapper<NimUserInfo> callback) {
        // With no account the method returns at once and the callback is never invoked.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        List<String> accounts = new ArrayList<>(1);
        accounts.add(account);
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
                NimUserInfo user = null;
                // Only code 200 with a non-empty list counts as found; in every other case the
                // callback still runs, with user null and the SDK code and exception passed
                // through.
                if (code == 200 && users != null && !users.isEmpty()) {
                    user = users.get(0);
                    addOrUpdateUsers(users, true);
                }
                if (callback != null) {
                    callback.onResult(code, user, exception);
                }
            }
        });
    }

    public void getUserInfoFromRemote(List<String> accounts, final RequestCallback<List<NimUserInfo>> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> users) {
                if (users != null) {
                    addOrUpdateUsers(users, true);
                }
                if (callback != null) {
                    callback.onSuccess(users);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }

    /**
     * Reads the map first, then falls back to the SDK's local store and caches a hit; a miss is
     * not cached, so it is looked up again next time. This path never goes to the server.
     */
    public NimUserInfo getUserInfo(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        NimUserInfo user = account2UserMap.get(account);
        if (user == null) {
            user = NIMClient.getService(UserService.class).getUserInfo(account);
            if (user != null) {
                account2UserMap.put(account, user);
            }
        }
        return user;
    }

    public boolean hasUser(String account) {
        return getUserInfo(account) != null;
    }

    /**
     * 显示名：有昵称用昵称，否则用账号
     */
    public String getUserDisplayName(String account) {
        NimUserInfo user = getUserInfo(account);
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return account;
    }

    /**
     * Friends whose profile is neither cached nor stored locally are left out, so the list can be
     * shorter than the friend count.
     */
    public List<NimUserInfo> getUsersOfMyFriend() {
        List<NimUserInfo> users = new ArrayList<>();
        for (String account : FriendDataCache.getInstance().getMyFriendAccounts()) {
            NimUserInfo user = getUserInfo(account);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    public void registerUserDataChangedObserver(UserDataChangedObserver o, boolean register) {
        if (o == null) {
            return;
        }
        if (register) {
            // Null observers are ignored, and registering the same observer a second time adds
            // nothing.
            if (!observers.contains(o)) {
                observers.add(o);
            }
        } else {
            observers.remove(o);
        }
    }

    private void addOrUpdateUsers(List<NimUserInfo> users, boolean notify) {
        List<String> accounts = new ArrayList<>(users.size());
        for (NimUserInfo u : users) {
            account2UserMap.put(u.getAccount(), u);
            accounts.add(u.getAccount());
        }
        // Observers receive the full user list, while UserInfoHelper receives only the account ids
        // collected above.
        if (notify) {
            for (UserDataChangedObserver o : new ArrayList<>(observers)) {
                o.onUpdateUsers(users);
            }
            UserInfoHelper.notifyChanged(accounts);
        }
    }
}
