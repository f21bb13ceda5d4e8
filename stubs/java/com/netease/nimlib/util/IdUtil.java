// Stand-in for an IM cloud SDK internal class, written from the in-tree AVChatRecord's calls.
package com.netease.nimlib.util;

import java.util.UUID;

public class IdUtil {
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
