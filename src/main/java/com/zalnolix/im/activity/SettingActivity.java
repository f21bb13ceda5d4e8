/*
 * Shows CustomSettingsFragment under the settings title and passes results for request code 16
 * back into that fragment.
 */
package com.zalnolix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.fragment.CustomSettingsFragment;

public class SettingActivity extends BaseActivity{
    private CustomSettingsFragment customSettingsFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        setTitle(R.string.settings);
        setHintText("我的");
        customSettingsFragment = new CustomSettingsFragment();
        fragmentManager.beginTransaction().add(R.id.content_framelayout, customSettingsFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 16 is forwarded to the fragment, with the data intent logged. Results for
        // other request codes are not handled here.
        if (requestCode == 16) {
            customSettingsFragment.onActivityResult(requestCode, resultCode, data);
            LogUtils.d(MainActivity.class.getSimpleName() + data);
        }
    }
}
