/*
 * Launches the system camera or gallery, turns the returned picture into a JPEG file in the app
 * cache, and reports its absolute path under "file_path"; the activity sets no layout of its own.
 * Options arrive as intent extras written by start. onCreate fires the picker once, and
 * onActivityResult runs read, shape and save in order, then finishes with RESULT_OK or
 * RESULT_CANCELED. Large gallery images are subsampled while decoding. Then they are either
 * center-cropped and scaled to the requested size, or shrunk until the longer side is at most
 * MAX_EDGE.
 */
package com.zalnolix.im.common.media.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 打开相机或相册，把选中的图片（按需居中裁剪缩放）存为JPEG文件，以"file_path"返回
 */
public class PickImageActivity extends Activity {

    public static final int FROM_LOCAL = 1;
    public static final int FROM_CAMERA = 2;

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_WIDTH = "output_width";
    private static final String EXTRA_HEIGHT = "output_height";
    private static final int REQUEST_PICK = 1;
    /**
     * 不裁剪时图片的最大边长
     */
    private static final int MAX_EDGE = 1280;

    public static void start(Activity activity, int requestCode, int from, PickImageHelper.PickImageOption option) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_CROP, option.crop);
        intent.putExtra(EXTRA_WIDTH, option.cropOutputImageWidth);
        intent.putExtra(EXTRA_HEIGHT, option.cropOutputImageHeight);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker was already launched, so it is not started again; its result
        // still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        // The camera intent sets no output file, so the camera returns only a small thumbnail in
        // the "data" extra, which readBitmap handles.
        Intent intent = getIntent().getIntExtra(EXTRA_FROM, FROM_LOCAL) == FROM_CAMERA
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机或相册", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = readBitmap(data);
            if (bitmap != null) {
                path = save(shape(bitmap));
            }
        }
        // Any failure along the way, including a user cancel, ends as RESULT_CANCELED.
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra("file_path", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap readBitmap(Intent data) {
        if (data.getData() == null) {
            // 相机未指定输出文件时返回的图片
            Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
            return photo instanceof Bitmap ? (Bitmap) photo : null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels; the stream is then
            // reopened because that pass consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(data.getData());
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Halves the sample size until the longer side fits within twice MAX_EDGE: a 4000x3000
            // image stops at sample 2 and decodes as 2000x1500. If the size read fails, outWidth
            // and outHeight are -1 and the loop is skipped.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_EDGE * 2) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            LogUtils.d("读取图片失败 " + e);
            return null;
        }
    }

    /**
     * 裁剪时取中间部分缩放到输出尺寸，否则长边缩到MAX_EDGE以内
     */
    private Bitmap shape(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        if (getIntent().getBooleanExtra(EXTRA_CROP, false)) {
            int outWidth = getIntent().getIntExtra(EXTRA_WIDTH, 720);
            int outHeight = getIntent().getIntExtra(EXTRA_HEIGHT, 720);
            // Takes the larger scale so the crop fits inside the source on both axes. For
            // 2000x1500 into 720x720, the scale is 0.48 and the crop is 1500x1500, offset 250 px
            // from the left, then scaled to 720x720.
            float scale = Math.max((float) outWidth / width, (float) outHeight / height);
            int cropWidth = Math.min(width, Math.round(outWidth / scale));
            int cropHeight = Math.min(height, Math.round(outHeight / scale));
            Bitmap cropped = Bitmap.createBitmap(src, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
            return Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
        }
        // A 2000x1500 image gives scale 0.64 and becomes 1280x960; an 800x600 image keeps scale 1
        // and is returned as is.
        float scale = Math.min(1f, (float) MAX_EDGE / Math.max(width, height));
        return scale < 1f ? Bitmap.createScaledBitmap(src, Math.round(width * scale), Math.round(height * scale), true) : src;
    }

    private String save(Bitmap bitmap) {
        // The external cache can be null when shared storage is unavailable; the timestamp keeps
        // file names distinct across picks.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.d("保存图片失败 " + e);
            return null;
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
