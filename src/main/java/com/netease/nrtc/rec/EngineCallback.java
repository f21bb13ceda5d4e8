/*
 * Lets a consumer receive the native recording engine handle when the engine starts and 0 when it
 * stops.
 */
package com.netease.nrtc.rec;

public interface EngineCallback
{
    void onEngineStarted(long send);
}
