/*
 * Holds a network type code and a Wi-Fi SSID, built by ConnectivityReceiver and passed to
 * listeners as the new and old state. toString turns the code into a readable name for log lines
 * such as MonitorRelay's.
 */
package com.netease.nrtc.util.network;

/**
 * 网络状态
 */
public final class NetworkState {
    /**
     * 网络连接方式
     */
    public int type;
    /**
     * wifi的名称
     */
    private String ssid;

    /**
     * 网络状态的构造函数
     * @param type 网络类型，如4G
     * @param ssid wifi的名称
     */
    public NetworkState(int type, String ssid) {
        this.type = type;
        this.ssid = ssid;
    }

    /**
     * 获得网络状态的字符串描述，用于显示诊断信息
     * @return 诊断所用的字符串
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("type :");
        // Codes 1 to 7 have names and anything else prints UNKNOWN; for example, type 7 with SSID
        // "" renders as "type :NONE, ssid :".
        switch (type) {
            case 1:
                sb.append("ETHERNET");
                break;
            case 2:
                sb.append("WIFI");
                break;
            case 3:
                sb.append("2G");
                break;
            case 4:
                sb.append("3G");
                break;
            case 5:
                sb.append("4G");
                break;
            case 6:
                sb.append("BLUETOOTH");
                break;
            case 7:
                sb.append("NONE");
                break;
            default:
                sb.append("UNKNOWN");
                break;
        }
        sb.append(", ");
        sb.append("ssid :");
        sb.append(ssid);
        return sb.toString();
    }
}
