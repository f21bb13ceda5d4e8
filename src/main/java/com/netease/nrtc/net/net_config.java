/*
 * Holds the publicly writable settings for a network session, plus constant codes for OS, network
 * and ISP types, and turns the settings into log lines. Fields start with only Java's zero, false
 * and null defaults, so callers set what they need before use. toLog only reads the fields and
 * changes nothing.
 */
package com.netease.nrtc.net;

import java.util.ArrayList;
import java.util.List;

public class net_config {
    public String proxyip;
    public int checkproxy;
    public int checkp2p;
    public int checkstun;
    public int checkpull;
    public int log_level;
    public int encrypt_type;
    public int video_parameter; // video parameter
    public int audio_parameter; // audio parameter
    public int video_resolution;
    public int voip_mode;
    public String log_path; // log path
    public byte[] encrypt_token;
    public String client_name;
    public String channel; // channel name
    public String turnip;
    public boolean double_tunnel;
    public boolean multi_user;
    public int os_type;

    public int codec_rate_min_threshold;
    public int codec_rate_max_threshold;
    public int bandwidth_threshold;
    public int packetloss_threshold;
    public int rtt_min_threshold;
    public int rtt_max_threshold;
    public int rate_up_weight; // up rate weight
    public int rate_down_weight; // down rate weight
    public int client_type;
    public int peer_client_type;
    public int net_type;
    public int screen_resolution;
    public String id;
    public int isp_type;

    public boolean support_audio_record; // client can record audio
    public boolean support_video_record; // client can record video

    /**
     * These codes match the os_type, net_type and isp_type fields by name, but nothing in this
     * class checks that a field holds one of them.
     */
    final public static int OS_ANDROID = 0x01;
    final public static int OS_IOS = 0x02;

    final public static int NET_TYPE_UNKNOWN = 0x00;
    final public static int NET_TYPE_3G = 0x01;
    final public static int NET_TYPE_WIFI = 0x02;
    final public static int NET_TYPE_2G = 0x0B;
    final public static int NET_TYPE_4G = 0x0C;

    final public static int ISP_TYPE_OTHERS = 0xFF;

    /**
     * Builds eight bracketed log strings in a fixed order (session checks, logging, media,
     * encryption, rate thresholds, client and network, ISP and recording, multi-user) and returns
     * them as a raw List of String. Null String fields print as the word null through
     * concatenation. proxyip, turnip, os_type, peer_client_type and screen_resolution are not
     * written out.
     */
    public List toLog() {
        String netconfig1 = "netconfig[channel=";
        netconfig1 += (channel + ", ");
        netconfig1 += ("client_name=" + client_name + ", ");
        netconfig1 += ("checkproxy=" + checkproxy + ", ");
        netconfig1 += ("checkp2p=" + checkp2p + ", ");
        netconfig1 += ("checkstun=" + checkstun + ", ");
        netconfig1 += ("checkpull=" + checkpull + "]");

        String netconfig2 = "netconfig[log_level=";
        netconfig2 += (log_level + ", ");
        netconfig2 += ("log_path=" + log_path + "]");

        String netconfig3 = "netconfig[video_parameter=";
        netconfig3 += (video_parameter + ", ");
        netconfig3 += ("audio_parameter=" + audio_parameter + ", ");
        netconfig3 += ("video_resolution=" + video_resolution + ", ");
        netconfig3 += ("voip_mode=" + voip_mode + "]");

        // The token bytes are never read here: a fixed row of asterisks takes their place whatever
        // the token's length, even when it is null, so its contents stay out of the log.
        String netconfig4 = "netconfig[encrypt_token=*****************, encrypt_type=";
        netconfig4 += (encrypt_type + "]");

        // Threshold fields are logged under shortened keys; for example, bandwidth_threshold 800
        // prints as bandwidth=800.
        String netconfig5 = "netconfig[bandwidth=";
        netconfig5 += (bandwidth_threshold + ", ");
        netconfig5 += ("packetloss=" + packetloss_threshold + ", ");
        netconfig5 += ("codec_rate_max=" + codec_rate_max_threshold + ", ");
        netconfig5 += ("codec_rate_min=" + codec_rate_min_threshold + ", ");
        netconfig5 += ("rtt_max=" + rtt_max_threshold + ", ");
        netconfig5 += ("rtt_min=" + rtt_min_threshold + ", ");
        netconfig5 += ("rate_up=" + rate_up_weight + ", ");
        netconfig5 += ("rate_down=" + rate_down_weight + "]");

        String netconfig6 = "netconfig[client_type=";
        netconfig6 += (client_type + ", ");
        netconfig6 += ("net_type=" + net_type + "]");

        String netconfig7 = "netconfig[isp=";
        netconfig7 += (isp_type + ",");
        netconfig7 += ("id=" + id + ", ");
        netconfig7 += ("audio_record=" + support_audio_record + ", ");
        netconfig7 += ("video_record=" + support_video_record + ",");
        netconfig7 += ("dtunnel=" + double_tunnel + "]");

        String netconfig8 = "netconfig[multi_user=";
        netconfig8 += (multi_user + "]");

        // Each line is added once, in the order built above, so index 0 is always the channel line
        // and index 7 the multi_user line.
        List strList = new ArrayList();
        strList.add(netconfig1);
        strList.add(netconfig2);
        strList.add(netconfig3);
        strList.add(netconfig4);
        strList.add(netconfig5);
        strList.add(netconfig6);
        strList.add(netconfig7);
        strList.add(netconfig8);
        return strList;
    }
}
