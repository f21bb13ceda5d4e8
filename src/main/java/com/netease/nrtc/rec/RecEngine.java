/*
 * Starts and stops a shared native recording engine, hands its handle to two callbacks, and polls
 * free storage on the main thread while it runs. start and stop are synchronized and guarded by
 * running, so a repeated start, or a stop without a start, does nothing.
 */
package com.netease.nrtc.rec;

import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.trace.OrcTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时录像引擎类
 */
public final class RecEngine
{
    private boolean running = false;
    private RecEngineNative engine;
    private List<EngineCallback> callbacks;
    LowStorageListener listener;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself on handler every second until storage runs low, and stop removes it.
     */
    private Runnable checkTask = new StorageChecker(this);

    public RecEngine(LowStorageListener listener, EngineCallback cb1, EngineCallback cb2)
    {
        this.listener = listener;

        engine = new RecEngineNative();
        callbacks = new ArrayList<EngineCallback>();
        callbacks.add(cb1);
        callbacks.add(cb2);
    }

    /**
     * 启动引擎
     */
    public final synchronized boolean start(String cache){
        OrcTrace.info("RecEngine", "start");

        boolean ret = false;

        if(running || !engine.acquireRefWithCreate(cache))
        {
            return ret;
        }

        for (EngineCallback cb : callbacks)
        {
            if (cb != null)
            {
                // Each non-null callback takes its own reference on top of the one start just
                // acquired, so the engine stays alive until every one of them is released.
                if(engine.acquireRef())
                {
                    cb.onEngineStarted(engine.nativeRecEngine);
                }
            }
        }

        handler.post(checkTask);

        running = true;
        ret = true;
        return ret;
    }

    /**
     * 停止引擎
     */
    public final synchronized void stop()
    {
        OrcTrace.info("RecEngine", "shutdown");
        if (!running)
        {
            OrcTrace.info("RecEngine", "shutdown  no start");
            return;
        }

        // Tells each non-null callback the handle is now 0 and releases that callback's reference.
        // The step below then releases start's own reference, which brings the count to zero and
        // disposes the native engine.
        for (EngineCallback cb : callbacks)
        {
            if (cb != null)
            {
                cb.onEngineStarted(0);
                engine.releaseRef();
            }
        }

        engine.releaseRef();

        handler.removeCallbacks(checkTask);
        running = false;

        OrcTrace.info("RecEngine", "shutdown  done");
    }

    public final synchronized boolean isRunning()
    {
        return running;
    }

    public interface LowStorageListener
    {
        void onLowStorage(long storage);
    }
}
