/*
 * Holds a width, height and frame rate. The constructor ignores its frameRate argument and always
 * stores 15, and toString prints the three values as WxH@rate.
 */
package com.netease.nrtc.video2;

/**
 * 视频分辨率类
 */
public final class VideoResolution {
    public int width;
    public int height;
    public int frameRate;

    /**
     * 构造函数，帧率固定为15，忽略传入的帧率
     */
    public VideoResolution(int width, int height, int frameRate) {
        this.width = 0;
        this.height = 0;
        this.frameRate = 0;
        this.width = width;
        this.height = height;
        // For example, new VideoResolution(1280, 720, 30) prints as "1280x720@15".
        int fixedFrameRate = 15;
        this.frameRate = fixedFrameRate;
    }

    /**
     * toString重载
     * @return 分辨率打印字符串
     */
    @Override
    public final String toString() {
        String text = this.width + "x" + this.height + "@" + this.frameRate;
        return text;
    }
}
