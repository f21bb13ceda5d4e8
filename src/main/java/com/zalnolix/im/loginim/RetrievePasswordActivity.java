/*
 * Runs a three-step password-recovery flow whose steps are fragments sharing one content
 * container. A fresh start adds the first step, and a recreated activity re-links the step
 * fragments the manager restored. Steps move the flow forward by calling back(...) through
 * FragmentBackInterface. Each forward move hides the current step, adds the next one and records
 * the change on the back stack. The top-left button and the system back key both pop the newest
 * step, re-requesting the first step's image verification when returning to it, and finish the
 * activity from the first step.
 */
package com.zalnolix.im.loginim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.commoninterface.FragmentBackInterface;

import java.util.List;

public class RetrievePasswordActivity extends FragmentActivity implements
		FragmentBackInterface {

	public static final int REQUST_REFRESH_IMAGE_VERIFY = 1000;
	/**
	 * Assigned in onCreate by either changeFragment or restoreFragments, so the back handlers
	 * normally see it set; back() also assigns it if it is still null.
	 */
	private FragmentManager fragmentManager;
	private TextView topLeftText, topRightText, topCenterText;
	/**
	 * Each step reference stays null until that step is created in changeFragment or back(), or
	 * found by restoreFragments.
	 */
	private FirstStepPasswordFragment firstStepPasswordFragment;
	private SecondStepPasswordFragment secondStepPasswordFragment;
	private ThirdStepPasswordFragment thirdStepPasswordFragment;

	private View titleview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_retrieve_password_activity);

		findView();
		// After recreation the fragment manager has already re-added the saved fragments, so
		// adding the first step again would stack a duplicate.
		if (savedInstanceState == null) {
			changeFragment("first");
		} else {
			restoreFragments();
		}
		setListener();
	}

	/**
	 * Fragment fields are not saved with the instance state, so they are looked up by type, and
	 * the callback is set again so restored steps can still advance the flow; getFragments() may
	 * return null when nothing was restored.
	 */
	private void restoreFragments() {
		fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments == null) {
			return;
		}
		for (Fragment fragment : fragments) {
			if (fragment instanceof FirstStepPasswordFragment) {
				firstStepPasswordFragment = (FirstStepPasswordFragment) fragment;
				firstStepPasswordFragment.setFragmentBackInterface(this);
			} else if (fragment instanceof SecondStepPasswordFragment) {
				secondStepPasswordFragment = (SecondStepPasswordFragment) fragment;
				secondStepPasswordFragment.setFragmentBackInterface(this);
			} else if (fragment instanceof ThirdStepPasswordFragment) {
				thirdStepPasswordFragment = (ThirdStepPasswordFragment) fragment;
				thirdStepPasswordFragment.setFragmentBackInterface(this);
			}
		}
	}

	private void setListener() {
		topLeftText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The newest step is checked first: if the third step is present, popping returns
				// to the second step; if only the second step is present, popping shows the hidden
				// first step again; otherwise the first step is showing and the activity closes.
				if (fragmentManager != null
						&& thirdStepPasswordFragment != null
						&& fragmentManager.getFragments().contains(
								thirdStepPasswordFragment)) {
					fragmentManager.popBackStack();
				} else if (fragmentManager != null
						&& secondStepPasswordFragment != null
						&& fragmentManager.getFragments().contains(
								secondStepPasswordFragment)) {
					fragmentManager.popBackStack();
					// The first step was hidden rather than recreated, so its image verification
					// is requested again when it reappears.
					firstStepPasswordFragment.reGetImageVify();
				} else {
					finish();
				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Same decision as the top-left button listener; both must change together.
		if (fragmentManager != null && thirdStepPasswordFragment != null
				&& fragmentManager.getFragments().contains(thirdStepPasswordFragment)) {
			fragmentManager.popBackStack();
		} else if (fragmentManager != null && secondStepPasswordFragment != null
				&& fragmentManager.getFragments().contains(secondStepPasswordFragment)) {
			fragmentManager.popBackStack();
			firstStepPasswordFragment.reGetImageVify(); // 刷新验证码
		} else {
			finish();
		}

	}

	private void findView() {
		topLeftText = (TextView) findViewById(R.id.top_left_textivew);
		topLeftText.setText(R.string.iconfont_back);
		topLeftText.setVisibility(View.VISIBLE);
		topRightText = (TextView) findViewById(R.id.top_right_textview);
		topCenterText = (TextView) findViewById(R.id.top_title_textview);
		topCenterText.setText("找回密码");
	}

	/**
	 * Only "first" is handled here; later steps are created in back() with data from the previous
	 * step.
	 */
	private void changeFragment(String step) {
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		switch (step) {
		case "first":
			firstStepPasswordFragment = new FirstStepPasswordFragment();
			firstStepPasswordFragment.setFragmentBackInterface(this);
			// The first step is added without a back-stack entry, so a pop never removes it and
			// leaving it ends the activity.
			fragmentManager.beginTransaction()
					.add(R.id.retrieve_password_content,
							firstStepPasswordFragment).commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Callback from the steps: "second" takes the mobile number in argu1, and "third" takes the
	 * mobile number in argu1 and the second step's result in argu2.
	 */
	@Override
	public void back(String type, String argu1, String argu2) {
		if (fragmentManager == null)
			fragmentManager = getSupportFragmentManager();
		switch (type) {
		case "second":
			secondStepPasswordFragment = new SecondStepPasswordFragment();
			Bundle bundle = new Bundle();
			bundle.putString("mobile", argu1);
			secondStepPasswordFragment.setArguments(bundle);
			secondStepPasswordFragment.setFragmentBackInterface(this);
			// Hiding instead of replacing keeps the earlier step and its input alive, and the
			// back-stack entry lets one popBackStack undo both the hide and the add.
			fragmentManager.beginTransaction().hide(firstStepPasswordFragment).add(R.id.retrieve_password_content, secondStepPasswordFragment).addToBackStack("first").commit();
			break;
		case "third":
			thirdStepPasswordFragment = new ThirdStepPasswordFragment();
			Bundle thirdbundle = new Bundle();
			thirdbundle.putString("mobile", argu1);
			thirdbundle.putString("data", argu2);
			thirdStepPasswordFragment.setArguments(thirdbundle);
			thirdStepPasswordFragment.setFragmentBackInterface(this);
			fragmentManager.beginTransaction().hide(secondStepPasswordFragment).add(R.id.retrieve_password_content, thirdStepPasswordFragment).addToBackStack("second").commit();
			break;

		default:
			break;
		}
		
	}

}
