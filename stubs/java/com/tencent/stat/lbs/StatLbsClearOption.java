// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS option.
package com.tencent.stat.lbs;

public class StatLbsClearOption {

    StatLbsCallback callback;

    public void setCallback(StatLbsCallback callback) {
        this.callback = callback;
    }
}
