/*
 * Writes a video frame in format code 7 to a JPEG file in the app's external "snapshot" files
 * directory and returns the absolute path, or null on any failure. The file name joins a
 * second-resolution timestamp with a process-wide counter. The pixels are copied into an RGB_565
 * Bitmap, compressed at quality 100 into memory, and then written to the file in one call.
 */
package com.netease.nrtc.video2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.nrtc.engine.EngineUtils;
import com.netease.nrtc.trace.OrcTrace;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 照片保存类
 */
public final class SnapshotSaver {
    /**
     * 序号
     */
    private static AtomicInteger sequence;

    static {
        // The counter is shared by all calls, so two snapshots taken within the same second still
        // get different file names.
        SnapshotSaver.sequence = new AtomicInteger(0);
    }

    /**
     * 保存jpeg图
     * @param context Android的context
     * @param frame  保存的数据，需要是rgb565
     * @return 返回保存路径，失败时为null
     */
    public static String saveSnapshot(Context context, VideoFrame frame) {
        String retv = null;
        // Only format code 7 is accepted, which the log message names rgb565; any other frame
        // returns null before touching storage.
        if (7 != frame.format) {
            OrcTrace.error("Snapshot", "snapshot only support rgb565");
            return retv;
        }

        String output = "";
        // If external storage is unavailable or the directory is null, `output` stays "" and the
        // empty check further down returns null.
        if (EngineUtils.isExternalStorageAvailable(context)) {
            if (context.getExternalFilesDir("snapshot") != null) {
                File documentDir = context.getExternalFilesDir("snapshot");
                String absolutePath = null;
                if (documentDir != null) {
                    absolutePath = documentDir.getAbsolutePath();
                }

                if (!TextUtils.isEmpty(absolutePath)) {
                    StringBuilder longPath = new StringBuilder();
                    longPath.append(absolutePath);
                    longPath.append("/");
                    longPath.append("snapshot_");
                    // The name takes the form snapshot_<yyyy_MM_dd_HH_mm_ss>_<n>.jpeg, using the
                    // device's default locale for the digits.
                    String dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
                    longPath.append(dateFormat);
                    longPath.append("_");
                    longPath.append(SnapshotSaver.sequence.getAndIncrement());
                    longPath.append(".");
                    longPath.append("jpeg");
                    output = longPath.toString();

                    File outputFile = new File(output);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }

                    output = outputFile.getAbsolutePath();
                } else {
                    output = null;
                }
            }
        }

        // This single check catches both the "" from missing storage and the null from an empty
        // directory path.
        if (TextUtils.isEmpty(((CharSequence) output))) {
            OrcTrace.error("Snapshot", "snapshot path is null");
            return retv;
        }

        // copyPixelsFromBuffer needs at least width*height*2 bytes for RGB_565, for example 614400
        // bytes for a 640x480 frame; this step sits outside the try, so a short buffer throws to
        // the caller.
        Bitmap r = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.RGB_565);
        ByteBuffer pixels = ByteBuffer.wrap(frame.data);
        ((Buffer) pixels).rewind();
        r.copyPixelsFromBuffer(pixels);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole JPEG is built in memory first, so a failing file write never leaves a
        // half-compressed image in progress.
        r.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        BufferedOutputStream os = null;
        try {

            os = new BufferedOutputStream(new FileOutputStream(output));
            os.write(baos.toByteArray());
            os.flush();
            os.close();
            // Setting the stream to null after a successful close keeps the finally block from
            // closing it a second time.
            os = null;
            retv = output;

        } catch (Exception e) {
            // 写入失败时返回null
            OrcTrace.error("Snapshot", "snapshot write failed: " + e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            try {
                baos.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }

            // The bitmap is recycled in finally so its pixel memory is freed whether or not the
            // write succeeded.
            r.recycle();
        }
        return retv;
    }
}
