/*
 * Answers device network questions for callers holding an Android Context: whether any network is
 * connected, whether Wi-Fi is available, whether the GPS provider is on, and the device's IP
 * address. getWifiIp formats the Wi-Fi address with intToIp. When Wi-Fi is off or has no address,
 * it falls back to getIp, which walks every network interface. openLocationService opens the
 * system location settings and falls back to the general settings page. All methods are static and
 * keep no state.
 */
package com.zalnolix.im.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.apkfuns.logutils.LogUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetHelper {
    /**
     * 判断是否有网络 有网络返回true
     */
    public static boolean IsHaveInternet(Context context) {
        // Any exception, including one from a null context, becomes false instead of reaching the
        // caller.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A null NetworkInfo means the system has no active default network.
            return (info != null && info.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks only at the Wi-Fi network and uses isAvailable, which is not the same as being
     * connected, so mobile data never makes this true. A null context or a missing
     * ConnectivityManager gives false.
     */
    public static boolean checkNetworkConnection(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        } else {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                result = networkInfo != null && networkInfo.isAvailable();
            }
        }
        return result;
    }

    /**
     * GPS定位是否开启,未开启或检查异常时返回false
     */
    public static boolean isGPSOpen(Context context) {
        if (context != null) {
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager != null) {
                    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
            } catch (SecurityException e) {
                // Both catch branches hand the error to CrashUtils and then fall through to return
                // false.
                CrashUtils.crash(e,"gps检查异常");
            } catch (Exception e) {
                CrashUtils.crash(e,"gps检查异常");
            }
        }
        return false;
    }

    public static void openLocationService(Context context) {
        Intent in = new Intent();
        in.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets the settings screen start from a context that is not an Activity, such as
        // the application context.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(in);
        } catch (ActivityNotFoundException e) {
            // Devices without a location settings screen get the general settings page instead. If
            // that also fails, the error is dropped and nothing opens.
            in.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(in);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * 获取本地ip 本地连接grps
     *
     * @return 本机ip地址
     */
    public static String getIp() {
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces();
            // Interfaces and their addresses are taken in enumeration order, and the first
            // non-loopback address wins whichever interface it is on. It may be an IPv6 address.
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        LogUtils.d("返回grps地址");
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtils.d(ex.toString());
        }
        // Reached when every address is loopback or when listing interfaces throws
        // SocketException.
        return null;
    }


    // 将获取的int转为ip地址
    private static String intToIp(int i) {
        // The lowest byte becomes the first part, so 0x0101A8C0 gives 192.168.1.1. Masking each
        // shift with 0xFF drops the sign bits that >> carries in, so the top byte never prints as
        // negative.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    // 获取WIFI下的IP地址
    public static String getWifiIp(Context context) {
        // 获取wifi服务
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // 判断wifi是否开启
            if (!wifiManager.isWifiEnabled()) {
                //1.如果wifi未启用,则取grps地址
                return getIp();
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                //wifi启用并且连接中
                int ipAddress = wifiInfo.getIpAddress();
                if (ipAddress == 0) {
                    // wifi启用但未连接,取grps地址
                    return getIp();
                }
                String ip = intToIp(ipAddress);
                return ip;
            }
        }
        // Null comes back only when the WifiManager or its connection info is missing.
        return null;
    }


}
