// Stand-in for an RTC engine class whose source is not in the tree, written from the in-tree pieces' calls.
package com.netease.nrtc.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class EngineUtils {
    /** The audio/video permissions the context lacks; empty when all are granted. */
    public static List<String> checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        for (String p : new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}) {
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    /** Android's network type/subtype as the codes NetworkState prints: 1 ethernet, 2 WiFi, 3 2G, 4 3G, 5 4G, 6 Bluetooth, 7 none. */
    public static int getNetworkType(int type, int subtype) {
        switch (type) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return 6;
            case ConnectivityManager.TYPE_MOBILE:
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 5;
                    default:
                        return 4;
                }
            default:
                return 7;
        }
    }
}
