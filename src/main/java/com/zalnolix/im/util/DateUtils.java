/*
 * Compares two yyyy-MM-dd HH:mm:ss strings, parsed in the default time zone, and returns 1, -1 or
 * 0.
 */
package com.zalnolix.im.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 比较两个 yyyy-MM-dd HH:mm:ss 时间: date1 较晚返回 1, 较早返回 -1, 相同或无法解析返回 0
     */
    public static int comparaDate(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date d1 = format.parse(date1);
            Date d2 = format.parse(date2);
            return d1.compareTo(d2) > 0 ? 1 : (d1.compareTo(d2) < 0 ? -1 : 0);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
