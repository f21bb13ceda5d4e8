package com.zalnolix.common.utils;

public class BooleanUtils {

    /**
     * "true" "yes" "on" "y" "t" (不区分大小写) 为 true, 其余(含 null)为 false
     */
    public static boolean toBoolean(String str) {
        if (str == null) {
            return false;
        }
        String value = str.trim().toLowerCase();
        return value.equals("true") || value.equals("yes") || value.equals("on")
                || value.equals("y") || value.equals("t");
    }
}
