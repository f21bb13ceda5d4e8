/*
 * Callbacks for render events: errors, each rendered frame, periodic fps reports, and source or
 * destination rectangle changes.
 */
package com.netease.nrtc.video2.render;

import android.graphics.Rect;

/**
 * 视频渲染器的事件处理接口，负责监听渲染的过程
 */
public interface RenderListener {
    /**
     * 渲染过程出错时进行回调
     * @param error 出错原因
     */
    void onError(String error);

    void onFrameRendered();
    
    /**
     * 每次统计fps信息时进行回调
     */
    void onFpsReport(int fps);

    void onSrcRectChanged(Rect rect);
    
    void onDstRectChanged(Rect rect);
    
}
