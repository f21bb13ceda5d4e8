// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS user attributes.
package com.tencent.stat.lbs;

public class StatUserAttr {

    public void setGender(int gender) {
    }

    public void setBeginAge(int age) {
    }

    public void setEndAge(int age) {
    }
}
