// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS result callback.
package com.tencent.stat.lbs;

public interface StatLbsCallback {
    void onReceive(int opcode, String msg);
}
