/*
 * Draws a two-state switch as a rounded track with a round knob, and registers itself as its own
 * click listener. A click flips the state, redraws the view and then tells the listener. setCheck
 * only changes the state and redraws, so code can set the initial state without triggering the
 * callback. isChoose returns the current state.
 */
package com.zalnolix.im.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮，点击切换状态并通知监听者；setCheck只改状态不通知
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }

    private boolean checked;
    private OnChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The toggle depends on this click listener. Replacing it with another setOnClickListener
        // call stops clicks from flipping the state.
        setOnClickListener(this);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setCheck(boolean check) {
        checked = check;
        invalidate();
    }

    public boolean isChoose() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 52 by 30 dp, which the parent's measure spec may override. At
        // density 2 the view asks for 104 by 60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        rect.set(0, 0, width, height);
        paint.setColor(checked ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xCC, 0xCC, 0xCC));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob sits at the right end when checked and at the left end when not. Its radius is
        // 2 px smaller than half the height, so a rim of the track shows around it.
        canvas.drawCircle(checked ? width - radius : radius, radius, radius - 2, paint);
    }
}
