// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.friend.model;

import java.util.List;

/** Accounts added to (or updated in) and removed from the friend list or the black list. */
public class FriendChangedNotify {
    private final List<String> added;
    private final List<String> removed;

    public FriendChangedNotify(List<String> added, List<String> removed) {
        this.added = added;
        this.removed = removed;
    }

    public List<String> getAddedAccounts() {
        return added;
    }

    public List<String> getRemovedAccounts() {
        return removed;
    }
}
