/*
 * Hosts one fragment chosen by the integer type extra: 0 selects ForbidSpeakTimeSelectFragment and
 * 1 selects BestkeepIntroduceFragment. A missing extra, read as -1, closes the screen at once, and
 * any other value leaves the container empty. For type 0 the fragment's confirm callback returns
 * the chosen hours to the caller with RESULT_OK. Both a click on the top-left view and the back
 * key call transData on that fragment before anything else.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.fragment.BestkeepIntroduceFragment;
import com.zalnolix.im.fragment.ForbidSpeakTimeSelectFragment;

public class CommonFragmentActivity extends BaseActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private Fragment currentFragment;

    /**
     * The type travels inside a Bundle; putExtras merges it into the intent's extras, so onCreate
     * can read it back with getIntExtra.
     */
    public static void startActivityResult(Activity context, int type, int reqcode) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, reqcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_layout);
        if (getIntent() != null) {
            int  type= getIntent().getIntExtra("type", -1);
            if (type != -1) {
                initFragment(type);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_left_textivew:
                LogUtils.d("走了activity的onclick");
                if (currentFragment instanceof ForbidSpeakTimeSelectFragment) {
                    ((ForbidSpeakTimeSelectFragment) currentFragment).transData();
                }
                break;
        }
    }

    public void initFragment(int type) {
        // The manager is fetched lazily, so calling initFragment again reuses the same one.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        switch (type) {
            case 0://禁言时间选择
                initForbidSpeakFragment();
                break;
            case 1:
                initIntroduceFragment();
                break;
        }
        // An unknown type leaves currentFragment null, so no transaction is committed and the
        // container stays empty.
        if (currentFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_framelayout, currentFragment).commit();
        }
    }

    private void initForbidSpeakFragment() {
        currentFragment = new ForbidSpeakTimeSelectFragment();
        ((ForbidSpeakTimeSelectFragment) currentFragment).setiConfim(new ForbidSpeakTimeSelectFragment.IConfim() {
            @Override
            public void confirmSelectTime(int time) {
                // A time of 0 is ignored and the screen stays open; any other value, such as 24,
                // is returned as the hours extra with RESULT_OK.
                if (time != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("hours", time);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initIntroduceFragment() {
        currentFragment = new BestkeepIntroduceFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen; the time fragment's transData is called
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // transData runs before finish, so whatever it does with the selection happens while
            // the screen is still open.
            if (currentFragment instanceof ForbidSpeakTimeSelectFragment) {
                LogUtils.d("走了onkeydown");
                ((ForbidSpeakTimeSelectFragment) currentFragment).transData();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
