/*
 * Groups optional experimental voice and video settings for setExperimentalConfig. Each setting
 * sits in its own small holder class, and every holder field starts as null, so a caller creates
 * only the holders it wants to set.
 */
package com.netease.nrtc.engine.rawapi;

/**
 * 实验接口配置
 */
public class RtcExperimentalConfig {
    public static class VoEJitter {
        public static final int WebRTC = 0;
        public static final int PJSIP = 1;
        /**
         * Defaults to PJSIP (1) rather than WebRTC (0) once a VoEJitter is created.
         */
        public int jitter = PJSIP;
    }

    public VoEJitter jitter = null;

    public static class VoELocalEcho {
        public boolean enable = false;
    }

    public VoELocalEcho echo = null;

    public static class VoERecordDump {
        public boolean enable = false;
    }

    public VoERecordDump record = null;

    public static class VoEAPMDump {
        public boolean enable = false;
    }

    public VoEAPMDump apm = null;

    public static class VoERenderDump {
        public boolean enable = false;
    }

    public VoERenderDump render = null;

    public static class VoECodec {
        public int codec = 0;
    }

    public VoECodec voeCodec = null;

    public static class ViEResolution {
        public int resolution = 0;
    }

    public ViEResolution resolution = null;

    public static class VoEPacketSize {
        public int size = 0;
    }

    public VoEPacketSize packetSize = null;
}
