/*
 * An ExpandableListView with a centred pull-to-refresh text header and a load-more text footer,
 * each of which can be hidden. init runs from every constructor, so both are added before any
 * adapter is set. The setters only change visibility.
 */
package com.zalnolix.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 可分组列表, 下拉刷新和加载更多的提示可分别关闭
 */
public class XExpandableListView extends ExpandableListView {

    private TextView headerView;
    private TextView footerView;

    public XExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("下拉刷新");
        // Null data and false mark the header as not selectable, so it cannot be picked like a
        // row.
        addHeaderView(wrap(context, headerView), null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText("查看更多");
        addFooterView(wrap(context, footerView), null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        headerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 头尾放在容器里, 隐藏时不占位置
     */
    private static View wrap(Context context, View view) {
        FrameLayout holder = new FrameLayout(context);
        holder.addView(view);
        return holder;
    }
}
