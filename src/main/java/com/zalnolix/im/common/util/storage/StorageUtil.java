package com.zalnolix.im.common.util.storage;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径
 */
public class StorageUtil {

    /**
     * 系统相册目录，以"/"结尾
     */
    public static String getSystemImagePath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera = new File(dir, "Camera");
        camera.mkdirs();
        return camera.getAbsolutePath() + "/";
    }
}
