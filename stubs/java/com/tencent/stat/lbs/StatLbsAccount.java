// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS account.
package com.tencent.stat.lbs;

public class StatLbsAccount {

    public void setAccount(String account) {
    }

    public void setAccountType(int type) {
    }
}
