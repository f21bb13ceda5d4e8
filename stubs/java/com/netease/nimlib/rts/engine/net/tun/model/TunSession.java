// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts.engine.net.tun.model;

import com.netease.nimlib.sdk.rts.constant.RTSTunType;

public class TunSession extends com.netease.nimlib.rts.protocol.packet.response.model.TunSession {
    public RTSTunType tunType;

    public TunSession(RTSTunType tunType, String server) {
        this.tunType = tunType;
        this.server = server;
    }
}
