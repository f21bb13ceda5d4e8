package com.zalnolix.im.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalnolix.im.common.util.sys.ScreenUtil;

import java.io.File;

/**
 * 图片解码
 */
public class BitmapDecoder {

    /**
     * OpenGL纹理的最大边长
     */
    private static final int MAX_TEXTURE_SIZE = 2048;

    /**
     * 图片宽高，文件不存在或不是图片时返回null
     */
    public static int[] decodeBound(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap decodeSampledForDisplay(String pathName) {
        return decodeSampledForDisplay(pathName, true);
    }

    /**
     * 按屏幕尺寸采样解码
     *
     * @param withTextureLimit 同时限制在纹理最大边长以内
     */
    public static Bitmap decodeSampledForDisplay(String pathName, boolean withTextureLimit) {
        int[] bound = decodeBound(new File(pathName));
        if (bound == null) {
            return null;
        }
        int maxWidth = ScreenUtil.screenWidth;
        int maxHeight = ScreenUtil.screenHeight;
        if (withTextureLimit) {
            maxWidth = Math.min(maxWidth, MAX_TEXTURE_SIZE);
            maxHeight = Math.min(maxHeight, MAX_TEXTURE_SIZE);
        }
        int sampleSize = 1;
        while (bound[0] / sampleSize > maxWidth * 2 || bound[1] / sampleSize > maxHeight * 2
                || withTextureLimit && (bound[0] > MAX_TEXTURE_SIZE * sampleSize || bound[1] > MAX_TEXTURE_SIZE * sampleSize)) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
