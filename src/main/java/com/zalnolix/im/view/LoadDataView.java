/*
 * Wraps a content view in a FrameLayout together with a progress bar and a hint text, and shows
 * one of them for each loading state passed to changeStatusView. It starts in START, the loading
 * state. Clicks on the hint go to the retry listener set with setErrorListner.
 */
package com.zalnolix.im.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnolix.im.entity.ViewStatus;

/**
 * 包住内容视图, 按加载状态显示 加载中 / 内容 / 失败(点击重试) / 空数据
 */
public class LoadDataView extends FrameLayout {

    private final View contentView;
    private final ProgressBar loadingView;
    private final TextView hintView;
    private OnClickListener errorListener;

    public LoadDataView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        // The hint is added last and fills the frame, so it lies on top and catches taps anywhere.
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after construction or left
                // null.
                if (errorListener != null) {
                    errorListener.onClick(v);
                }
            }
        });
        changeStatusView(ViewStatus.START);
    }

    public void setErrorListner(OnClickListener listener) {
        this.errorListener = listener;
    }

    public void changeStatusView(ViewStatus status) {
        contentView.setVisibility(status == ViewStatus.SUCCESS ? VISIBLE : GONE);
        loadingView.setVisibility(status == ViewStatus.START ? VISIBLE : GONE);
        // Any status other than SUCCESS and START shows the hint. A status without its own text
        // keeps the previous text.
        hintView.setVisibility(status == ViewStatus.SUCCESS || status == ViewStatus.START ? GONE : VISIBLE);
        if (status == ViewStatus.FAILURE) {
            hintView.setText("获取数据失败, 点击重试");
        } else if (status == ViewStatus.NOTNETWORK) {
            hintView.setText("无网络访问, 点击重试");
        } else if (status == ViewStatus.EMPTY) {
            hintView.setText("暂无数据");
        }
    }
}
