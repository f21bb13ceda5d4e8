/*
 * Plain mutable holder for SDK version and build details, filled field by field in NRtc.version().
 */
package com.netease.nrtc.sdk;

/**
 * Version info about SDK
 */
public class NRtcVersion {
    public int versionCode;
    public String versionName;
    public String buildRevision;
    public String buildDate;
    public String buildType;
    public String buildHost;
    public String serverEnv;
    public String buildBranch;
}
