/*
 * Holds the two sugar-bowl pages, details and renewal, in a ViewPager. Both fragments get this
 * activity as their IChangePage, so either page can call change to switch the pager to the other
 * page.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.fragment.MySugarDetailInfoFragment;
import com.zalnolix.im.fragment.RenewSugarBowlFragment;
import com.zalnolix.im.iview.IChangePage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的糖罐：详情页面和续费页面
 */
public class SugarFragmentActivity extends BaseActivity implements IChangePage{

	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sugar_fragments_layout);
		setTitle("我的糖罐");
		setHintText("我的");

		viewPager = (ViewPager) findViewById(R.id.sugar_viewpage);
		FragmentManager manager = getSupportFragmentManager();

		MySugarDetailInfoFragment fragment1 = new MySugarDetailInfoFragment();
		// Passing the activity here lets the details page request a switch to the renewal page
		// through change.
		fragment1.setiChangePage(this);
		RenewSugarBowlFragment fragment2 = new RenewSugarBowlFragment();
		fragment2.setChangePage(this);
		
		fragments.add(fragment1);
		fragments.add(fragment2);

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(manager) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}

	/**
	 * 切换界面
	 * 
	 * @param position
	 */
	@Override
	public void change(int position) {
		if (viewPager != null && fragments != null && fragments.size() == 2) {
			if (position == 0) {
				viewPager.setCurrentItem(0);
			}else {
				viewPager.setCurrentItem(1);
			}
		}
	}

}
