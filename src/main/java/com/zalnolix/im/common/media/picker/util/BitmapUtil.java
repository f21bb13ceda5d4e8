/*
 * Renders a laid-out view into an ARGB_8888 bitmap, and writes bitmaps into the shared image
 * collection through MediaStore. Saving first inserts a row to get a content URI, then streams PNG
 * data into it. It returns false when the row cannot be created, the stream cannot be opened, or
 * compression fails.
 */
package com.zalnolix.im.common.media.picker.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.apkfuns.logutils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 视图截图与保存到相册
 */
public class BitmapUtil {

    /**
     * 把已完成布局的视图画成图片，视图还没有尺寸时返回null
     */
    public static Bitmap convertViewToBitmap(View view) {
        // Before the first layout pass the size is 0, and Bitmap.createBitmap rejects a zero width
        // or height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 以fileName为名保存PNG图片到系统相册
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Null when the provider refuses the insert.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            // Short-circuits: with no stream nothing is compressed and false is returned.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.d("保存图片失败 " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
