// Stand-in for Tencent MTA statistics (com.tencent.stat): the LBS service is not reachable here, so every request answers with an error code.
package com.tencent.stat.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

public class StatLbsClient {

    private static final int ERROR = -1;
    private static final String UNAVAILABLE = "LBS service unavailable";
    private static StatLbsClient sInstance;
    private final Context context;

    private StatLbsClient(Context context) {
        this.context = context;
    }

    public static synchronized StatLbsClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatLbsClient(context.getApplicationContext());
        }
        return sInstance;
    }

    public static ArrayList<StatUser> decode(String json) {
        return new ArrayList<StatUser>();
    }

    public boolean isGpsOpened() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isBetterLocation(Location location, Location best) {
        return best == null || location.getAccuracy() <= best.getAccuracy();
    }

    public void start(StatGpsOption option) {
    }

    public void stop() {
    }

    public void setLbsId(long id) {
    }

    public void setLbsKey(String key) {
    }

    public void setCustomBestLocation(Location location) {
    }

    public void startReportLaction(StatLbsReportOption option) {
    }

    public void register(StatUser user, StatLbsRegisterOption option) {
        answer(option.callback);
    }

    public void requestLocation(StatLbsRequestOption option) {
        answer(option.callback);
    }

    public void queryLocations(StatLbsQueryOption option) {
        answer(option.callback);
    }

    public void clearLocation(StatLbsClearOption option) {
        answer(option.callback);
    }

    private void answer(StatLbsCallback callback) {
        if (callback != null) {
            callback.onReceive(ERROR, UNAVAILABLE);
        }
    }
}
