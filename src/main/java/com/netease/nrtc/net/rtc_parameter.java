/*
 * Parses a comma-separated key=value string into the ten media and protocol settings exchanged
 * with a peer, and prints them in a short form for logs. unflatten returns null unless the string
 * yields exactly ten distinct keys, and toString uses abbreviated labels.
 */
package com.netease.nrtc.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class rtc_parameter {
    public int video_parameter; // video parameter
    public int audio_parameter; // audio parameter
    public int video_resolution;
    public int voip_mode;
    public long clientid;
    public int my_protocal_version;
    public int other_protocal_version;
    public int other_net_type;
    public int other_screen_resolution;
    public int other_os_type;

    /**
     * Null or empty input returns null. Each non-empty segment is split on '='. A key with no
     * value, such as "voip_mode" or "voip_mode=" (split drops the trailing empty piece), maps to a
     * single space, and a segment with two or more '=' is dropped. A repeated key overwrites the
     * earlier one, so it counts once.
     */
    public static rtc_parameter unflatten(String str) {
        rtc_parameter info = null;
        if (!TextUtils.isEmpty(str)) {
            String[] subs = str.split(",");
            Map<String, String> infos = new HashMap<String, String>();
            for (String s : subs) {
                if (!TextUtils.isEmpty(s)) {
                    String[] kv = s.split("=");
                    if (kv.length == 2) {
                        infos.put(kv[0], kv[1]);
                    } else if (kv.length == 1) {
                        infos.put(kv[0], " ");
                    }
                }
            }
            // Exactly ten distinct keys are required, but their names are not checked: ten keys
            // with an unknown one in place of clientid still build an object, and its clientid
            // stays 0.
            if (infos.size() == 10) {
                info = new rtc_parameter();
            } else {
                return info;
            }

            if (infos.containsKey("video_parameter")) {
                // Integer.parseInt throws NumberFormatException on a non-numeric value, including
                // the single space stored for a missing value, so such input ends in an exception
                // rather than a null return.
                int parameter = Integer.parseInt(infos.get("video_parameter"));
                info.video_parameter = parameter;
            }
            if (infos.containsKey("audio_parameter")) {
                int parameter = Integer.parseInt(infos.get("audio_parameter"));
                info.audio_parameter = parameter;
            }
            if (infos.containsKey("video_resolution")) {
                int parameter = Integer.parseInt(infos.get("video_resolution"));
                info.video_resolution = parameter;
            }
            if (infos.containsKey("voip_mode")) {
                int parameter = Integer.parseInt(infos.get("voip_mode"));
                info.voip_mode = parameter;
            }
            if (infos.containsKey("clientid")) {
                // clientid is the only value parsed as a long, so ids above Integer.MAX_VALUE,
                // such as 3000000000, are kept whole.
                long parameter = Long.parseLong(infos.get("clientid"));
                info.clientid = parameter;
            }
            if (infos.containsKey("my_protocal_version")) {
                int parameter = Integer.parseInt(infos.get("my_protocal_version"));
                info.my_protocal_version = parameter;
            }
            if (infos.containsKey("other_protocal_version")) {
                int parameter = Integer.parseInt(infos.get("other_protocal_version"));
                info.other_protocal_version = parameter;
            }
            if (infos.containsKey("other_net_type")) {
                int parameter = Integer.parseInt(infos.get("other_net_type"));
                info.other_net_type = parameter;
            }
            if (infos.containsKey("other_os_type")) {
                int parameter = Integer.parseInt(infos.get("other_os_type"));
                info.other_os_type = parameter;
            }
            if (infos.containsKey("other_screen_resolution")) {
                int parameter = Integer.parseInt(infos.get("other_screen_resolution"));
                info.other_screen_resolution = parameter;
            }
        }
        return info;
    }

    /**
     * Abbreviates the field names; for example, video_parameter 2 and clientid 7 print as
     * "rtc_info->{vc=2, ..., id=7, ...}".
     */
    public String toString() {
        return "rtc_info->{" + "vc=" + video_parameter
                + ", ac=" + audio_parameter
                + ", vr=" + video_resolution
                + ", vm=" + voip_mode
                + ", id=" + clientid
                + ", ver=" + my_protocal_version
                + ", o_ver=" + other_protocal_version
                + ", o_net=" + other_net_type
                + ", o_screen=" + other_screen_resolution
                + ", o_os=" + other_os_type + "}";
    }
}
