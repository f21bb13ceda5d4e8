/*
 * Shows the income and expense details by putting a StatementSugarFragment into the content frame
 * of a plain container layout and setting the title bar text.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.fragment.StatementSugarFragment;

/**
 * 收支明细
 */
public class StatementSugarActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_layout);
		setTitle("收支明细");
		setHintText("我的糖罐");
		if(topRightText!=null){
			topRightText.setVisibility(View.VISIBLE);
		}
		FragmentManager manager = getSupportFragmentManager();

		StatementSugarFragment fragment = new StatementSugarFragment();

		// replace puts the fragment in place of anything already held in the frame, so at most one
		// detail fragment sits in the container.
		manager.beginTransaction().replace(R.id.content_framelayout, fragment).commit();
	}

}
