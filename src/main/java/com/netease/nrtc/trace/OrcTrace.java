/*
 * Java side of a native trace facility. Log writes, the filter and the output file are native
 * calls, while acquire and release reference-count the native tracer: the first acquire creates it
 * and the last release disposes it. A static ReentrantLock serialises every change to that count.
 */
package com.netease.nrtc.trace;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Native Tracing
 */
public class OrcTrace {

    public static enum LogLevel {

        kTraceNone(0),              // no trace
        kTraceVerbose(1),             // trace to verbose
        kTraceDebug(2),              // trace to debug
        kTraceInfo(3),              // trace to info
        kTraceWarn(4),              // trace to warn
        kTraceError(5),             // trace to error
        kTraceFatal(6);             // trace to fatal

        public final int level;

        LogLevel(int level) {
            this.level = level;
        }
    }

    private static ReentrantLock lock = new ReentrantLock();
    private static int refCount = 0;

    private static native void create();
    private static native void dispose();
    public static native void setTraceFilter(int filter);
    public static native void setTraceFile(String path, boolean multiThread);

    public static native void info(String tag, String msg);
    public static native void debug(String tag, String msg);
    public static native void error(String tag, String msg);

    public static void acquire() {
        try {
            lock.lock();
            if (++refCount == 1) {
                create();
            }
        } finally {
            lock.unlock();
        }
    }

    public static void release() {
        try {
            lock.lock();
            if (--refCount == 0) {
                dispose();
            } else if (refCount < 0) {
                refCount = 0;
            }
        } finally {
            lock.unlock();
        }
    }
}
