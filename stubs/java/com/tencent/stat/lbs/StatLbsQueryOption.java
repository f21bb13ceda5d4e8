// Stand-in for Tencent MTA statistics (com.tencent.stat): LBS path query option.
package com.tencent.stat.lbs;

import org.json.JSONArray;

public class StatLbsQueryOption {

    StatLbsCallback callback;

    public StatLbsQueryOption(int type, JSONArray uuids) {
    }

    public void setBeginHour(String hour) {
    }

    public void setEndHour(String hour) {
    }

    public void setCallback(StatLbsCallback callback) {
        this.callback = callback;
    }
}
