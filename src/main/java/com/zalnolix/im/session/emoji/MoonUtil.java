/*
 * Converts emoji tags such as "[微笑]" in text into inline images. A regex finds bracketed runs,
 * each run is looked up in the parallel tag and image arrays, and a match is covered with an
 * ImageSpan 20 dp square. Text for display also gets link detection, while input text has only its
 * newly typed range scanned. Sticker names are mapped back into the same image array.
 */
package com.zalnolix.im.session.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zalnolix.im.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字 "[微笑]" 与表情图片之间的转换
 */
public class MoonUtil {

    /**
     * The two arrays are parallel: the tag at index i is drawn with the image at index i, so both
     * must keep the same order and length.
     */
    static final String[] EMOJI_TAGS = {"[微笑]", "[大笑]", "[流泪]", "[发怒]", "[惊讶]", "[爱心]", "[强]", "[再见]"};
    static final int[] EMOJI_RES = {R.drawable.nim_emoji_00, R.drawable.nim_emoji_01, R.drawable.nim_emoji_02,
            R.drawable.nim_emoji_03, R.drawable.nim_emoji_04, R.drawable.nim_emoji_05, R.drawable.nim_emoji_06,
            R.drawable.nim_emoji_07};

    /**
     * Matches '[', one or more non-bracket characters, then ']'; so "[[微笑]" yields only "[微笑]",
     * and "[]" matches nothing.
     */
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static final int EMOJI_SIZE_DP = 20;

    // 文本中的表情文字换成图片，并识别网址、邮箱和电话
    public static void identifyFaceExpression(Context context, TextView textView, String value, int align) {
        // Null becomes empty text. Links are added after the emoji spans, over web addresses,
        // email addresses and phone numbers.
        SpannableString spannable = new SpannableString(value == null ? "" : value);
        replace(context, spannable, 0, spannable.length(), align);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        textView.setText(spannable);
    }

    // 输入框中新输入的部分换成表情图片
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        // Skips empty edits and ranges that run past the text, e.g. start 5 with count 3 on a
        // 7-character text, which would make subSequence throw.
        if (count <= 0 || editable.length() < start + count) {
            return;
        }
        replace(context, editable, start, start + count, ImageSpan.ALIGN_BOTTOM);
    }

    private static void replace(Context context, Spannable text, int start, int end, int align) {
        // The matcher runs on the sub-range only, so match offsets are relative and are shifted by
        // start when the span is set. Unknown bracketed text such as "[abc]" gets no drawable and
        // stays as text.
        Matcher matcher = PATTERN.matcher(text.subSequence(start, end));
        while (matcher.find()) {
            Drawable drawable = getEmotDrawable(context, matcher.group());
            if (drawable != null) {
                text.setSpan(new ImageSpan(drawable, align), start + matcher.start(), start + matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    // 贴图名为 分类+序号(见 EmoticonPickerView)，与表情共用图片
    public static int getStickerRes(String chartlet) {
        try {
            // Every non-digit is removed and the rest is used as an index, e.g. "moon3" gives
            // image 3. A null name, a name with no digits, a number too large for an int or an
            // index past the array each throw a RuntimeException, which falls back to the default
            // image.
            return EMOJI_RES[Integer.parseInt(chartlet.replaceAll("\\D", ""))];
        } catch (RuntimeException e) {
            return R.drawable.nim_image_default;
        }
    }

    /**
     * Linear search over the tags. The bounds are set explicitly because ImageSpan draws the
     * drawable at its bounds. Returns null for an unknown tag.
     */
    static Drawable getEmotDrawable(Context context, String tag) {
        for (int i = 0; i < EMOJI_TAGS.length; i++) {
            if (EMOJI_TAGS[i].equals(tag)) {
                Drawable drawable = context.getResources().getDrawable(EMOJI_RES[i]);
                int size = (int) (EMOJI_SIZE_DP * context.getResources().getDisplayMetrics().density);
                drawable.setBounds(0, 0, size, size);
                return drawable;
            }
        }
        return null;
    }
}
