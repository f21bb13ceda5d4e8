/*
 * Orders strings by the whole-string pinyin from PinYin.toPinYin, so Chinese text sorts by
 * pronunciation alongside other characters, and null sorts as empty.
 */
package com.zalnolix.im.contact.core.query;

/**
 * 按拼音比较文本
 */
public final class TextComparator {

    public static int compare(String lhs, String rhs) {
        return PinYin.toPinYin(lhs).compareTo(PinYin.toPinYin(rhs));
    }

    public static int compareIgnoreCase(String lhs, String rhs) {
        return PinYin.toPinYin(lhs).compareToIgnoreCase(PinYin.toPinYin(rhs));
    }
}
