/*
 * Turns single Chinese characters into lower-case pinyin without tones, taking only the first
 * reading that pinyin4j returns, and maps that pinyin to phone-keypad digits for T9 search.
 * Characters outside U+4E00..U+9FA5, or with no reading, give null. toPinYin applies the same
 * per-character rule to whole strings so names can be sorted by pronunciation.
 */
package com.zalnolix.im.contact.core.query;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字拼音（取第一个读音，小写无声调）及其T9数字串
 */
public final class PinYin {

    /**
     * Shared output format, set once in the static block below. WITH_V writes ü as 'v', so every
     * pinyin letter falls within a..z.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Keypad digit for each letter, indexed by c - 'a'. For example, the pinyin "zhang" maps z, h,
     * a, n, g to "94264".
     */
    private static final char[] T9 = {
            '2', '2', '2', '3', '3', '3', '4', '4', '4', '5', '5', '5', '6',
            '6', '6', '7', '7', '7', '7', '8', '8', '8', '9', '9', '9', '9'
    };

    /**
     * 有拼音的汉字返回其在汉字区的序号，否则-1
     */
    public static int getIndex(char ch) {
        return getPinYin(ch) != null ? ch - 0x4E00 : -1;
    }

    public static String getPinYin(char ch) {
        if (ch < 0x4E00 || ch > 0x9FA5) {
            return null;
        }
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
            return pinyins != null && pinyins.length > 0 ? pinyins[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    public static String getPinYinT9(char ch) {
        String pinyin = getPinYin(ch);
        if (pinyin == null) {
            return null;
        }
        char[] digits = new char[pinyin.length()];
        for (int i = 0; i < digits.length; i++) {
            char c = pinyin.charAt(i);
            // Only a..z are mapped; any other char is copied unchanged.
            digits[i] = ('a' <= c && c <= 'z') ? T9[c - 'a'] : c;
        }
        return new String(digits);
    }

    /**
     * 整串转拼音（非汉字原样保留），用于排序
     */
    public static String toPinYin(String text) {
        // Null becomes "", so the comparators never see null.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String pinyin = getPinYin(ch);
            // Characters without pinyin, such as Latin letters or digits, are appended as they
            // are.
            sb.append(pinyin != null ? pinyin : String.valueOf(ch));
        }
        return sb.toString();
    }
}
