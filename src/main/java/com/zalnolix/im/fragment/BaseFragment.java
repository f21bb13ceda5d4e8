/*
 * Base class for app fragments that ties a shared title bar, a loading dialog and EventBus
 * registration to the fragment lifecycle. Subclasses pass their inflated root to
 * getTopLayoutViewId to bind the title bar. The dialog exists only after onActivityCreated, so the
 * show and dismiss helpers do nothing before then. onPause and onDestroy dismiss the dialog, and
 * onDestroy undoes the EventBus registration made in onActivityCreated.
 */
package com.zalnolix.im.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.fragment.TFragment;
import com.zalnolix.im.widget.LoadingProgress;

import org.simple.eventbus.EventBus;

public class BaseFragment extends TFragment {

	// 右侧按钮
	protected TextView topRightText;
	// 中间按钮
	protected TextView topCenterText;
	// 左边按钮
	protected TextView topLeftText;
	protected LoadingProgress loadingProgress;

	/**
	 * 查找 View 控件
	 *
	 * @param mainview
	 */
	protected void getTopLayoutViewId(View mainview) {
		topCenterText = (TextView) mainview.findViewById(R.id.top_title_textview);
		topLeftText = (TextView) mainview.findViewById(R.id.top_left_textivew);
		topRightText = (TextView) mainview.findViewById(R.id.top_right_textview);

		// A layout may leave out the left view. When it is present, it becomes a visible back
		// button that hides the keyboard and finishes the hosting activity.
		if (topLeftText != null) {
			topLeftText.setText(R.string.iconfont_back);
			topLeftText.setVisibility(View.VISIBLE);
			topLeftText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeyboard(false);
					if(getActivity() != null){
						getActivity().finish();
					}
				}
			});
		}
	}


	/**
	 * 跳转到fragment
	 * @param fragment
	 * @param data
	 * @param id
	 */
	protected void changeFragment(Fragment fragment, Bundle data, int id) {
		if (data != null) {
			fragment.setArguments(data);
		}
		// Replace removes the fragment currently in the container. The back-stack entry lets the
		// back key restore it.
		getFragmentManager().beginTransaction().addToBackStack(null).replace(id, fragment).commit();
	}


	/**
	 * 今带bundle 跳转到另一个fragment 支持返回
	 *
	 * @param fragment
	 * @param data
	 * @param id
	 */

	protected void changeFragmentReturn(Fragment fragment, Bundle data, int id) {
		if (data != null) {
			fragment.setArguments(data);
		}
		// Unlike changeFragment, this only hides the current fragment and adds the new one, so the
		// current fragment keeps its view and reappears on back.
		getFragmentManager().beginTransaction().addToBackStack(null).hide(this).add(id, fragment).commit();

	}


	/**
	 * 推荐使用次方法查找view
	 *
	 * @param resId
	 * @param <T>
	 * @return
	 */
	@Override
	protected <T extends View> T findView(int resId) {
		// Works only once the fragment's view exists, because getView() returns null before then.
		return (T) getView().findViewById(resId);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			loadingProgress = new LoadingProgress(getActivity());
			loadingProgress.setCancelable(true);
		}
		EventBus.getDefault().register(this);
	}


	/**
	 * 显示加载提示框
	 */
	protected void loadingProgressShow() {
		// Calls made before onActivityCreated, or once no activity is attached, do nothing.
		if (getActivity() != null && loadingProgress != null) {
			if (!loadingProgress.isShowing()) {
				loadingProgress.show();
			}
		}
	}

	/**
	 * 关闭加载提示框
	 */
	protected void loadingProgressDismiss() {
		if (getActivity() != null && loadingProgress != null) {
			if (loadingProgress.isShowing()) {
				loadingProgress.dismiss();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		loadingProgressDismiss();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		loadingProgressDismiss();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 显示或关闭软件盘
	 *
	 * @param isShow
	 */
	@Override
	protected void showKeyboard(boolean isShow) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			// With no focused view to target, the soft input is toggled instead.
			if (getActivity().getCurrentFocus() == null) {
				imm.toggleSoftInput(2, 0);
			} else {
				imm.showSoftInput(getActivity().getCurrentFocus(), 0);
			}
		} else {
			// Hiding needs the focused view's window token, so nothing happens when no view has
			// focus.
			if (getActivity().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}


}
