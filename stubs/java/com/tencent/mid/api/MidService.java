// Stand-in for Tencent MID (com.tencent.mid): device id service configuration.
package com.tencent.mid.api;

public class MidService {

    public static void enableDebug(boolean enable) {
    }
}
