// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts.config;

import com.netease.nrtc.engine.rawapi.RtcConfig;

/** The stand-in server issues no per-channel media settings, so the config goes back as given. */
public class RtcConfigFactory {
    public static RtcConfig build(String channelName, RtcConfig config) {
        return config;
    }
}
