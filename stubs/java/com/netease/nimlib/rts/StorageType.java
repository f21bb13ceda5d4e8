// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts;

enum StorageType {
    TYPE_LOG("log");

    final String dir;

    StorageType(String dir) {
        this.dir = dir;
    }
}
