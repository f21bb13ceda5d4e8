// Stand-in for Tencent MTA statistics (com.tencent.stat): GPS option.
package com.tencent.stat.lbs;

public class StatGpsOption {

    public void setMinTime(int millis) {
    }

    public void setMinDistance(int meters) {
    }
}
