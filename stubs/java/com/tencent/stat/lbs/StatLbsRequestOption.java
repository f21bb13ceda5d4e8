// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS nearby-users request option.
package com.tencent.stat.lbs;

public class StatLbsRequestOption {

    StatLbsCallback callback;

    public void setCallback(StatLbsCallback callback) {
        this.callback = callback;
    }

    public void setLimit(int limit) {
    }

    public void setStatUserForGuest(StatUser user) {
    }
}
