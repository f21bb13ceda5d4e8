/*
 * Tells whether text, after trimming, is a single http or https address.
 */
package com.zalnolix.im.session.util;

import java.util.regex.Pattern;

/**
 * 判断输入的文字是否是一个完整的网址
 */
public class CheckUrl {

    /**
     * The host needs at least two dot-separated labels; a port and a path without whitespace are
     * optional.
     */
    private static final Pattern URL = Pattern.compile("^https?://[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?$",
            Pattern.CASE_INSENSITIVE);

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }
}
