/*
 * Shows a three-page guide in a window without a title bar, paged through a ViewPager.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zalnolix.im.R;
import com.zalnolix.im.adapter.ViewPagerAdapter;
import com.zalnolix.im.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次安装或版本更新后显示，最后一页进入登录
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<>();
        views.add(inflater.inflate(R.layout.guide_page_item, null));
        views.add(inflater.inflate(R.layout.guide_page_item, null));
        // The first two pages share one layout; only the third uses the final-page layout.
        views.add(inflater.inflate(R.layout.guide_page_last, null));
        ViewPager viewPager = findId(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(views, this));
    }
}
