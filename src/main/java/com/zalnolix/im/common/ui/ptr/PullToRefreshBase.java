/*
 * Places a scrollable child view between a header hint and a footer hint in a vertical layout, and
 * turns a vertical drag past the content's edge into a refresh request. onInterceptTouchEvent
 * decides when to take over the gesture, using the subclass checks isReadyForPullDown and
 * isReadyForPullUp. onTouchEvent then updates the hint while dragging and, on release, either
 * calls the listener or hides the hint again. While a refresh is running, both touch methods
 * return false until the caller calls onRefreshComplete.
 */
package com.zalnolix.im.common.ui.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉/上拉刷新容器：在内容视图到顶时下拉、到底时上拉，超过距离松手即回调监听，
 * 刷新结束后调用onRefreshComplete收起提示
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The drag distance is divided by this value, so the finger must travel twice the refresh
     * distance.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    /**
     * 60 dp converted to pixels: 180 px at density 3, which with the friction factor means a 360
     * px finger movement.
     */
    private final int refreshDistance;
    private OnRefreshListener2<T> listener;
    private float lastMotionY;
    private float initialMotionY;
    /**
     * These flags are shared between the two touch methods. They record whether the current
     * gesture is a pull, its direction, and whether a refresh is running.
     */
    private boolean beingDragged;
    private boolean pullingDown;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = createHintView(context);
        footerView = createHintView(context);
        // Subclasses build the content view here, during the base constructor, so their own field
        // initialisers have not yet run at that point.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the content all the space left over by the header and
        // footer.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both start points are reset on each new touch. initialMotionY measures the pull
                // length, and lastMotionY is used for the slop test.
                lastMotionY = initialMotionY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastMotionY;
                // Movement within the touch slop is ignored. A larger move toward an edge the
                // content can't scroll past starts a pull. Otherwise only the reference point
                // moves on.
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && isReadyForPullDown()) {
                        beingDragged = true;
                        pullingDown = true;
                    } else if (dy < 0 && isReadyForPullUp()) {
                        beingDragged = true;
                        pullingDown = false;
                    }
                    lastMotionY = event.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the child view.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                // Claims the down event only when the content is at an edge, so the later move and
                // up events come to this method.
                return isReadyForPullDown() || isReadyForPullUp();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    // For example, a 400 px drag gives a distance of 200, which passes the 180 px
                    // threshold at density 3.
                    float distance = Math.abs(event.getY() - initialMotionY) / FRICTION;
                    TextView hint = pullingDown ? headerView : footerView;
                    hint.setVisibility(VISIBLE);
                    hint.setText(distance >= refreshDistance ? "松开刷新" : (pullingDown ? "下拉刷新" : "上拉加载"));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    float distance = Math.abs(event.getY() - initialMotionY) / FRICTION;
                    // If the pull went far enough and a listener is set, the view enters the
                    // refreshing state and keeps the hint shown until onRefreshComplete. Otherwise
                    // the hint is hidden at once.
                    if (distance >= refreshDistance && listener != null) {
                        refreshing = true;
                        (pullingDown ? headerView : footerView).setText("正在刷新...");
                        if (pullingDown) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private static TextView createHintView(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }
}
