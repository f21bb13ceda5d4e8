package com.zalnolix.im.common.util.string;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 计算字数：ASCII字符算1个，其它字符（如汉字）算2个
     */
    public static int counterChars(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            count += str.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    /**
     * 去掉所有空白字符
     */
    public static String removeBlanks(String content) {
        if (content == null) {
            return null;
        }
        return content.replaceAll("\\s", "");
    }

    /**
     * 0~1的进度转为百分比文字，如0.45 → 45%
     */
    public static String getPercentString(float percent) {
        return String.format(Locale.US, "%d%%", (int) (percent * 100));
    }
}
