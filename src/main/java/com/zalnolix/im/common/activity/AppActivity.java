/*
 * Hosts a stack of AppFragments in one container. onCreate sets the layout and passes the intent
 * to handleIntent before getFirstFragment is asked. It then wires the title-bar back button and
 * shows the first fragment without animation. Later steps are added with a fade on top of the
 * current one, which is hidden, and each goes on the back stack under its class's simple name.
 * removeFragment pops one step, or finishes the activity when only the first step is left.
 */
package com.zalnolix.im.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnolix.im.fragment.AppFragment;

/**
 * 以Fragment栈组织页面的Activity：每一步是一个AppFragment，返回时逐层退出
 */
public abstract class AppActivity extends BaseActivity implements View.OnClickListener {

    protected abstract AppFragment getFirstFragment();

    protected abstract int getContentViewId();

    protected abstract int getFragmentContentId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        handleIntent(getIntent());
        getTopLayoutViewId();
        if (topLayoutBack != null) {
            topLayoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKeyboard(false);
                    clickBack();
                }
            });
        }
        // Skipped on restore because the FragmentManager rebuilds saved fragments and the back
        // stack itself; adding here too would stack a duplicate first step.
        if (savedInstanceState == null) {
            AppFragment fragment = getFirstFragment();
            if (fragment != null) {
                setFragmentNoAnim(fragment);
            }
        }
    }

    protected void handleIntent(Intent intent) {
    }

    /**
     * 添加一层fragment，当前显示的fragment隐藏后保留在栈中
     */
    public void addFragment(AppFragment fragment) {
        showFragment(fragment, true);
    }

    public void setFragmentNoAnim(AppFragment fragment) {
        showFragment(fragment, false);
    }

    private void showFragment(AppFragment fragment, boolean anim) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (anim) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        Fragment current = manager.findFragmentById(getFragmentContentId());
        if (current != null) {
            transaction.hide(current);
        }
        String tag = fragment.getClass().getSimpleName();
        transaction.add(getFragmentContentId(), fragment, tag);
        transaction.addToBackStack(tag);
        // Lets the commit go through after state is saved instead of throwing; such a change can
        // be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 退出当前fragment，只剩第一层时关闭页面
     */
    protected void removeFragment() {
        showKeyboard(false);
        // The test is more than one because the first fragment was also put on the back stack;
        // popping it would leave the container empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
