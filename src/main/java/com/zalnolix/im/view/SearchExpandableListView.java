/*
 * Provides an expandable list that loads more data from either end: a header and a footer inflated
 * from the same refresh layout act as loading indicators. An internal scroll listener fans events
 * out to listeners added through addOnScrollListener, and one of those calls triggerRefresh when
 * scrolling stops at the top or bottom edge while no refresh is running. Callers then load data
 * and call onRefreshComplete, which decides from the returned count whether each edge may refresh
 * again and keeps the old first row in place after rows are added above it. When start refreshes
 * are disabled, pulling down at the top only stretches the header's padding.
 */
package com.zalnolix.im.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.zalnolix.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索扩展列表
 */
public class SearchExpandableListView extends ExpandableListView {

    /**
     * Limits which edge may trigger a refresh: START allows only the top, END only the bottom,
     * BOTH either.
     */
    public enum Mode {
        START, END, BOTH
    }

    public enum State {
        REFRESHING, RESET
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private OnRefreshListener refreshListener;

    private ViewGroup headerView;
    private ViewGroup footerView;

    private List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

    /**
     * Pixel top of the first content row recorded when a refresh starts, used by onRefreshComplete
     * to restore the scroll offset.
     */
    private int savedTop;
    private State state = State.RESET;
    private Mode mode = Mode.START;
    /**
     * Edge of the refresh currently running or last run, which decides whether the header or the
     * footer indicator changes.
     */
    private Mode refreshMode = Mode.START;
    private boolean startEnabled = true;
    private boolean endEnabled = true;

    public SearchExpandableListView(Context context) {
        super(context);
        initView(context);
    }

    public SearchExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 设置模式
     *
     * @param mode
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * 设置刷新监听器
     *
     * @param refreshListener
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The single platform scroll-listener slot is taken by the fan-out listener installed in
        // initView, so other listeners must go through addOnScrollListener.
        throw new UnsupportedOperationException("Use addOnScrollListener instead!");
    }

    /**
     * 添加滚动监听器
     *
     * @param l
     */
    public void addOnScrollListener(OnScrollListener l) {
        scrollListeners.add(l);
    }

    /**
     * 删除滚动监听器
     *
     * @param l
     */
    public void removeOnScrollListener(OnScrollListener l) {
        scrollListeners.remove(l);
    }

    private void initView(Context context) {
        addHeaderFooter(context);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : scrollListeners) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener l : scrollListeners) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        attachEdgeListener();
        state = State.RESET;
    }

    private void addHeaderFooter(Context context) {
        headerView = (ViewGroup) View.inflate(context, R.layout.nim_listview_refresh, null);
        addHeaderView(headerView, null, false);
        footerView = (ViewGroup) View.inflate(context, R.layout.nim_listview_refresh, null);
        addFooterView(footerView, null, false);
    }

    private void attachEdgeListener() {
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking for RESET stops a second refresh from starting while one is already
                // running.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && state == State.RESET) {
                    // At the top when the first visible position still lies within the header rows
                    // and there is at least one row past them; at the bottom when the last visible
                    // position is the final row, footer included.
                    boolean top = getFirstVisiblePosition() < getHeaderViewsCount() && getCount() > getHeaderViewsCount();
                    boolean bottom = getLastVisiblePosition() >= getCount() - 1;
                    if (top) {
                        triggerRefresh(true);
                    } else if (bottom) {
                        triggerRefresh(false);
                    }
                }
            }
        });

    }

    /**
     * 触发刷新
     *
     * @param fromStart true：从头部，false：从尾部
     */
    private void triggerRefresh(boolean fromStart) {
        if (refreshListener != null) {
            // 记录第一个内容项的顶部位置
            View v = getChildAt(getHeaderViewsCount());
            if (v != null) {
                savedTop = v.getTop();
            }
            // Any call that does not qualify for a start refresh falls through to the end check,
            // which needs endEnabled and a mode other than START.
            if (fromStart && startEnabled && mode != Mode.END) {
                refreshListener.onRefreshFromStart();
                refreshMode = Mode.START;
                state = State.REFRESHING;
            } else if (endEnabled && mode != Mode.START) {
                refreshListener.onRefreshFromEnd();
                refreshMode = Mode.END;
                state = State.REFRESHING;
            }
            updateRefreshViews();
        }
    }

    private void updateRefreshViews() {
        switch (state) {
            case REFRESHING:
                getRefreshView().getChildAt(0).setVisibility(View.VISIBLE);
                break;
            case RESET:
                if (refreshMode == Mode.START) {
                    // A finished start refresh leaves the header INVISIBLE, keeping its space,
                    // while more can still load, and GONE once start refreshes are disabled; the
                    // footer is always hidden with GONE.
                    headerView.getChildAt(0).setVisibility(startEnabled ? View.INVISIBLE : View.GONE);
                } else {
                    footerView.getChildAt(0).setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private ViewGroup getRefreshView() {
        switch (refreshMode) {
            case END:
                return footerView;
            default:
                return headerView;
        }
    }

    /**
     * 开始刷新
     *
     * @param mode 刷新模式
     */
    public void onRefreshStart(Mode mode) {
        // Sets the state and edge without calling updateRefreshViews, so this call alone does not
        // show an indicator.
        state = State.REFRESHING;
        refreshMode = mode;
    }

    /**
     * 结束刷新
     *
     * @param count        刷新的数量
     * @param requestCount 请求的数量
     * @param offset       是否需要偏移位置
     */
    public void onRefreshComplete(int count, int requestCount, boolean offset) {
        state = State.RESET;
        updateEnabledState(count, requestCount);
        if (offset && refreshMode == Mode.START) {
            // Keeps the old first row where it was after count rows are inserted above it: with 20
            // new rows and one header, position 21 is placed at savedTop pixels, or at 0 once
            // start refreshes are disabled.
            setSelectionFromTop(count + getHeaderViewsCount(), startEnabled ? savedTop : 0);
        }
    }

    private void updateEnabledState(int count, int requestCount) {
        if (refreshMode == Mode.START) {
            // When the list holds only the rows just loaded (plus header and footer), more may
            // exist only if a full page came back: 20 requested and 20 received keeps it enabled,
            // 12 received disables it; on later loads any non-empty result keeps it enabled.
            if (getCount() == count + getHeaderViewsCount() + getFooterViewsCount()) {
                startEnabled = count == requestCount;
            } else {
                startEnabled = count > 0;
            }
        } else {
            endEnabled = count > 0;
        }
        updateRefreshViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouched;
        // Below API 11, an ArrayIndexOutOfBoundsException from touch handling is caught and the
        // event reported as unhandled.
        if (Build.VERSION.SDK_INT < 11) {
            try {
                isTouched = handleTouch(event);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                isTouched = false;
            }
        } else {
            isTouched = handleTouch(event);
        }
        return isTouched;
    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onPullDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onPullMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetPull();
                break;
            default:
                break;
        }
        // The pull tracking only watches the gesture; the list still gets every event for normal
        // scrolling.
        return super.onTouchEvent(event);
    }

    private boolean pulling = false;
    private int pullStartY = 0;

    private void onPullDown(MotionEvent event) {
        int firstPosition = getFirstVisiblePosition();
        // A pull starts only when start refreshes are disabled and the list is at the top, and
        // only once per gesture.
        if (!startEnabled && firstPosition <= getHeaderViewsCount() && !pulling) {
            pulling = true;
            pullStartY = (int) event.getY();
        }
    }

    private void onPullMove(MotionEvent event) {
        // Calling onPullDown here lets a pull begin partway through a move that did not start at
        // the top.
        onPullDown(event);
        if (pulling) {
            // Upward movement is clamped to zero and the rest halved, so a finger 150 px below the
            // start point gives 75 px of header padding.
            int padding = (int) (event.getY() - pullStartY);
            padding = Math.max(padding, 0);
            padding /= 2;
            headerView.setPadding(0, padding, 0, 0);
        }
    }

    private void resetPull() {
        if (pulling) {
            headerView.setPadding(0, 0, 0, 0);
        }
        pulling = false;
    }

}
