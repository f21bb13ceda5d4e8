// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts.protocol.packet.response.model;

public class TunSession {
    public String server;
    public String proxy;
    public String turn;
}
