// Stand-in for an RTC engine class whose source is not in the tree, written from the in-tree pieces' calls.
package com.netease.nrtc.engine.rawapi;

public class RtcConfig {
    public int rtc_type;
    public int user_type;
    public int peer_user_type;
    public int user_role;
    public int encrypt_type;
    public long user_id;
    public long channel;
    public boolean multi_user;
    public byte[] encrypt_token;
    public String proxy;
    public String turn;
    public DeviceOptionalParam device_optional_param;

    public static class DeviceOptionalParam {
        public boolean takeOverProximity;
    }
}
