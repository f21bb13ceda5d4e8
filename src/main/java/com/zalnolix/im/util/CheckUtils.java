/*
 * Validates phone numbers, passwords and URLs by full regex matches. Null input returns false.
 */
package com.zalnolix.im.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckUtils {

    /**
     * Exactly 11 digits, and the first must be 1.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 6~18位, 不含汉字和空白
     */
    private static final Pattern PASSWORD = Pattern.compile("^[^\\s\\u4e00-\\u9fa5]{6,18}$");

    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkPass(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkUrl(String url) {
        // matches() requires the whole string to be a web URL, not just to contain one.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
