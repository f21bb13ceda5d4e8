/*
 * Hosts a bottom sheet for a phone top-up that swaps one container between a recharge detail
 * fragment and a pay method selection fragment. The detail fragment calls changeSelect to show the
 * selector, and the selector calls changeDetailFragment with the chosen pay type to go back;
 * onKeyDown also returns from the selector. The extras bundle built by startActivity is kept and
 * handed to the detail fragment each time it is shown, while currentFragment records which of the
 * two is on screen.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.entity.TelePayMethodProtocol;
import com.zalnolix.im.fragment.SelectPayMethodBottomFragment;
import com.zalnolix.im.fragment.TeleRechargeDetailbottomFragment;

/**
 * 活动描述: 手机话费充值底部页面，在充值明细与支付方式选择之间切换
 */
public class TeleRechargeDetailBottomActivity extends TActionActivity implements  TeleRechargeDetailbottomFragment.ChangeSelectFragment, SelectPayMethodBottomFragment.IChangeDetailFragment{

    /**
     * Both fragments are kept in fields and reused on every swap; the selector is only created on
     * its first use.
     */
    private TeleRechargeDetailbottomFragment  rechargeDetailbottomFragment;
    private SelectPayMethodBottomFragment selectPayMethodBottomFragment;

    /**需要支付的金额*/
    public float needPayAmount;

    /**
     * Intent extras, kept so changeDetailFragment can set them again as the detail fragment's
     * arguments.
     */
    private Bundle  bundle;
    private FragmentManager fragmentManager;
    /**
     * Compared by reference in onKeyDown to tell whether the selector is the one showing.
     */
    private  Fragment currentFragment;

    private TelePayMethodProtocol.RechargesEntity rechargesEntity;

    /**
     * The entity is stored under the key rechargesentity, and these extras later become the detail
     * fragment's arguments.
     */
    public static void startActivity(Activity context, TelePayMethodProtocol.RechargesEntity rechargesEntity) {
        Intent intent = new Intent(context, TeleRechargeDetailBottomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("rechargesentity", rechargesEntity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_layout);

        initFragmemt();
    }

    private void initFragmemt() {
        rechargeDetailbottomFragment = new TeleRechargeDetailbottomFragment();
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
            if (bundle != null)
                rechargeDetailbottomFragment.setArguments(bundle);
        }
        rechargeDetailbottomFragment.setInterface(this);
        fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager recreates whichever fragment was
        // showing, without its callback, so the callback is wired again on that instance.
        Fragment restored = fragmentManager.findFragmentById(R.id.content_framelayout);
        if (restored instanceof TeleRechargeDetailbottomFragment) {
            rechargeDetailbottomFragment = (TeleRechargeDetailbottomFragment) restored;
            rechargeDetailbottomFragment.setInterface(this);
        }
        if (restored instanceof SelectPayMethodBottomFragment) {
            selectPayMethodBottomFragment = (SelectPayMethodBottomFragment) restored;
            selectPayMethodBottomFragment.setiChangeDetailFragment(this);
        }
        // Returning here keeps a second detail fragment from being added on top of the restored
        // one.
        if (restored != null) {
            currentFragment = restored;
            return;
        }
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // On first show the detail page slides up from the bottom.
        beginTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, R.anim.slide_out_to_bottom, R.anim.slide_in_from_top);
        beginTransaction.add(R.id.content_framelayout, rechargeDetailbottomFragment).commit();
        currentFragment = rechargeDetailbottomFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the selector shows, a key press returns to the detail page with the selector's
        // current pay method and is consumed, so the activity stays open.
        if (currentFragment == selectPayMethodBottomFragment) {
            changeDetailFragment(selectPayMethodBottomFragment.mPayMethod);
            return true;
        }
        // From the detail page, the back key finishes the activity and slides it out towards the bottom.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.abc_slide_out_bottom);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void changeSelect() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // The amount goes into the arguments only when the selector is first created and only if
        // it is nonzero, so later changes to needPayAmount do not reach an existing selector.
        if (selectPayMethodBottomFragment == null) {
            selectPayMethodBottomFragment = new SelectPayMethodBottomFragment();
            selectPayMethodBottomFragment.setiChangeDetailFragment(this);
            if (needPayAmount != 0) {
                Bundle b = new Bundle();
                b.putFloat("need_pay", needPayAmount);
                selectPayMethodBottomFragment.setArguments(b);
            }

        }
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // The selector slides in from the right, a sideways move unlike the vertical entry of the
        // sheet.
        beginTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right);
        beginTransaction.replace(R.id.content_framelayout, selectPayMethodBottomFragment).commit();
        currentFragment = selectPayMethodBottomFragment;
    }

    @Override
    public void changeDetailFragment(int payType) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        if (rechargeDetailbottomFragment == null) {
            rechargeDetailbottomFragment = new TeleRechargeDetailbottomFragment();
        }
        // Arguments and payType are set before the replace commits, so the detail view built after
        // the transaction sees the chosen pay type.
        rechargeDetailbottomFragment.setArguments(bundle);
        rechargeDetailbottomFragment.payType = payType;
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_right);
        beginTransaction.replace(R.id.content_framelayout, rechargeDetailbottomFragment).commit();
        currentFragment = rechargeDetailbottomFragment;
    }
}
