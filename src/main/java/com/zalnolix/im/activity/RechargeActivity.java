/*
 * Hosts the recharge flow in one container: a RechargeFragment, with a PayMethodFragment for
 * choosing how to pay pushed over it. The fragments call back through the two interfaces this
 * activity implements. changeSelect pushes the pay method page onto the back stack, and
 * changeDetailFragment pops it and asks the recharge page to refresh. The chosen method is kept in
 * the static mPayType, and currentFragment tracks which page is on top so the back key can be
 * handled.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.entity.PayMethodProtocol;
import com.zalnolix.im.fragment.PayMethodFragment;
import com.zalnolix.im.fragment.RechargeFragment;

/**
 * 说明： 充值页面
 */
public class RechargeActivity extends BaseActivity implements PayMethodFragment.IChangeDetailFragment,RechargeFragment.ChangeSelectFragment {
private FragmentManager fragmentManager;//管理fragment
private FragmentTransaction fragmentTransaction;
private RechargeFragment rechargeFragment;
private PayMethodFragment payMethodFragment;
public static  float needPayAmount;
/**
 * Static, so the value is readable without an instance and outlives this activity; both
 * changeSelect and changeDetailFragment overwrite it.
 */
public static String mPayType;//此变量用于记录用户对于支付方式的选择
    public static PayMethodProtocol.RechargesEntity rechargesEntity;
   /**
    * Holds either rechargeFragment or payMethodFragment; onKeyDown compares it by reference.
    */
   private Fragment currentFragment;

   public static void startActivity(Activity context, PayMethodProtocol.RechargesEntity entity) {
        Intent intent=new Intent(context,RechargeActivity.class);
        Bundle bundle=new Bundle();
        // The entity travels in the extras, which checkDestroyed hands to the recharge fragment as
        // its arguments.
        bundle.putSerializable("rechargesentity",entity);
        intent.putExtras(bundle);
       context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_layout);
        checkDestroyed();
    }

    private void checkDestroyed() {
        fragmentManager= getSupportFragmentManager();
        // After a re-creation the fragment manager already holds the tagged fragments. Reusing
        // them and re-attaching this activity as their callback avoids adding a second recharge
        // page on top.
        Fragment restored = fragmentManager.findFragmentByTag("recharge");
        if (restored instanceof RechargeFragment) {
            rechargeFragment = (RechargeFragment) restored;
            rechargeFragment.setInterface(this);
            payMethodFragment = (PayMethodFragment) fragmentManager.findFragmentByTag("paymethod");
            if (payMethodFragment != null) {
                payMethodFragment.setiChangeDetailFragment(this);
            }
            // The pay method page counts as showing only while it exists and a back-stack entry is
            // present.
            currentFragment = payMethodFragment != null && fragmentManager.getBackStackEntryCount() > 0 ? payMethodFragment : rechargeFragment;
            return;
        }
        rechargeFragment = new RechargeFragment();
        if (getIntent()!=null){
            Bundle bundle=getIntent().getExtras();
            if (bundle!=null){
                rechargeFragment.setArguments(bundle);
            }
        }
        rechargeFragment.setInterface(this);
        fragmentManager= getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top,
                R.anim.slide_out_to_bottom, R.anim.slide_in_from_top);
        fragmentTransaction.add(R.id.content_framelayout, rechargeFragment, "recharge").commit();
        currentFragment=rechargeFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while the pay method page is showing returns to the recharge page with the
        // current method, instead of closing.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (currentFragment==payMethodFragment) {
            // Returns to the recharge page through changeDetailFragment, passing the pay method
            // fragment's current mPayMethod so that it becomes mPayType.
            changeDetailFragment(payMethodFragment.mPayMethod);//返回上一个充值页面
            return true;
        } else {
            // Otherwise the screen closes with a slide-down exit animation.
            finish();
            overridePendingTransition(0, R.anim.abc_slide_out_bottom);
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 切换到支付方式的选择界面
     * @param paytype  接受的充值方式
     */
    @Override
    public void changeSelect(String paytype) {
        //切换fragment
        LogUtils.d(paytype);
        mPayType=paytype;//记录用户对于支付方式的选择
        if (fragmentManager==null){
            fragmentManager=getSupportFragmentManager();
        }

        if (payMethodFragment==null){
            payMethodFragment=new PayMethodFragment();
        }
        payMethodFragment.setiChangeDetailFragment(this);//设置页面的跳转
        //fragment 切换动画
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left,
                R.anim.in_from_left, R.anim.out_from_right);

        // Hiding rather than removing keeps the recharge page's state. The back-stack entry lets
        // popBackStack undo both the hide and the add in one step.
        fragmentTransaction.hide(rechargeFragment).add(R.id.content_framelayout, payMethodFragment, "paymethod").addToBackStack(null).commit();
        currentFragment=payMethodFragment;
    }

    /**
     * 切换到充值页面
     */
    @Override
    public void changeDetailFragment(String method) {
        if (fragmentManager==null){
            fragmentManager=getSupportFragmentManager();
        }
        mPayType=method;
        //切换到上一个页面
        fragmentManager.popBackStack();
        //刷新页面
        if (rechargeFragment!=null){
            // Refreshes the recharge page after mPayType has been updated above.
            rechargeFragment.changeData();
        }
        currentFragment=rechargeFragment;
    }
}
