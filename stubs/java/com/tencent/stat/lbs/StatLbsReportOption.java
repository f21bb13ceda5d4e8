// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS report option.
package com.tencent.stat.lbs;

public class StatLbsReportOption {

    public void setReportIntervalSeconds(Long seconds) {
    }

    public void setMaxReportingIntervalSeconds(int seconds) {
    }
}
