/*
 * Shows the about screen. It puts a fixed version string in the version label and titles the bar
 * with the app name. The settings string is set as the title bar's hint text.
 */
package com.zalnolix.im.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;

public class AboutActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        // Runs after setContentView, so the lookups find views inside about_layout.
        initViews();
        initTitle();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void initViews() {
        TextView textView = (TextView) findId(com.zalnolix.im.R.id.version_detail_git);
        TextView textView2 = (TextView) findId(com.zalnolix.im.R.id.version_detail_date);
        final TextView txt_version = (TextView) findId(com.zalnolix.im.R.id.version);
        findId(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
        // The version text is set only when the version view was found.
        if (txt_version != null) {
            txt_version.setText("版本:1.9.9.1914");
            txt_version.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
    
    /**
     * 刷新标题栏控件
     */
    private void initTitle() {
        // topCenterText is read only after getTopLayoutViewId has run, and only if it is non-null.
        getTopLayoutViewId();
        if (topCenterText != null) {
            topCenterText.setText("关于" + getString(R.string.app_name));
        }
        setHintText(getString(R.string.settings));
    }
}
