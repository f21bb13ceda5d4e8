/*
 * Holds one process-wide helper plus a static preview bitmap that setPreview stores and
 * takePreviewFrame returns as is. get returns null until init has run, and getFramingRect computes
 * its square once and caches it.
 */
package com.zalnolix.im.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 相机。相机是设备：这里不打开真相机，镜头前的画面由 setPreview 放入（Robolectric 宿主与测试），
 * CaptureActivity 逐帧取画面识别
 */
public final class CameraManager {

    private static CameraManager cameraManager;
    private static Bitmap preview;
    private final Context context;
    private Rect framingRect;

    public static void init(Context context) {
        // Only the first call creates the instance; later calls, even with another context, keep
        // it.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 镜头前的画面，null 为什么也没对准
     */
    public static void setPreview(Bitmap bitmap) {
        preview = bitmap;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 取一帧预览画面，没有画面时为 null
     */
    public Bitmap takePreviewFrame() {
        return preview;
    }

    /**
     * 屏幕中间的正方形，边长为屏幕宽的 5/8
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // For a 1080x1920 display: size 675, left 202, top 415, giving Rect(202, 415, 877,
            // 1090); the square sits a third of the spare height down, not centred.
            int size = metrics.widthPixels * 5 / 8;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 3;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }
}
