/*
 * A ListView with pull-to-refresh in the header and load-more in the footer. A pull of more than
 * 150 px from the top, then released, sets refreshing and calls onRefresh. Reaching the last row
 * at rest, or tapping the footer, sets loading and calls onLoadMore. Neither starts while the
 * other is running, and both flags stay set until stopAll.
 */
package com.zalnolix.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView. 一次刷新或加载结束后调用 stopAll
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The pull distance in raw pixels needed to trigger a refresh.
     */
    private static final int PULL_DISTANCE = 150;

    private IXListViewListener listener;
    private TextView headerView;
    private TextView footerView;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    /**
     * The screen Y of the last ACTION_DOWN, or -1 when no drag is in progress.
     */
    private float downY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, 20, 0, 20);
        headerView.setVisibility(GONE);
        addHeaderView(wrap(context, headerView), null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 20, 0, 20);
        footerView.setText("查看更多");
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(wrap(context, footerView), null, false);
        // The list listens to its own scrolling to detect when it reaches the end.
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Enabling does not show the header; it appears only while the user pulls.
        if (!enable) {
            headerView.setVisibility(GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 结束刷新和加载
     */
    public void stopAll() {
        refreshing = false;
        loading = false;
        headerView.setVisibility(GONE);
        footerView.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so that header visibility changes, which shift the list, do
                // not change the measured distance.
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0) {
                    boolean ready = ev.getRawY() - downY > PULL_DISTANCE;
                    headerView.setVisibility(ev.getRawY() > downY ? VISIBLE : GONE);
                    headerView.setText(ready ? "松开刷新" : "下拉刷新");
                }
                break;
            // Covers UP, CANCEL and every other action. A release past the threshold starts a
            // refresh: down at 300 and up at 480 gives 180 > 150. Otherwise the header is hidden
            // unless a refresh is running.
            default:
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    headerView.setVisibility(GONE);
                }
                // Reset so a later MOVE without a new DOWN cannot reuse this start.
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer row.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        // The flags allow one request at a time until stopAll clears them.
        if (pullLoadEnable && !loading && !refreshing) {
            loading = true;
            footerView.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    /**
     * 头尾放在容器里, 隐藏时不占位置
     */
    private static View wrap(Context context, View view) {
        FrameLayout holder = new FrameLayout(context);
        holder.addView(view);
        return holder;
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
