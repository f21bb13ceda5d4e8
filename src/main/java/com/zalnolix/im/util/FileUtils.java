/*
 * Picks a base path for saving files: the external storage root when mounted, otherwise a
 * per-package folder under the data directory.
 */
package com.zalnolix.im.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件处理工具类
 *
 */
public class FileUtils {

    public static String getSavePath(Context context) {
        // 判断SDCard是否存在
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        // Only the MEDIA_MOUNTED state counts; read-only and other states fall through to the data
        // directory.
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();//获取SD卡
        } else {
            if (context != null) {
                return Environment.getDataDirectory().getAbsolutePath() + File.separator
                        + "data" + File.separator + context.getPackageName();
            } else {//如果没有设置context.则使用默认地址
                // A null context swaps the package name for the fixed "com.zalnolix", giving
                // /data/data/com.zalnolix when the data directory is /data.
                return Environment.getDataDirectory().getAbsolutePath() + File.separator
                        + "data" + File.separator + "com.zalnolix";
            }
        }
    }


}
