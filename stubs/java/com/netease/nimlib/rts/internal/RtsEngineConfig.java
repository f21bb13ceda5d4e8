// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts.internal;

public class RtsEngineConfig {
    public String account;
    public String proxy;
    public String server;
    public long channelId;
    public byte[] token;
    public int encryptType;
    public boolean recordTun;
}
