/*
 * A ScrollView that zooms a header image when the user drags down while scrolled to the top, and
 * animates it back on release. The image and the separator come from setters; without an image,
 * touches go straight to ScrollView.
 */
package com.zalnolix.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 个人资料页: 在顶部下拉时放大背景图, 松手后还原; 滚动离开顶部时显示 line_up 分隔线
 */
public class PersonalScrollView extends ScrollView {

    private static final float MAX_SCALE = 1.5f;

    private ImageView imageView;
    private View lineUp;
    /**
     * -1 means no drag start is known, so the next MOVE uses its own position as the start.
     */
    private float downY = -1;

    public PersonalScrollView(Context context) {
        super(context);
    }

    public PersonalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setLine_up(View lineUp) {
        this.lineUp = lineUp;
        // Sets the initial visibility, since onScrollChanged only fires on a later scroll.
        lineUp.setVisibility(getScrollY() > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0) {
                        downY = ev.getY();
                    }
                    float distance = ev.getY() - downY;
                    if (getScrollY() == 0 && distance > 0 && imageView.getHeight() > 0) {
                        // The scale grows by half the drag relative to the image height, capped at
                        // 1.5. For an image 400 px high, a 200 px drag gives 1 + 200 / 2 / 400 =
                        // 1.25, and a 400 px drag reaches the cap.
                        float scale = Math.min(MAX_SCALE, 1 + distance / 2 / imageView.getHeight());
                        imageView.setScaleX(scale);
                        imageView.setScaleY(scale);
                        // Consuming the move keeps the ScrollView from scrolling while the image
                        // zooms.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    // On release or cancel, the image returns to normal size over 200 ms from
                    // whatever scale it reached.
                    imageView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (lineUp != null) {
            lineUp.setVisibility(t > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
