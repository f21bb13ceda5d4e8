package com.zalnolix.im.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zalnolix.im.DemoCache;

import java.io.IOException;

/**
 * 图片尺寸与方向
 */
public class ImageUtil {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Bitmap getBitmapFromDrawableRes(int res) {
        return BitmapFactory.decodeResource(DemoCache.getContext().getResources(), res);
    }

    /**
     * 按图片EXIF方向旋转为正向
     */
    public static Bitmap rotateBitmapInNeeded(String path, Bitmap src) {
        if (src == null) {
            return null;
        }
        int degree;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            } else {
                return src;
            }
        } catch (IOException e) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (rotated != src) {
            src.recycle();
        }
        return rotated;
    }

    /**
     * 缩略图显示尺寸：保持宽高比，长边不超过maxEdge，短边不小于minEdge（长边仍以maxEdge为限）
     */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float longEdge = Math.max(srcWidth, srcHeight);
        float shortEdge = Math.min(srcWidth, srcHeight);
        float scale = 1f;
        if (longEdge > maxEdge) {
            scale = maxEdge / longEdge;
        }
        if (shortEdge * scale < minEdge) {
            scale = Math.min(minEdge / shortEdge, maxEdge / longEdge);
        }
        return new ImageSize((int) (srcWidth * scale), (int) (srcHeight * scale));
    }
}
