/*
 * Receives voice engine status as a numeric code plus a message.
 */
package com.netease.nrtc.voice;

public interface VoiceStatusListener {
    void onStatus(int status, String msg);
}
