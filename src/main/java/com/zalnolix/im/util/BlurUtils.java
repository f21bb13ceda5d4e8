/*
 * Blurs a bitmap with a box filter. blurBitmap copies the bitmap into a mutable ARGB_8888 bitmap,
 * runs blur along the rows and then along the columns of its pixel array, and writes the pixels
 * back. The input bitmap is not written to.
 */
package com.zalnolix.im.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊(横竖两遍均值模糊)
 */
public class BlurUtils {

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // The radius rounds to the nearest integer with a floor of 1, so 0.3 gives 1 and 2.6 gives
        // 3.
        int r = Math.max(1, Math.round(radius));
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        blur(pixels, width, height, r, 1, width);
        // The second pass treats each column as a line: its points are width apart, and
        // neighbouring columns are 1 apart.
        blur(pixels, height, width, r, width, 1);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 沿一个方向做均值: 每条线 length 个点, 点间距 step, 线间距 lineStep
     */
    private static void blur(int[] pixels, int length, int lines, int r, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            // Each line is copied before it is written, so every average uses the values the line
            // had before this pass, not ones already blurred.
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clamped at the ends. With r = 2, point 0 averages points 0 to 2
                // (count 3), while a middle point averages 5 points.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    count++;
                }
                pixels[start + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
    }
}
