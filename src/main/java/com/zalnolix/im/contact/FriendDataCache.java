package com.zalnolix.im.contact;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 好友账号缓存（不含黑名单中的用户），随SDK的好友/黑名单变更通知更新
 */
public class FriendDataCache {

    public interface FriendDataChangedObserver {
        void onAddedOrUpdatedFriends(List<String> accounts);

        void onDeletedFriends(List<String> accounts);

        void onAddUserToBlackList(List<String> accounts);

        void onRemoveUserFromBlackList(List<String> accounts);
    }

    private static final FriendDataCache instance = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return instance;
    }

    private final Set<String> friendAccountSet = new CopyOnWriteArraySet<>();

    private final List<FriendDataChangedObserver> observers = new ArrayList<>();

    public void buildCache() {
        friendAccountSet.clear();
        FriendService service = NIMClient.getService(FriendService.class);
        List<String> accounts = service.getFriendAccounts();
        if (accounts != null) {
            friendAccountSet.addAll(accounts);
            List<String> blacks = service.getBlackList();
            if (blacks != null) {
                friendAccountSet.removeAll(blacks);
            }
        }
        LogUtils.d("build FriendDataCache completed, friends count = " + friendAccountSet.size());
    }

    public void clear() {
        friendAccountSet.clear();
    }

    public List<String> getMyFriendAccounts() {
        return new ArrayList<>(friendAccountSet);
    }

    public int getMyFriendCounts() {
        return friendAccountSet.size();
    }

    public boolean isMyFriend(String account) {
        return friendAccountSet.contains(account);
    }

    public void registerFriendDataChangedObserver(FriendDataChangedObserver o, boolean register) {
        if (o == null) {
            return;
        }
        if (register) {
            if (!observers.contains(o)) {
                observers.add(o);
            }
        } else {
            observers.remove(o);
        }
    }

    public void registerObservers(boolean register) {
        FriendServiceObserve observe = NIMClient.getService(FriendServiceObserve.class);
        observe.observeFriendChangedNotify(friendChangedNotifyObserver, register);
        observe.observeBlackListChangedNotify(blackListChangedNotifyObserver, register);
    }

    private final Observer<FriendChangedNotify> friendChangedNotifyObserver = new Observer<FriendChangedNotify>() {
        @Override
        public void onEvent(FriendChangedNotify notify) {
            List<String> added = notify.getAddedAccounts();
            List<String> deleted = notify.getRemovedAccounts();
            FriendService service = NIMClient.getService(FriendService.class);
            List<String> friends = new ArrayList<>();
            if (added != null) {
                for (String account : added) {
                    if (!service.isInBlackList(account)) {
                        friendAccountSet.add(account);
                        friends.add(account);
                    }
                }
            }
            if (!friends.isEmpty()) {
                for (FriendDataChangedObserver o : new ArrayList<>(observers)) {
                    o.onAddedOrUpdatedFriends(friends);
                }
            }
            if (deleted != null && !deleted.isEmpty()) {
                friendAccountSet.removeAll(deleted);
                for (FriendDataChangedObserver o : new ArrayList<>(observers)) {
                    o.onDeletedFriends(deleted);
                }
            }
        }
    };

    private final Observer<FriendChangedNotify> blackListChangedNotifyObserver = new Observer<FriendChangedNotify>() {
        @Override
        public void onEvent(FriendChangedNotify notify) {
            List<String> added = notify.getAddedAccounts();
            List<String> removed = notify.getRemovedAccounts();
            if (added != null && !added.isEmpty()) {
                friendAccountSet.removeAll(added);
                for (FriendDataChangedObserver o : new ArrayList<>(observers)) {
                    o.onAddUserToBlackList(added);
                }
            }
            if (removed != null && !removed.isEmpty()) {
                FriendService service = NIMClient.getService(FriendService.class);
                for (String account : removed) {
                    if (service.isMyFriend(account)) {
                        friendAccountSet.add(account);
                    }
                }
                for (FriendDataChangedObserver o : new ArrayList<>(observers)) {
                    o.onRemoveUserFromBlackList(removed);
                }
            }
        }
    };
}
