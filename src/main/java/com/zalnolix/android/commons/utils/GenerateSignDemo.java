/*
 * Builds a request signature as the lowercase hex MD5 of the parameters sorted by key, followed by
 * the time.
 */
package com.zalnolix.android.commons.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: 参数按 key 排序拼成 key=value&..., 末尾接 time, 取 MD5 小写十六进制
 */
public class GenerateSignDemo {

    public static String generateCommonSign(long time, HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            // Copying into a TreeMap orders entries by key, so the same parameters always sign the
            // same way; entries with a null value are skipped.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // Time always goes last with no trailing separator, e.g. {b=2, a=1} and time 5 give
        // "a=1&b=2&time=5".
        builder.append("time=").append(time);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and padding to two digits keeps each byte as exactly two hex
                // characters, 32 in all.
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // If the algorithm or the encoding is missing, the sign is an empty string rather than
            // an exception.
            return "";
        }
    }
}
