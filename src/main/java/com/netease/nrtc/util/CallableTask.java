/*
 * Runs a Callable on whatever thread executes it, stores the result in a shared ResultHolder, and
 * counts down a latch so a waiting thread can proceed.
 */
package com.netease.nrtc.util;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public final class CallableTask
    implements Runnable
{

    public CallableTask(ResultHolder resultholder, Callable callable, CountDownLatch countdownlatch)
    {
        holder = resultholder;
        this.callable = callable;
        doneLatch = countdownlatch;
    }

    @Override
    public final void run()
    {
        try
        {
            holder.value = callable.call();
        }
        catch(Exception exception)
        {
            RuntimeException runtimeexception = new RuntimeException((new StringBuilder("Callable threw exception: ")).append(exception).toString());
            runtimeexception.setStackTrace(exception.getStackTrace());
            // Counts down before rethrowing so a thread waiting on the latch is released even on
            // failure; the holder keeps its old value.
            doneLatch.countDown();
            throw runtimeexception;
        }
        doneLatch.countDown();
    }

    private Callable callable;
    private ResultHolder holder;
    private CountDownLatch doneLatch;
}
