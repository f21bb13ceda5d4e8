/*
 * Parses a pay result string made of key={value} fields joined by ';' into status, memo and
 * result. A null input leaves all three null.
 */
package com.zalnolix.im.entity;

/**
 * 支付宝支付结果, 原文形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={...} 中的内容; 值以 "};" 或整串最后一个 "}" 结束
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        // A key counts only at the very start or right after "};", so text inside another value is
        // not read as a field. Example: in "resultStatus={9000};memo={};result={ok}", memo ends at
        // the next "};" and is empty, while result ends at the last "}" and gives "ok".
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf("};" + prefix);
        if (start < 0) {
            return null;
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
