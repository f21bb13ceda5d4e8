/*
 * Maps the month and day of a yyyy-MM-dd string to a zodiac sign name. Null, short or unparseable
 * input returns an empty string.
 */
package com.zalnolix.im.util;

/**
 * 由生日(yyyy-MM-dd)计算星座
 */
public class ConstellationUtil {

    /**
     * START_DAYS[m - 1] is the first day of month m that belongs to the next entry in NAMES.
     */
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private static final String[] NAMES = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};

    public static String calculateConstellation(String birthday) {
        if (birthday == null) {
            return "";
        }
        String[] parts = birthday.trim().split("-");
        if (parts.length < 3) {
            return "";
        }
        try {
            int month = Integer.parseInt(parts[1].trim());
            // Text after a space is dropped, so a time may follow the date.
            int day = Integer.parseInt(parts[2].trim().split(" ")[0]);
            if (month < 1 || month > 12) {
                return "";
            }
            // Example: month 3, day 25. Since 25 is not below START_DAYS[2] = 21, the result is
            // NAMES[3]. For December, month % 12 wraps to NAMES[0].
            return day < START_DAYS[month - 1] ? NAMES[month - 1] : NAMES[month % 12];
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
