/*
 * Matches a query against display text character by character, where a source character can match
 * directly, through its T9 key digit, or through the first letter of its pinyin, after which
 * further query letters may continue that pinyin. One searcher per thread is handed out by obtain,
 * which sets only the T9 mode. initialize must then set the source and start offset before eat is
 * fed query characters. indexOf, contains and startsWith drive eat from each start position (or
 * only position 0) and read the end position from index.
 */
package com.zalnolix.im.contact.core.query;

import android.text.TextUtils;

/**
 * 文本过滤算法，用于实现联系人列表中的标记搜索和T9搜索。
 */

public final class TextSearcher {

    // /////////////////////////////////////////////////////////////////////////
    // Fast Pool
    // /////////////////////////////////////////////////////////////////////////

    static final private ThreadLocal<TextSearcher>
            POOL = new ThreadLocal<TextSearcher>() {

        @Override
        protected TextSearcher initialValue() {
            return (createSearcher());
        }

        protected TextSearcher createSearcher() {
            return (new TextSearcher());
        }
    };

    /**
     * Returns the calling thread's shared instance, so every obtain on the same thread gets the
     * same state; initialize must run before each scan.
     */
    static public TextSearcher obtain(boolean t9) {
        TextSearcher text = POOL.get();
        text.t9 = t9;
        return (text);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Search
    // /////////////////////////////////////////////////////////////////////////

    private static final char[] T9_TABLE = {
            '2', '2', '2', '3', '3', '3', '4', '4', '4', '5',
            '5', '5', '6', '6', '6', '7', '7', '7', '7', '8',
            '8', '8', '9', '9', '9', '9'
    };

    private boolean t9;
    private String source;
    /**
     * Next position in source to match; after a full scan it is the exclusive end of the matched
     * span.
     */
    private int index;
    /**
     * False while the query is inside a pinyin spelling that no longer lines up with source, so
     * source matching is suspended until that spelling ends or fails.
     */
    private boolean matching;
    /**
     * Pinyin of the last character matched by its first letter, or null; pinyinOffset is the next
     * letter expected and pinyinRestore is the source position just after that character.
     */
    private String pinyinRemainder;
    private int pinyinRestore;
    private int pinyinOffset;

    public final void initialize(String text, int offset) {
        source = text;
        index = offset;
        matching = true;
        pinyinRemainder = null;
        pinyinRestore = -1;
        pinyinOffset = -1;
    }

    public final int index() {
        return (index);
    }

    /**
     * Returns true if ch continues either the current pinyin or the source at index. Both paths
     * are tested for each character, so one query letter can count as the next pinyin letter and
     * as the start of the next source character at once.
     */
    public final boolean eat(char ch) {
        boolean pinyinFlag = false;
        boolean finalFlag = false;

        if (pinyinRemainder != null) {
            pinyinFlag = (pinyinRemainder.charAt(pinyinOffset++) == ch);
            finalFlag = (pinyinOffset == pinyinRemainder.length());

            if (!pinyinFlag || finalFlag) {
                pinyinRemainder = null;
            }
        }

        boolean matchFlag = false;
        String matchPinYin = null;

        if (matching && index < source.length()) {
            char match = source.charAt(index);

            if (t9) {
                if ('a' <= match && match <= 'z') {
                    matchFlag = (T9_TABLE[match - 'a'] == ch);
                } else if ('A' <= match && match <= 'Z') {
                    matchFlag = (T9_TABLE[match - 'A'] == ch);
                } else {
                    matchFlag = (match == ch);
                }
            } else {
                if ('A' <= match && match <= 'Z') {
                    matchFlag = ('a' + (match - 'A') == ch);
                } else {
                    matchFlag = (match == ch);
                }
            }

            if (!matchFlag) {
                // Only the first pinyin letter can open a match here; later letters are checked
                // through pinyinRemainder on the next calls.
                matchPinYin = (t9 ? PinYin.getPinYinT9(match) : PinYin.getPinYin(match));

                if (matchPinYin != null) {
                    matchFlag = (matchPinYin.charAt(0) == ch);

                    if (!matchFlag) {
                        matchPinYin = null;
                    }
                }
            }
        }

        // Example for a character whose pinyin is "zhang", followed by one whose pinyin starts
        // with 's': 'z' matches, index becomes 1 and the remainder is stored at offset 1. 'h'
        // matches only the pinyin, so matching turns false and index stays 1. After 'g', finalFlag
        // is set, index becomes pinyinRestore (1) and matching resumes at the second character.
        if (pinyinFlag || matchFlag) {
            if (matchFlag) {
                index += 1;

                if (!pinyinFlag) {
                    pinyinRemainder = null;

                    // A one-letter pinyin is used up by its first letter, so no remainder is kept.
                    if (matchPinYin != null && matchPinYin.length() > 1) {
                        pinyinRemainder = matchPinYin;
                        pinyinOffset = 1;
                        pinyinRestore = index;
                    }
                }
            } else if (finalFlag) {
                // whole pinyin consumed: continue after the matched character
                index = pinyinRestore;
                matchFlag = true;
            }

            // A pinyin-only step clears matching, so later calls skip the source test until the
            // spelling finishes; if it then breaks, both paths fail and eat returns false.
            matching = matchFlag;
            return (true);
        }
        return (false);
    }

    /**
     * Tries each start position and returns {start, end} for the first one where every query
     * character is eaten, with end exclusive. For text "xab" and query "ab", where 'x' does not
     * match 'a', start 0 fails and start 1 gives {1, 3}. Empty input or no match returns null.
     */
    static public int[] indexOf(boolean t9, String text, String query) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(query)) {
            TextSearcher searcher = TextSearcher.obtain(t9);

            for (int i = 0; i < text.length(); ++i) {
                searcher.initialize(text, i);

                int j = 0;

                while (j < query.length() && searcher.eat(query.charAt(j))) {
                    j += 1;
                }
                if (j == query.length()) {
                    int begin = i;
                    int end = searcher.index();

                    return (new int[]{begin, end});
                }
            }
        }
        return (null);
    }

    /**
     * Same scan as indexOf, but it only reports whether any start position consumes the whole
     * query.
     */
    static public boolean contains(boolean t9, String text, String query) {
        boolean containsFlag = false;

        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(query)) {
            TextSearcher searcher = TextSearcher.obtain(t9);

            for (int i = 0; i < text.length(); ++i) {
                searcher.initialize(text, i);

                int j = 0;

                while (j < query.length() && searcher.eat(query.charAt(j))) {
                    j += 1;
                }
                if (j == query.length()) {
                    containsFlag = true;
                    break;
                }
            }
        }
        return (containsFlag);
    }

    /**
     * Anchors the match at position 0 and returns the source position reached after the last query
     * character, or -1 on failure or empty input; text "abc" with query "ab" returns 2.
     */
    static public int startsWith(boolean t9, String text, String query) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(query)) {
            TextSearcher searcher = TextSearcher.obtain(t9);

            searcher.initialize(text, 0);
            for (int i = 0; i < query.length(); ++i) {
                if (!searcher.eat(query.charAt(i))) {
                    return (-1);
                }
            }
            return (searcher.index());
        }
        return (-1);
    }
}
