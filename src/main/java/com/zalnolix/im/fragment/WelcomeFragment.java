/*
 * Welcome screen fragment that inflates its layout and lets the host show or hide two navigation
 * buttons through hindButton, fading a button in when it turns visible after being gone.
 */
package com.zalnolix.im.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.IChangeFragment;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "WelcomeFragment";
	private Button secondButton;
	private Button firstButton;
	private static boolean firstShow = true;
	private boolean buttonsVisible = false;

	public void setIChangeFragment(IChangeFragment changeWelcomeFragment) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_welcome, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 不保存Fragment状态
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Clears the bundle instead of calling super, so whatever it holds at this point is
		// dropped.
		outState.clear();
	}

	/**
	 * 显示或隐藏两个跳转键
	 */
	public void hindButton(boolean flag) {

		// Nothing happens until the view exists; each button is handled on its own, so a null one
		// is only logged and the other still updates.
		if (getView() != null) {
			if (firstButton != null) {
				// The fade runs only on a change from GONE to visible: calling with true twice
				// animates once, and an INVISIBLE button becomes visible with no fade.
				boolean hasHindButton = firstButton.getVisibility() == View.GONE;
				firstButton.setVisibility(flag ? View.VISIBLE : View.GONE);
				// 显示的时候渐变
				if (flag && hasHindButton) {
					PropertyValuesHolder ph = PropertyValuesHolder.ofFloat(
							"alpha", 0.0f, 1.0f);
					// Alpha goes from 0 to 1 over 1000 ms.
					ObjectAnimator.ofPropertyValuesHolder(firstButton, ph)
							.setDuration(1000).start();
				}
			} else {
				LogUtils.d("33333333333");
			}

			if (secondButton != null) {
				boolean hasHindButton = secondButton.getVisibility() == View.GONE;
				secondButton.setVisibility(flag ? View.VISIBLE : View.GONE);
				// 显示的时候渐变
				if (flag && hasHindButton) {
					PropertyValuesHolder ph = PropertyValuesHolder.ofFloat(
							"alpha", 0.0f, 1.0f);
					ObjectAnimator.ofPropertyValuesHolder(secondButton, ph)
							.setDuration(1000).start();
				}
			} else {
				LogUtils.d("33333333333");
			}
		}

	}

	@Override
	public void onClick(View v) {

	}

}
