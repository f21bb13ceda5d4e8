/*
 * Turns a byte count into a short size string using 1024-based units.
 */
package com.zalnolix.im.common.media.picker.util;

import java.math.BigDecimal;

public class PickerUtil {

    public static String getFileSizeString(long fileLength) {
        String filesize;

        // Zero and negative lengths both print as 0B.
        if (fileLength <= 0) {
            filesize = "0B";
        } else if (fileLength < 1024) {
            filesize = fileLength + "B";
        } else if (fileLength >= 1024 && fileLength < 1024 * 1024) {
            // Kilobytes round half-up to a whole number, so 1536 bytes gives 1.5 and prints 2K.
            double value = fileLength * 1.0 / 1024;
            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            filesize = (int) bd.doubleValue() + "K";
        } else if (fileLength >= 1024 * 1024 && fileLength < 1024 * 1024 * 1024) {
            double value = fileLength * 1.0 / (1024 * 1024);
            BigDecimal bd = new BigDecimal(value);
            // Megabytes keep one decimal, so 1572864 bytes prints 1.5M.
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            filesize = bd.doubleValue() + "M";
        } else {
            // Everything from 1024^3 bytes up lands here with two decimals; doubleValue drops
            // trailing zeros, so exactly twice that prints 2.0GB.
            double value = fileLength * 1.0 / (1024 * 1024 * 1024);
            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            filesize = bd.doubleValue() + "GB";
        }
        return filesize;
    }
}
