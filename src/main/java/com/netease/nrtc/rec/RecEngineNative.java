/*
 * Reference-counts one native recording engine handle under a lock. The first acquireRefWithCreate
 * creates the engine, later acquisitions only add references, and the release that drops the count
 * to zero disposes it and clears nativeRecEngine. OrcTrace is acquired with each creation and
 * released with each disposal or failed creation.
 */
package com.netease.nrtc.rec;

import com.netease.nrtc.trace.OrcTrace;

import java.util.concurrent.locks.ReentrantLock;

class RecEngineNative
{
    private int ref_count = 0;
    private ReentrantLock lock = new ReentrantLock();
    long nativeRecEngine;

    /**
     * Only joins an engine that already exists: from count 0 it rolls the increment back and
     * returns false, and from count 1 it goes to 2 and returns true.
     */
    boolean acquireRef()
    {
        try
        {
            lock.lock();

            ++ref_count;

            if (ref_count == 1)
            {
                ref_count--;
                return false;
            }
            else if (ref_count > 1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public boolean acquireRefWithCreate(String cache)
    {
        try
        {
            lock.lock();

            ++ref_count;

            if (ref_count == 1)
            {
                OrcTrace.info("RecEngineNative", "create rec engine...");
                nativeRecEngine = create_(cache);
                OrcTrace.info("RecEngineNative", "create rec engine ->" + nativeRecEngine);
                // A 0 handle means creation failed, so the trace reference taken in create_ is
                // dropped and the count goes back to 0; the next call will try to create again.
                if(nativeRecEngine == 0)
                {
                    OrcTrace.release();
                    ref_count--;
                    return false;
                }
            }
            else if (ref_count > 1)
            {
                return true;
            }
            else
            {
                return false;
            }

            return true;
        }
        finally
        {
            lock.unlock();
        }
    }

    void releaseRef()
    {
        try
        {
            lock.lock();

            if (--ref_count == 0)
            {
                long stamp = System.currentTimeMillis();
                dispose_();
                nativeRecEngine = 0;
                OrcTrace.info("RecEngineNative", "dispose rec engine:" + (System.currentTimeMillis() - stamp));
            }
            else if (ref_count < 0)
            {
                // Releases past zero are clamped, so the next acquireRefWithCreate still sees
                // count 1 and creates the engine.
                ref_count = 0;
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * 创建引擎
     *
     * @return 句柄
     */
    private long create_(String cache)
    {
        OrcTrace.acquire();
        return create(cache);
    }

    /**
     * 销毁引擎
     */
    private void dispose_()
    {
        dispose();
        OrcTrace.release();
    }

    native long create(String cache);
    native void dispose();
}
