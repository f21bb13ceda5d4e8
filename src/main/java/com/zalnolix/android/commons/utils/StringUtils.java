/*
 * Null-safe string checks, where text made only of whitespace counts as blank, plus
 * null-to-default substitution.
 */
package com.zalnolix.android.commons.utils;

public class StringUtils {

    /**
     * 非 null、非空且不全是空白字符
     */
    public static boolean isNotBlank(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when at least one argument is given and every one passes isNotBlank; a null or
     * empty array gives false.
     */
    public static boolean isNoneBlank(String... strs) {
        if (strs == null || strs.length == 0) {
            return false;
        }
        for (String str : strs) {
            if (!isNotBlank(str)) {
                return false;
            }
        }
        return true;
    }

    public static String defaultString(String str) {
        return defaultString(str, "");
    }

    public static String defaultString(String str, String defaultStr) {
        // Only null is replaced; an empty string is returned as is.
        return str == null ? defaultStr : str;
    }
}
