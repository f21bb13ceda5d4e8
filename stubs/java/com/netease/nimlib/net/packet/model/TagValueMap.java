// Stand-in for an IM cloud SDK internal class, written from the in-tree AVChatRecord's calls.
package com.netease.nimlib.net.packet.model;

import java.util.HashMap;

/** A message body as tag/value pairs. */
public class TagValueMap extends HashMap<Integer, String> {
    public void putString(int tag, String value) {
        put(tag, value);
    }

    public void putInt(int tag, int value) {
        put(tag, String.valueOf(value));
    }

    public void putLong(int tag, long value) {
        put(tag, String.valueOf(value));
    }
}
