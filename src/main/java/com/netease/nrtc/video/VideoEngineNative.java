package com.netease.nrtc.video;

import com.netease.nrtc.trace.OrcTrace;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频引擎native接口
 */
public class VideoEngineNative {
    /**
     * 指向本地native视频引擎的指针
     */
    private long nativeVideoEngine;

    /**
     * 初始化视频模块
     * @param hwCodecEnabled 是否开启硬件编解码
     * @return 保留
     */
    public native int init(boolean hwCodecEnabled);


    /**
     * 设置视频网络传输的发送码率
     * @param videoMinRate 最小码率
     * @param videoMaxRate 最大码率
     */
    native void setSendRate(int videoMinRate, int videoMaxRate);

    /**
     * 设置音视频网络传输
     * @param transport 音视频native对象指针
     */
    native void setRecTransport(long transport);

    /**
     * 强制请求关键帧
     * @return 保留
     */
    native int forceIntraFrame();

    /**
     * 调用native完成 视频本地处理（旋转/镜像/编码加密/播放）
     * @param src Camera原始数据
     * @param srcLength 原始数据长度
     * @param width 宽
     * @param height 高
     * @param rotation 旋转
     * @param flip 翻转
     * @param dst 编码后的视频数据
     * @param srcFormat 视频格式id，i420/yuv
     * @param srcStride 原始数据stride
     * @param srcFlags 0/1 内存以及纹理的标记
     * @param srcTimestamp 视频帧的时间戳
     * @param sizes 指针，宽x高
     */
    native void localFrameToSend(byte[] src,
                                 int srcLength, int width, int height, int rotation, boolean flip,
                                 byte[] dst, int srcFormat, int srcStride, int srcFlags, long srcTimestamp,
                                 int[] sizes);

    /**
     * Camera原始数据处理后，到UI数据传输
     * @param cameraBuffer 原始数据
     * @param srcStrideLen 数据长度
     * @param srcWidth 宽
     * @param srcHeight 高
     * @param srcRotation 旋转
     * @param srcFlip 是否翻转
     * @param dstBuffer 目的地数据
     * @return 保留
     */
    native int localFrameToRender(byte[] cameraBuffer,
                                  int srcStrideLen, int srcWidth, int srcHeight, int srcRotation, boolean srcFlip,
                                  byte[] dstBuffer);

    /**
     * 解码播放
     * @param strBuffer 需要解码播放的数据
     * @param lenBuffer 长度
     * @param width 宽
     * @param playBuffer 播放需要存放
     * @param lenPlayBuffer 长度
     * @param height 高
     * @param rotation 旋转
     * @param videoSSRC 视频流标识
     * @return 保留
     */
    native int remoteFrameToRender(byte[] strBuffer,
                                   int lenBuffer, int width,
                                   byte[] playBuffer,
                                   int lenPlayBuffer, int height, int rotation, long videoSSRC);

    /**
     * 注册一个用于发送的编码器
     * @param codecId 编解码器id
     * @param width 宽
     * @param height 高
     * @param frameRate 帧率
     * @param minRate 最小码率
     * @param startRate 初始码率
     * @param maxRate 最大码率
     * @param codecName 编解码名称
     */
    native void registerSendCodec(int codecId, int width, int height, float frameRate, int minRate, int startRate, int maxRate, String codecName);

    /**
     * 注册一个接收用的codec
     * @param codecId codec id
     */
    native void registerReceiveCodec(int codecId);

    /**
     * 创建视频引擎
     * @return native视频对象指针，失败时为0
     */
    private long create_() {
        long res = 0L;
        // A trace reference is taken before the native engine is created. dispose_ releases it, or
        // create_ itself when creation fails, so tracing stays up for the engine's lifetime.
        OrcTrace.acquire();
        OrcTrace.info("VideoEngineNativeNew", "video engine create");
        res = this.create();
        if (res == 0L) {
            OrcTrace.release();
        }

        return res;
    }

    /**
     * 创建native视频引擎
     * @return native视频对象指针
     */
    private native long create();

    /**
     * 视频对象释放
     */
    private void dispose_() {
        this.dispose();
        OrcTrace.info("VideoEngineNativeNew", "video engine dispose");
        // The trace reference is released only after native disposal has finished.
        OrcTrace.release();
    }

    /**
     * 销毁视频引擎
     */
    private native void dispose();

    /**
     * 多线程锁
     */
    private ReentrantLock lock;

    /**
     * 引用计数
     */
    private int ref_count;

    {
        // The initializer runs before any constructor, so the lock exists before acquireRef or
        // releaseRef can be called.
        ref_count = 0;
        lock = new ReentrantLock();
    }

    /**
     * 视频引擎引用
     * @param createIfNeeded 首次引用时是否创建视频引擎
     * @return 视频引擎创建对象成功/失败
     */
    public boolean acquireRef(boolean createIfNeeded) {
        // Only the first reference creates the engine, and only when createIfNeeded is true and
        // create returns nonzero. Later references just raise the count and return true without
        // looking at nativeVideoEngine.
        boolean ret = true;
        try {
            this.lock.lock();
            ++this.ref_count;
            if (this.ref_count == 1) {
                if (createIfNeeded) {
                    OrcTrace.info("VideoEngineNativeNew", "create video engine");
                    this.nativeVideoEngine = this.create_();
                    if (this.nativeVideoEngine != 0L) {
                        return ret;
                    }
                }

                // The increment is undone so a failed first acquire does not leave a count that
                // later acquires would treat as a live engine.
                --this.ref_count;
                OrcTrace.error("VideoEngineNativeNew", "acquire video engine failed");
                return false;
            }

            if (this.ref_count > 1) {
                return ret;
            }

            OrcTrace.error("VideoEngineNativeNew", "acquire video engine failed");
        } finally {
            this.lock.unlock();
        }
        return false;
    }

    /**
     * 释放视频引擎引用
     */
    public void releaseRef() {
        try {
            this.lock.lock();
            // Each successful acquireRef must be paired with one releaseRef. The call that brings
            // the count to 0 disposes the engine.
            --this.ref_count;
            if (this.ref_count == 0) {
                long startDisposeTime = System.currentTimeMillis();
                this.dispose_();
                // Clearing the pointer means the next first acquire creates a new engine.
                this.nativeVideoEngine = 0L;
                long endDisposeTime = System.currentTimeMillis();
                // Disposal time is logged in milliseconds.
                OrcTrace.info("VideoEngineNativeNew", "dispose video engine:" + (endDisposeTime - startDisposeTime));
            } else if (this.ref_count < 0) {
                // An extra release at 0 is clamped back to 0 instead of going negative, and it
                // does not dispose again.
                this.ref_count = 0;
            }
        } finally {
            this.lock.unlock();
        }
    }
}
