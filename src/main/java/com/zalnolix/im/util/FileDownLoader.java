/*
 * Downloads a file from a URL into the download folder of external storage. It blocks while
 * reading from the network, so it must run off the main thread. The return value only signals
 * success or failure. Start, progress and missing-storage notices arrive as handler messages while
 * the download runs.
 */
package com.zalnolix.im.util;

import android.os.Environment;
import android.os.Handler;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.common.util.file.AttachmentStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 sdcard/download. 返回 25 失败, 26 成功;
 * 通过 handler 发送 29 开始(arg2 总大小), 28 进度(arg1 已下载, arg2 总大小), 27 无存储卡
 */
public class FileDownLoader {

    public static final int DOWNLOAD_FAIL = 25;
    public static final int DOWNLOAD_SUCCESS = 26;
    public static final int NO_STORAGE = 27;
    public static final int DOWNLOAD_PROGRESS = 28;
    public static final int DOWNLOAD_START = 29;

    public static Integer downloadFile(Handler handler, String url) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            handler.sendEmptyMessage(NO_STORAGE);
            return DOWNLOAD_FAIL;
        }
        File dir = new File(Environment.getExternalStorageDirectory() + "/download");
        // If the folder cannot be created, opening the output stream throws and the download ends
        // on the fail path.
        dir.mkdirs();
        File file = new File(dir, "Uchat_1.9.9.1914.apk");
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            // getContentLength returns -1 when the server sends no length, and that -1 is passed
            // on as the total.
            int total = connection.getContentLength();
            handler.sendMessage(handler.obtainMessage(DOWNLOAD_START, 0, total));
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            int count = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                count += read;
                // One progress message is sent per buffer read, so progress arrives in steps of up
                // to 8192 bytes.
                handler.sendMessage(handler.obtainMessage(DOWNLOAD_PROGRESS, count, total));
            }
            out.close();
            in.close();
            return DOWNLOAD_SUCCESS;
        } catch (Exception e) {
            LogUtils.d("下载失败: " + e);
            // The partial file is deleted so a broken download is not left on storage.
            file.delete();
            return DOWNLOAD_FAIL;
        } finally {
            AttachmentStore.close(out);
            AttachmentStore.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
