/*
 * Interface for a blocking wait that callers can interrupt.
 */
package com.netease.nrtc.util;

public interface Awaitable
{
    public abstract void await()
        throws InterruptedException;
}
