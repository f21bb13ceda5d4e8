// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.NIMClient;

final class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    static StorageManager getInstance() {
        return INSTANCE;
    }

    String getDirectory(StorageType type) {
        return NIMClient.storageDir(type.dir);
    }
}
