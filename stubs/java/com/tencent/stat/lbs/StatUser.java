// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS user.
package com.tencent.stat.lbs;

import android.location.Location;

import java.util.Map;

public class StatUser {

    private final String uuid;

    public StatUser(String uuid) {
        this.uuid = uuid;
    }

    public void addAccount(StatLbsAccount account) {
    }

    public void setUserAttr(StatUserAttr attr) {
    }

    public void setExt(Map<String, String> ext) {
    }

    public String getUuid() {
        return uuid;
    }

    public double getDistance() {
        return 0;
    }

    public Location getLocation() {
        return null;
    }
}
