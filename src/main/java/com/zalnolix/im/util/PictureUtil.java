/*
 * Encodes a bitmap as JPEG at quality 80 and returns it as Base64 without line breaks. JPEG drops
 * any transparency.
 */
package com.zalnolix.im.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PictureUtil {

    /**
     * 图片压缩为 JPEG 后转 Base64 字符串
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
