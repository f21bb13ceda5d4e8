/*
 * Base for fragments hosted in an AppActivity. onCreateView inflates the subclass layout, creates
 * the loading dialog, then hands the view to initView. The title-bar fields stay null until a
 * subclass calls getTopLayoutViewId, and before that setTitle and setRightText do nothing. The
 * back area hides the keyboard and finishes the host activity unless topLeftBackLayoutClick is
 * overridden to return false.
 */
package com.zalnolix.im.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.AppActivity;
import com.zalnolix.im.common.fragment.TFragment;
import com.zalnolix.im.widget.LoadingProgress;

/**
 * AppActivity中逐层叠加的Fragment基类
 */
public abstract class AppFragment extends TFragment implements View.OnClickListener {

    /**
     * Set only when the fragment is attached to an AppActivity; it stays null otherwise.
     */
    protected AppActivity mActivity;
    protected View mView;
    protected LoadingProgress loadingProgress;

    protected TextView topCenterText;
    protected TextView topLeftText;
    protected TextView topHintText;
    protected TextView topRightText;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppActivity) {
            mActivity = (AppActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view.
        mView = inflater.inflate(getLayoutId(), container, false);
        // Created before initView so subclasses can show progress during setup.
        loadingProgress = new LoadingProgress(getActivity());
        initView(mView, savedInstanceState);
        return mView;
    }

    /**
     * 标题栏
     */
    protected void getTopLayoutViewId(View view) {
        // Looks up the standard title-bar ids in the given view. Any missing id leaves its field
        // null, and later calls skip that view.
        topCenterText = (TextView) view.findViewById(R.id.top_title_textview);
        topLeftText = (TextView) view.findViewById(R.id.top_left_textivew);
        topHintText = (TextView) view.findViewById(R.id.left_hint_textview);
        topRightText = (TextView) view.findViewById(R.id.top_right_textview);
        topLayoutBack = (LinearLayout) view.findViewById(R.id.top_layout_back);
        if (topLeftText != null) {
            topLeftText.setText(R.string.iconfont_back);
        }
        if (topLayoutBack != null) {
            topLayoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKeyboard(false);
                    // getActivity can be null once the fragment is detached, hence the check.
                    if (topLeftBackLayoutClick() && getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * 标题栏返回，返回true时关闭所在Activity
     */
    protected boolean topLeftBackLayoutClick() {
        return true;
    }

    protected void setTitle(String title) {
        if (topCenterText != null) {
            topCenterText.setText(title);
        }
    }

    protected void setRightText(String text, View.OnClickListener listener) {
        if (topRightText != null) {
            topRightText.setText(text);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setOnClickListener(listener);
        }
    }

    @Override
    public void progressShow() {
        // Both progress methods check isShowing, so repeated calls are harmless.
        if (loadingProgress != null && !loadingProgress.isShowing()) {
            loadingProgress.show();
        }
    }

    @Override
    public void progressDismiss() {
        if (loadingProgress != null && loadingProgress.isShowing()) {
            loadingProgress.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so the dialog does not outlive it.
        progressDismiss();
        super.onDestroyView();
    }
}
