/*
 * Draws the letters A to Z plus # stacked in equal-height rows down the view, and maps touches to
 * the row under the finger. Press and move report the letter at the touch height through onHit.
 * Lift or cancel report onCancel. Without a listener the view ignores touches entirely.
 */
package com.zalnolix.im.common.ui.liv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条，按住或滑过字母时回调
 */
public class LetterIndexView extends View {

    public interface OnTouchingLetterChangedListener {
        void onHit(String letter);

        void onCancel();
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.GRAY;
    private OnTouchingLetterChangedListener listener;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12 scaled pixels, so it follows the user's font scale setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each of the 27 letters gets height/27 pixels, and its baseline sits half the spare space
        // above the row's bottom. For example, a 540 px tall view gives 20 px rows, and with 12 px
        // text the first baseline is 20 - (20 - 12) / 2 = 16.
        float itemHeight = (float) getHeight() / LETTERS.length;
        paint.setColor(normalColor);
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Converts the touch height to a row. For example, y = 275 in a 540 px view gives
                // 275 / 540 * 27 = 13.75, which is row 13, "N". The clamp keeps drags above or
                // below the view on A or #.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                listener.onHit(LETTERS[index]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onCancel();
                return true;
            default:
                return false;
        }
    }
}
