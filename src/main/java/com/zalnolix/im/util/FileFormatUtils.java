/*
 * Identifies an image type from the first four bytes of a file, using the GIF, JPEG, PNG and BMP
 * signatures. Any other header, or any read failure, gives FORMAT_UNKNOWN.
 */
package com.zalnolix.im.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件头判断图片格式
 */
public class FileFormatUtils {

    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_GIF = 1;
    public static final int FORMAT_JPG = 2;
    public static final int FORMAT_PNG = 3;
    public static final int FORMAT_BMP = 4;

    /**
     * 文件不存在或无法识别时返回 FORMAT_UNKNOWN
     */
    public static int getImageFormat(String path) {
        if (path == null) {
            return FORMAT_UNKNOWN;
        }
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than four bytes, or a read that returns fewer bytes, counts as
            // unknown.
            if (in.read(head) < 4) {
                return FORMAT_UNKNOWN;
            }
        } catch (IOException e) {
            return FORMAT_UNKNOWN;
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return FORMAT_GIF;
        } else if ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) {
            return FORMAT_JPG;
        } else if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return FORMAT_PNG;
        } else if (head[0] == 'B' && head[1] == 'M') {
            return FORMAT_BMP;
        }
        return FORMAT_UNKNOWN;
    }
}
