/*
 * Keeps one VideoRenderer per user id, keyed by a boxed Long; all renderers share one SizedCache
 * of VideoFrame objects and one RenderCallback. Render mode and mirroring are pushed to every
 * existing renderer and also stored as defaults for renderers added later. Calls for a single id
 * look the renderer up and do nothing when the id was never added or has been removed. Every
 * method is synchronized on the manager, so adding or removing renderers cannot interleave with
 * renderFrame. A usual sequence is addRenderer, setView, startRenderer, repeated renderFrame
 * calls, then removeRenderer or releaseAll.
 */
package com.netease.nrtc.video2;

import android.app.ActivityManager;
import android.content.Context;
import android.view.SurfaceView;

import com.netease.nrtc.util.cache.SizedCache;
import com.netease.nrtc.video2.render.VideoRenderer;
import com.netease.nrtc.video2.render.VideoRendererImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * sdk渲染管理类
 */
public final class VideoRenderManager {
    /**
     * 各路渲染器，以id为键
     */
    private Map renderers;
    /**
     * 渲染模式
     */
    private int renderMode;
    /**
     * Android视频渲染缓存
     */
    private SizedCache cache;
    /**
     * Android视频渲染回调
     */
    private RenderCallback callback;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 是否镜像，默认开启
     */
    private boolean mirror;

    /**
     * 字段默认值
     */
    {
        this.renderers = new HashMap();
        this.renderMode = 0;
        // Mirroring starts on, so a renderer added before any setMirror call is mirrored.
        this.mirror = true;
    }

    /**
     * 渲染构造函数
     * @param context 渲染器上下文
     * @param callback 渲染完成时的回调函数
     */
    public VideoRenderManager(Context context, RenderCallback callback) {
        // The cache byte limit is one eighth of the app's heap class: getMemoryClass() is in MB,
        // so a class of 256 gives 256*1048576/8 = 33554432 bytes (32 MiB).
        this.cache = new SizedCache(VideoFrame.class, 45, ((ActivityManager) context.getSystemService("activity")).getMemoryClass() * 1048576 / 8);
        this.callback = callback;
        this.context = context;
    }

    /**
     * 释放当前渲染线程和渲染列表
     */
    public final synchronized void releaseAll() {
        // Each renderer is released before the map and the shared frame cache are cleared, so none
        // survive still holding cached frames.
        Iterator iterator = this.renderers.values().iterator();
        while (iterator.hasNext()) {
            VideoRenderer renderer = (VideoRenderer) iterator.next();
            if (renderer != null) {
                renderer.release();
            }
        }
        this.renderers.clear();
        this.cache.clear();
    }

    /**
     * 设置所有渲染器的渲染模式，并作为新渲染器的默认值
     * @param renderMode 渲染模式
     */
    public final synchronized void setRenderMode(int renderMode) {
        Iterator iterator = this.renderers.values().iterator();
        while (iterator.hasNext()) {
            VideoRenderer renderer = (VideoRenderer) (iterator.next());
            renderer.setRenderMode(renderMode);
        }
        // The stored value becomes the default that addRenderer applies to renderers created
        // afterwards.
        this.renderMode = renderMode;
    }

    /**
     * 移除渲染指定id的渲染器
     * @param id 渲染器的id，与音视频sdk uid对应
     */
    public final synchronized void removeRenderer(long id) {
        // remove returns the mapping it dropped, so the renderer is released only if the id
        // actually existed.
        VideoRenderer renderer = (VideoRenderer) this.renderers.remove(Long.valueOf(id));
        if (renderer != null) {
            renderer.release();
        }
    }

    /**
     * 添加渲染者，并设置渲染的基本参数 UI控件是后加进来的
     * @param id 渲染器id
     * @param videoFormatType 视频格式
     */
    public final synchronized void addRenderer(long id, int videoFormatType) {
        // A second addRenderer for the same id is ignored, and the existing renderer keeps its
        // format and settings.
        if (!this.renderers.containsKey(Long.valueOf(id))) {
            VideoRenderer renderer = new VideoRendererImpl(this.context, this.cache, this.callback, id, videoFormatType);
            this.renderers.put(Long.valueOf(id), renderer);
            // A new renderer takes the current manager-wide mode and mirror values, so it matches
            // renderers created earlier.
            renderer.setRenderMode(this.renderMode);
            renderer.setMirror(this.mirror);
        }
    }

    /**
     * 渲染视频帧
     * @param uid 对应控件的用户id
     * @param cameraId 前后摄像头
     * @param webRtcData 数据帧
     * @param timestamp 时间戳
     */
    public final synchronized void renderFrame(long uid, int cameraId, byte[] webRtcData, int timestamp) {
        // Frames for a uid with no renderer are dropped without any error.
        VideoRenderer renderer = (VideoRenderer) (this.renderers.get(Long.valueOf(uid)));
        if (renderer != null) {
            renderer.renderFrame(cameraId, webRtcData, timestamp);
        }
    }

    /**
     * 设置渲染的容器
     * @param uid 渲染容器所对应的用户id
     * @param videoView 视频对应的控件
     */
    public final synchronized void setView(long uid, SurfaceView videoView) {
        VideoRenderer renderer = (VideoRenderer) (this.renderers.get(Long.valueOf(uid)));
        if (renderer != null) {
            renderer.setView(videoView);
        }
    }

    /**
     * 设置所有渲染器是否镜像，并作为新渲染器的默认值
     * @param mirror 是否镜像
     */
    public final synchronized void setMirror(boolean mirror) {
        Iterator iterator = this.renderers.values().iterator();
        while (iterator.hasNext()) {
            VideoRenderer renderer = (VideoRenderer) (iterator.next());
            renderer.setMirror(mirror);
        }
        // As with render mode, the new value is stored as the default for renderers added later.
        this.mirror = mirror;
    }

    /**
     * 根据渲染的id启动渲染器
     * @param id 渲染器id
     */
    public final synchronized void startRenderer(long id) {
        VideoRenderer renderer = (VideoRenderer) (this.renderers.get(Long.valueOf(id)));
        if (renderer != null) {
            renderer.setStarted(true);
        }
    }

    /**
     * 根据渲染的id设置渲染的旋转度
     * @param id 渲染器id
     * @param rotation 渲染的旋转度
     */
    public final synchronized void setRotation(long id, int rotation) {
        VideoRenderer renderer = (VideoRenderer) (this.renderers.get(Long.valueOf(id)));
        if (renderer != null) {
            renderer.setRotation(rotation);
        }
    }

    /**
     * 根据渲染id停止渲染器
     * @param id 渲染器id
     */
    public final synchronized void stopRenderer(long id) {
        VideoRenderer renderer = (VideoRenderer) (this.renderers.get(Long.valueOf(id)));
        if (renderer != null) {
            renderer.setStarted(false);
        }
    }

    /**
     * 依靠渲染id设置渲染的级别
     * @param id 渲染器id
     * @param scalingType 渲染的级别
     */
    public final synchronized void setScale(long id, int scalingType) {
        VideoRenderer renderer = (VideoRenderer) (this.renderers.get(Long.valueOf(id)));
        if (renderer != null) {
            renderer.setScale(scalingType);
        }
    }

    /**
     * 根据渲染id启用渲染翻转
     * @param id 渲染器id
     */
    public final synchronized void enableFlip(long id) {
        VideoRenderer renderer = (VideoRenderer) (this.renderers.get(Long.valueOf(id)));
        if (renderer != null) {
            renderer.setFlip(true);
        }
    }

    /**
     * 根据渲染id禁用渲染翻转
     * @param bcsId 渲染器id
     */
    public final synchronized void disableFlip(long bcsId) {
        VideoRenderer renderer = (VideoRenderer) (this.renderers.get(Long.valueOf(bcsId)));
        if (renderer != null) {
            renderer.setFlip(false);
        }
    }

    public final synchronized boolean isStarted(long id) {
        VideoRenderer videoRenderer = (VideoRenderer) (this.renderers.get(Long.valueOf(id)));
        // An unknown id reports false, the same as a renderer that exists but has not started.
        boolean renderStarted = videoRenderer != null ? videoRenderer.isStarted() : false;
        return renderStarted;
    }

    public final synchronized boolean isPaused(long id) {
        VideoRenderer videoRenderer = (VideoRenderer) (this.renderers.get(Long.valueOf(id)));
        // An unknown id reports false here as well, so callers cannot tell a missing renderer from
        // one that is not paused.
        boolean renderPaused = videoRenderer != null ? videoRenderer.isPaused() : false;
        return renderPaused;
    }
}
