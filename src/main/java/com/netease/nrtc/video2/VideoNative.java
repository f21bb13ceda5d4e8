package com.netease.nrtc.video2;

import com.netease.nrtc.trace.OrcTrace;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 对应native视频类
 */
public class VideoNative {
    /**
     * 指向native编解码引擎的指针
     */
    private long nativeVideoEngine;

    /**
     * 管理sdk编解码引擎实例
     */
    private ReentrantLock lock;

    /**
     * 编解码实例的引用计数
     */
    private int ref_count;

    {
        // Set in the initializer so the lock and count exist before any reference call.
        this.ref_count = 0;
        this.lock = new ReentrantLock();
    }

    /**
     * Camera处理阶段，朝UI线程传数据
     * @param srcBuffer JNI 在native端申请的内存块
     * @param srcDataLength srcBuffer中有效数据的长度
     * @param videoOrient 视频数据的采集方向
     * @param ntpTimestamp 视频帧发送端的UTC时间
     * @param videoFormat 原始视频数据的格式
     * @param videoStride 原始视频数据的每行跨度
     * @param videoFlags 原始视频数据的标记：b0-数据是否在java缓存；b1-数据是否在GPU缓存
     * @param videoFlip 是否翻转
     * @param videoRotation 视频数据的旋转度数
     * @param cameraId 摄像头的 id
     * @param dstBuffer 返回的RGB数据
     * @param extraBuffer 随dst带出的附加数据
     * @param rets 返回数据的三项属性
     */
    public native int localFrameProcess(byte[] srcBuffer, int srcDataLength, int videoOrient, long ntpTimestamp, int videoFormat, int videoStride, int videoFlags, boolean videoFlip, int videoRotation, int cameraId, byte[] dstBuffer, byte[] extraBuffer, int[] rets);

    /**
     * 注册视频编码参数
     * @param codecId 编码器类型id
     * @param videoMaxWidth 视频帧的最大宽度
     * @param videoMaxHeight 视频帧的最大高度
     * @param videoMaxFrameRate 视频帧的最大帧率
     * @param videoMinRate 视频码率调整的下限参考
     * @param videoStartRate 视频码率的初始值，开始编码时会以此值作为码率
     * @param videoMaxRate 视频码率调整的上限参考
     * @param h264Profile h264编码参数
     */
    public native void registerSendCodec(int codecId, int videoMaxWidth, int videoMaxHeight, float videoMaxFrameRate,
                                         int videoMinRate, int videoStartRate, int videoMaxRate, String h264Profile);

    /**
     * 注册视频解码参数
     * @param codecId 视频解码器id
     */
    public native void registerReceiveCodec(int codecId);

    /**
     * 解码
     * @param srcBuffer 解码输入数据
     * @param srcLength 解码输入数据的长度
     * @param expectedPrivateLength 期望的dataBuffer长度
     * @param outputResolutions 输出数据的三个参数
     * @param dstBuffer 解码后的输出数据
     * @param extraBuffer 随data带出的附加数据
     * @param privateBufferLength 传入数据中有效数据的长度
     */
    public native int remoteFrameProcess(byte[] srcBuffer, int srcLength, int expectedPrivateLength, int[] outputResolutions, byte[] dstBuffer, byte[] extraBuffer, int privateBufferLength);

    /**
     * 将媒体传输的机制注入sdk中
     * @param transport 媒体传输机制
     */
    public native void setRecTransport(long transport);

    /**
     * 旋转并裁剪视频帧，旋转角度90/180/270
     * @param buffer 旋转源数据
     * @param dataLength 有效数据长度
     * @param dataType 视频数据类型 NV21/NV12
     * @param width 宽
     * @param height 高
     * @param rotation 旋转
     * @param padding 裁剪边框
     * @param dstBuffer 输出数据
     * @param dstLength 输出数据长度
     */
    public native int rotateAndCropFrame(byte[] buffer, int dataLength, int dataType, int width, int height, int rotation, int padding, byte[] dstBuffer, int dstLength);


    /**
     * 编解码器初始化
     */
    private native long create();


    /**
     * 创建编解码器
     */
    private long create_() {
        long res = 0L;
        // Each created engine holds one trace reference, which dispose_ gives back.
        OrcTrace.acquire();
        OrcTrace.info("VideoNative2", "video engine create");

        res = this.create();
        if (res == 0L) {
            OrcTrace.release();
        }

        return res;
    }

    private native void dispose();

    /**
     * 编解码器销毁
     */
    private void dispose_() {
        this.dispose();
        OrcTrace.info("VideoNative2", "video engine dispose");
        // The trace reference is released only after the native dispose call returns.
        OrcTrace.release();
    }

    /**
     * 启动编解码器
     * @param createIfNeeded 如果编解码器未创建，是否在发生引用时创建
     * @return 引用成功或者失败
     */
    public boolean acquireRef(boolean createIfNeeded) {
        // retv stays true, so any acquire after the first reaches the final return true.
        boolean retv = true;
        try {
            lock.lock();
            // Only the call that raises the count from 0 to 1 may create the engine, and only when
            // createIfNeeded is true.
            if (++ref_count == 1) {
                if (createIfNeeded) {
                    OrcTrace.info("VideoNative2", "create video engine");
                    nativeVideoEngine = create_();
                    if (nativeVideoEngine != 0) {
                        return retv;
                    }
                }

                // A failed or declined first acquire restores the count to 0, so the next caller
                // tries creation again.
                --ref_count;
                OrcTrace.error("VideoNative2", "acquire video engine failed");
                return false;

            } else if (ref_count <= 1) {
                OrcTrace.error("VideoNative2", "acquire video engine failed");
                return false;
            }
        } finally {
            lock.unlock();
        }
        return retv;
    }

    /**
     * 释放编解码器的引用，若到0则释放编解码器
     */
    public void releaseRef() {
        try {
            lock.lock();
            // Every successful acquireRef needs one matching releaseRef. The release that reaches
            // 0 disposes the engine.
            if (--ref_count == 0) {
                long startDisposeTime = System.currentTimeMillis();
                dispose_();
                // The pointer is cleared so a later first acquire creates a new engine rather than
                // reusing the disposed one.
                nativeVideoEngine = 0;
                long endDisposeTime = System.currentTimeMillis();
                OrcTrace.info("VideoNative2", "dispose video engine:" + (endDisposeTime-startDisposeTime));
            } else if (ref_count < 0) {
                // An unmatched release is clamped to 0 and does not dispose a second time.
                ref_count = 0;
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * 设置视频编码帧率
     * @param framerate 帧率
     * @return 调整成功或者失败
     */
    public native int setFramerate(int framerate);

    /**
     * 设置视频编码码率
     * @param bitrate 码率
     * @return 调整成功或者失败
     */
    public native int setBitrate(int bitrate);

    /**
     * 设置视频编码最大码率
     * @param maxBitrate 最大码率
     * @return 调整码率成功或者失败
     */
    public native int setMaxBitrate(int maxBitrate);

    /**
     * 强制下一编码是关键帧
     */
    public native int requestKeyFrame();
}
