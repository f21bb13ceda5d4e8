/*
 * Mobile top-up screen: shows the phone number being topped up, the member level from cached
 * preferences, an optional top hint, and a pager of recharge pages with two tabs. onCreate binds
 * views, builds the pager and then fills the header. Tab clicks move the pager, and the pager's
 * page-change listener recolours the tabs through updateTabs. The record link opens
 * TeleRecordListActivity.
 */
package com.zalnolix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.im.DemoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.fragment.RechargeExpenseFragment;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机充值
 *
 */
public class TeleRechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView rechargeNumberText;
    private TextView memberLevelText;
    private TextView expenseTabText;
    private TextView flowTabText;
    private View expenseIndicator;
    private View flowIndicator;
    private ImageView memberLevelIcon;

    private ViewPager viewPager;
    private TextView topHintText;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void findViewId() {
        // The base binding runs first, and the title, hint and top-right button set here depend on
        // it.
        super.findViewId();
        setTitle("手机充值");
        setHintText("我的账户");
        if (topRightText != null) {
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setText(R.string.label_price_descr);
            // The top-right button opens the price description page in WebActivity.
            topRightText.setOnClickListener(this);
        }
        topHintText = (TextView) findId(R.id.tv_top_hint);
        memberLevelIcon = (ImageView) findId(R.id.iv_member_level);
        rechargeNumberText = (TextView) findId(R.id.tv_recharge_number);
        memberLevelText = (TextView) findId(R.id.tv_member_level);
        viewPager = (ViewPager) findId(R.id.viewpage);
        findId(R.id.tv_recharge_record).setOnClickListener(this);
        expenseTabText = (TextView) findId(R.id.tv_recharge_expense);
        flowTabText = (TextView) findId(R.id.tv_recharge_flow);
        expenseIndicator = findId(R.id.view_recharge_expense);
        flowIndicator = findId(R.id.view_recharge_flow);
        findId(R.id.layout_recharge_expense).setOnClickListener(this);
        findId(R.id.layout_recharge_flow).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_tele_activity);
        findViewId();

        markFragmentStateUnsaved();

        // Runs after findViewId, because it writes to the header views bound there.
        checkDestroyed();
    }

    private void checkDestroyed() {
        // 设置充值手机号码
        if (DemoCache.getTelephone() != null) {
            rechargeNumberText.setText(ToolUtils.getTeleNumber((DemoCache.getTelephone())));
        }

        // With is_vip false the level is ignored and the user is shown as a regular member. With
        // is_vip true a level of 3 shows "VIP 3级"; when the level is missing, the default -1 is
        // shown instead.
        int level = PreUtils.getInt("level", -1);
        boolean isGeneralMember = PreUtils.getBoolean("is_vip", false);
        if (!isGeneralMember) {
            memberLevelText.setText("普通会员");
            memberLevelIcon.setImageResource(R.drawable.member_img_gray);
        } else {
            memberLevelText.setText("VIP " + level + "级");
            memberLevelIcon.setImageResource(R.drawable.member_img);
        }

        // TimeUtil decides whether the top hint shows at all; setTopMsg can later make it visible
        // with new text.
        boolean flag = TimeUtil.isShowTopHintTeleRecharge();
        topHintText.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void markFragmentStateUnsaved() {
        // The page gets the argument type "1"; the value is read by RechargeExpenseFragment.
        Fragment fragment = new RechargeExpenseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        fragment.setArguments(bundle);

        FragmentManager manager = getSupportFragmentManager();
        fragments.add(fragment);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(manager) {

            @Override
            public Fragment getItem(int arg0) {
                return fragments.get(arg0);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Called directly because the page-change listener only fires on later page changes, not
        // for the initial item.
        updateTabs(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Replaces the hint text and shows it; a null msg leaves the hint unchanged.
     */
    public void setTopMsg(String msg) {
        if (msg != null) {
            topHintText.setText(msg);
            topHintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Position 0 highlights the expense tab and shows its indicator. Any other position highlights
     * the flow tab instead, in red, and hides the other tab's indicator.
     */
    private void updateTabs(int posotion) {
        if (posotion == 0) {
            expenseTabText.setTextColor(getResources().getColor(R.color.red_ff4876));
            expenseIndicator.setBackgroundResource(R.color.red_ff4876);
            expenseIndicator.setVisibility(View.VISIBLE);

            flowTabText.setTextColor(getResources().getColor(R.color.black_333333));
            flowIndicator.setBackgroundResource(R.color.line_color_dddddd);
            flowIndicator.setVisibility(View.GONE);
        } else {
            expenseTabText.setTextColor(getResources().getColor(R.color.black_333333));
            expenseIndicator.setBackgroundResource(R.color.line_color_dddddd);
            expenseIndicator.setVisibility(View.GONE);

            flowTabText.setTextColor(getResources().getColor(R.color.red_ff4876));
            flowIndicator.setBackgroundResource(R.color.red_ff4876);
            flowIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right_textview:
                WebActivity.startActivity(this, getString(R.string.label_price_descr), "http://app.im.example/web/mobile/share", false, true, "手机充值");
                break;
            // The tab clicks only move the pager; the tab colours follow through onPageSelected.
            case R.id.layout_recharge_expense: // 充值消费
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.layout_recharge_flow: // 用户流量
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tv_recharge_record: // 充值记录
                Intent intent = new Intent(this, TeleRecordListActivity.class);
                startActivity(intent);
                break;
        }
    }

}
