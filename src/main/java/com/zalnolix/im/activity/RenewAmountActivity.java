/*
 * Shows a RenewAmountFragment in the common fragment container, passing it the launching intent's
 * extras as arguments, and closes with a slide-down animation when the back key is pressed.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.fragment.RenewAmountFragment;

/**
 * 说明： 续费金额
 */
public class RenewAmountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_layout);
        RenewAmountFragment renewAmountFragment = new RenewAmountFragment();
        if (getIntent() != null) {
            renewAmountFragment.setArguments(getIntent().getExtras());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top,
                R.anim.slide_out_to_bottom, R.anim.slide_in_from_top);
        // The fragment is added without a tag and slides in from the bottom.
        transaction.add(R.id.content_framelayout, renewAmountFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with a slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The exit animation is set right after finish, as overridePendingTransition requires.
            overridePendingTransition(0, R.anim.abc_slide_out_bottom);
        }
        return super.onKeyDown(keyCode, event);
    }
}
