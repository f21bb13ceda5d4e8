/*
 * Shows a text message with emoji, highlighted group names and clickable links. bindContentView
 * sets the text through MoonUtil, enables link movement, then runs highlightTeamNames and
 * linkifyUrls, each reading the view's current text and writing it back. linkifyUrls swaps every
 * URLSpan for a UrlClickableSpan that sends email links to a mail app, web links to the in-app
 * WebActivity and phone links to a call.
 */
package com.zalnolix.im.session.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.entity.WebIntent;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.session.emoji.MoonUtil;

import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 文本消息ViewHolder
 */

public class MsgViewHolderText extends MsgViewHolderBase {

    private TextView bodyTextView;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }


    /**
     * Also reachable through the event bus with this tag on the main thread; link clicks call it
     * directly.
     */
    @Subscriber(tag = "com.zalnolix.activity.web", mode = ThreadMode.MAIN)
    private void runWebActivity(String url) {
        WebIntent webIntent = new WebIntent(url);
        WebActivity.startActivity(context, webIntent);
    }

    /**
     * Dispatches on the URL prefix; a URL matching none of the three prefixes does nothing.
     */
    private class UrlClickableSpan extends ClickableSpan {
        private URLSpan urlSpan;

        public UrlClickableSpan(URLSpan urlSpan) {
            this.urlSpan = urlSpan;
        }

        @Override
        public void onClick(View widget) {
            LogUtils.d("获取到的URL地址" + urlSpan.getURL());
            String url = urlSpan.getURL();
            // Mail is checked first and opened with preset subject and body placeholders; failures
            // such as no handling app are only printed.
            if (url.startsWith("mailto")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
                    intent.putExtra(Intent.EXTRA_TEXT, "请输入内容");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("http")) {
                runWebActivity(urlSpan.getURL());
            } else if (url.startsWith(TEL)) {
                try {
                    // ACTION_CALL dials at once; if the call permission is missing or no app can
                    // handle it, the exception is caught and printed.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private static final String TEL = "tel";

    @Override
    protected void bindContentView() {
        resolveBodyView();
        bodyTextView.setTextColor(isReceivedMessage() ? Color.BLACK : Color.BLACK);
        // This call sets the body text with face images; everything after works on the spans it
        // produces.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), bodyTextView, getDisplayText(), ImageSpan.ALIGN_BOTTOM);
        // LinkMovementMethod is what lets ClickableSpans in the text receive taps.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyTextView.setOnLongClickListener(longClickListener);
        highlightTeamNames();
        linkifyUrls();
    }

    private void linkifyUrls() {
        CharSequence text = bodyTextView.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            // Only URLSpans already present in the text are replaced; plain text is never scanned
            // for URLs here.
            URLSpan[] urlSpans = spannable.getSpans(0, text.length(), URLSpan.class);
            if (urlSpans == null || urlSpans.length == 0) {
                return;
            }
            // The original URLSpans are copied into the builder too and removed there. The new spans
            // cover the same ranges.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            for (int i = 0; i < urlSpans.length; i++) {
                UrlClickableSpan span = new UrlClickableSpan(urlSpans[i]);
                int start = spannable.getSpanStart(urlSpans[i]);
                int end = spannable.getSpanEnd(urlSpans[i]);
                spannableStringBuilder.removeSpan(urlSpans[i]);
                // Each new span covers the old span's range; EXCLUSIVE_INCLUSIVE means text
                // inserted at its end extends it.
                spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            bodyTextView.setTextKeepState(spannableStringBuilder);
        }
    }

    /**
     * Runs only for group sessions whose remote extension has a "names" string; it colours each
     * space-separated name in blue.
     */
    private void highlightTeamNames() {
        CharSequence text = bodyTextView.getText();
        if (message != null && message.getSessionType() == SessionTypeEnum.Team) {
            Map<String, Object> map = message.getRemoteExtension();
            if (map != null && map.containsKey("names")) {
                String names = (String) map.get("names");
                if (names != null) {
                    String content = message.getContent();
                    String[] nameArr = names.split(" ");
                    SpannableString spannableString = new SpannableString(text);
                    for (int i = 0; i < nameArr.length; i++) {
                        // Only the first occurrence in the message content counts, and that index
                        // is applied to the displayed text. For example, content "@Ann hi" with
                        // names "@Ann" colours characters 0–4; names that are not found or run
                        // past the text are skipped.
                        int start = content.indexOf(nameArr[i]);
                        int end = start + nameArr[i].length();
                        if (start < 0 || end > spannableString.length()) {
                            continue;
                        }
                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_4C9BFF)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        bodyTextView.setTextKeepState(spannableString);
                    }
                }
            }
        }
    }

    private void resolveBodyView() {
        TextView bodyView = (TextView) findViewById(R.id.nim_message_item_text_body);
        if (isReceivedMessage()) {
        }
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
    }
    /**
     * 消息内容展示
     */

    protected String getDisplayText() {
        return message.getContent();
    }

}
