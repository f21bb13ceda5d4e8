// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS option.
package com.tencent.stat.lbs;

public class StatLbsRegisterOption {

    StatLbsCallback callback;

    public void setCallback(StatLbsCallback callback) {
        this.callback = callback;
    }
}
