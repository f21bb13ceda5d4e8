/*
 * Creates render threads named with the prefix nrtc_video_render_ followed by a number taken from
 * the owning RenderExecutor's counter, so every thread made through that executor gets a distinct
 * name.
 */
package com.netease.nrtc.video2;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用sdk渲染线程创建在线程池中
 */
final class RenderThreadFactory implements ThreadFactory {
    /**
     * 渲染线程池
     */
    private RenderExecutor executor;

    /**
     * 渲染线程设置
     */
    RenderThreadFactory(RenderExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        RenderExecutor owner = this.executor;
        String prefix = "nrtc_video_render_";
        StringBuilder name = new StringBuilder();
        name.append(prefix);
        AtomicInteger counter = owner.threadCounter;
        // getAndIncrement is atomic, so threads created at the same time still get different
        // numbers.
        name.append(counter.getAndIncrement());
        Thread thread = new Thread(runnable, name.toString());
        // 5 equals Thread.NORM_PRIORITY; setting it explicitly stops a new thread from inheriting
        // a raised or lowered priority from the thread that created it.
        thread.setPriority(5);
        return thread;
    }
}
