/*
 * Holds a lower-cased query string plus a T9 flag, and classifies the whole text once at
 * construction: digit, letter or pinyin is true only when every character falls into that class.
 */
package com.zalnolix.im.contact.core.query;

import android.annotation.SuppressLint;
import android.text.TextUtils;

/**
 * 查询条件（包含 文本、是否T9）
 */

@SuppressLint("DefaultLocale")
public final class TextQuery {
    public final String text;
    public final boolean t9;
    public boolean digit;
    public boolean letter;
    public boolean pinyin;

    public TextQuery(String text) {
        this(text, false);
    }

    public TextQuery(String text, boolean t9) {
        // Lower-casing here lets analyzeText and the searcher test only 'a'..'z'; null or empty
        // text is kept as it is.
        this.text = (!TextUtils.isEmpty(text) ? text.toLowerCase() : text);
        this.t9 = t9;
        analyzeText();
    }

    private void analyzeText() {
        if (!TextUtils.isEmpty(text)) {
            int digits = 0, letters = 0, pinyins = 0;
            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                if ('0' <= ch && ch <= '9') {
                    digits += 1;
                } else if ('a' <= ch && ch <= 'z') {
                    letters += 1;
                } else if (PinYin.getIndex(ch) != -1) {
                    pinyins += 1;
                }
            }
            // Each flag needs all characters to be in one class, so "a1" leaves all three false,
            // and for null or empty text they also stay false.
            digit = (digits == text.length());
            letter = (letters == text.length());
            pinyin = (pinyins == text.length());
        }
    }
}
