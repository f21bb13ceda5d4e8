/*
 * Shows the user's wealth and subscribe account balances, first from values cached in preferences
 * and then from a server response that is requested again on every resume. onCreate binds the
 * views, fills them from the cache and shows a loading indicator only when the cache is
 * incomplete. onResume posts the account request, and its success callback parses the JSON into
 * MyAccountProtocol and passes it to updateView, which refreshes the text views and rewrites the
 * cache that setCacheData reads next time. Clicks open a threshold dialog, toggle the account
 * details, or start the phone recharge, withdraw and top-up screens.
 */
package com.zalnolix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.BaseRequestCallback;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.common.ui.dialog.ThresholdDialog;
import com.zalnolix.im.common.ui.popupmenu.NIMPopupMenu;
import com.zalnolix.im.common.ui.popupmenu.PopupMenuItem;
import com.zalnolix.im.entity.MyAccountProtocol;
import com.zalnolix.im.loginim.WebActivity;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PopWindowUtil;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAccountActivity extends TActionActivity implements View.OnClickListener {
    private TextView wealthAccount;//财富帐号
    private TextView subscribeAccount;//认购帐号
    private TextView tvUncashAccount;//不可提现的金额
    private LinearLayout payTeleLayout;//充话费
    private TextView tvThreshold;//财富账户门槛
    private TextView tvCanUseSubscribe;//认购账户可用
    private TextView tvCanUseWealth;//财富账户可用
    private ImageView ivQuestionThreshold;//门槛说明按钮
    private ImageView ivHideThresholdLayout;//隐藏门槛信息
    private LinearLayout llMoreLayout;//查看账单
    private ArrayList<PopupMenuItem> menuItemList;


    private LinearLayout llWealthLayout;//财富账户layout
    private LinearLayout llSubscribeLayout; //认购账户layout
    private Button btWithdrawDeposit;//提现
    private Button btPayAmount;//账户充值
    /**
     * Request code passed to AliPayAmountActivity.startActivityResult and matched again in
     * onActivityResult; the two must stay equal for the result to be recognised.
     */
    private final int REQESET_CODE = 120;//充值请求码
    private NIMPopupMenu popupMenu;
    private View firstLineLayout;
    private View lineLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_account_activity);
        findViewId();
        // setCacheData returns true when the cached values were found and shown, so the loading
        // indicator appears only when the cache is incomplete; the network request itself is sent
        // later from onResume.
        if (!setCacheData()){
            loadingProgressShow();
        }
        // hideWealthAccountLayout toggles, so calling it once here flips the detail sections away
        // from the visibility set in the layout file and sets the matching arrow icon.
        hideWealthAccountLayout();
    }

    @Override
    protected void findViewId() {
        // The base class binds the title-bar views first; each one is null-checked before it is
        // used below.
        super.findViewId();
        if (topLeftText != null){
            topLeftText.setVisibility(View.VISIBLE);
        }
        if(topCenterText != null){
            topCenterText.setText(R.string.label_my_account);
        }
        if (topRightText != null){
            // The right title button is hidden but still gets a listener, which routes to the
            // popup-menu case in onClick if it is ever made visible.
            topRightText.setVisibility(View.GONE);
            topRightText.setBackgroundResource(R.drawable.menu_background);
            topRightText.setOnClickListener(this);
        }
        firstLineLayout = findView(R.id.first_line_layout);
        lineLayout = findView(R.id.view_line_layout);
        tvThreshold = (TextView) findView(R.id.tv_threshold_account);
        btWithdrawDeposit = (Button) findViewById(R.id.bt_withdraw_deposit);
        btPayAmount = (Button) findViewById(R.id.bt_pay_amount);
        btWithdrawDeposit.setOnClickListener(this);
        btPayAmount.setOnClickListener(this);
        llMoreLayout = (LinearLayout) findViewById(R.id.ll_more_layout);
        llMoreLayout.setOnClickListener(this);
        wealthAccount = (TextView) findView(R.id.tv_wealth_acccount);
        subscribeAccount = (TextView) findView(R.id.tv_subscribe_account);
        payTeleLayout = (LinearLayout) findView(R.id.ll_pay_tele);
        payTeleLayout.setOnClickListener(this);
        ivHideThresholdLayout = (ImageView) findViewById(R.id.iv_show_threshold_account_info);
        ivHideThresholdLayout.setOnClickListener(this);
        ivQuestionThreshold = (ImageView) findView(R.id.iv_question_threshold);
        ivQuestionThreshold.setOnClickListener(this);
        tvCanUseSubscribe = (TextView) findView(R.id.tv_can_use_subscribe_account);
        tvCanUseWealth = (TextView) findView(R.id.tv_can_use_wealth_acccount);
        tvUncashAccount = (TextView) findView(R.id.tv_uncash_account);

        llWealthLayout = (LinearLayout) findView(R.id.ll_wealth_layout);
        llSubscribeLayout = (LinearLayout) findView(R.id.ll_subscribe_layout);

    }

    /**
     * 设置缓存数据并判断是否应该显示等待进度，有缓存就不显示等待进度
     * @return 有缓存数据返回true
     */
    private boolean setCacheData(){
        // Set to true when cached data is found; the caller shows the loading indicator only when
        // this stays false.
        boolean isShowLoading = false; //默认没有缓存数据
        String wealthCount = PreferenceUtils.getPrefString(this,"wealth_account",null);
        String subscribeCount = PreferenceUtils.getPrefString(this,"subscribe_account",null);
        String canUseSubscribeCount = PreferenceUtils.getPrefString(this,"can_use_subscribe_account",null);
        String canUseWealthCount = PreferenceUtils.getPrefString(this,"can_use_wealth_account",null);
        String uncashCount = PreferenceUtils.getPrefString(this,"uncash_account", null);
        String thresholdCount = PreferenceUtils.getPrefString(this,"threshold_account",null);

        // The three checked keys cover both account types, since updateView writes wealth and
        // threshold for type "001" and subscribe for type "002", so a cache filled from a response
        // holding both types passes; the other three values are formatted as stored.
        if (wealthCount != null  && subscribeCount != null && thresholdCount != null ){
            isShowLoading = true;
            // Cached values are the String.valueOf(double) forms saved by updateView, for example
            // "70.0", so they go through the string overload of the formatter rather than the
            // double one.
            wealthAccount.setText(ToolUtils.getCountstdWithString(wealthCount));
            subscribeAccount.setText(ToolUtils.getCountstdWithString(subscribeCount));
            tvThreshold.setText(ToolUtils.getCountstdWithString(thresholdCount));
            tvCanUseSubscribe.setText(ToolUtils.getCountstdWithString(canUseSubscribeCount));
            tvCanUseWealth.setText(ToolUtils.getCountstdWithString(canUseWealthCount));
            tvUncashAccount.setText(ToolUtils.getCountstdWithString(uncashCount));
        }
        return isShowLoading;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so balances refresh after the recharge, top-up or
        // withdraw screens close.
        getMyAccountInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_question_threshold:
                ThresholdDialog customSignDialog = new ThresholdDialog(this);
                customSignDialog.setMessage("fasdjfasdjf");
                // The dialog closes on a touch outside it.
                customSignDialog.setCanceledOnTouchOutside(true);
                customSignDialog.show();
                break;
            case R.id.iv_show_threshold_account_info:
                hideWealthAccountLayout();
                break;
            case R.id.ll_pay_tele:
                startActivity(new Intent(this,TeleRechargeActivity.class));
                break;

            case R.id.top_right_textview:
                PopWindowUtil.initPopuptWindow(this, v, "", SessionTypeEnum.P2P,
                        new NIMPopupMenu.MenuItemClickListener() {
                            @Override
                            public void onItemClick(PopupMenuItem item) {
                            }
                        });
                break;
            case R.id.bt_withdraw_deposit:
                // Withdrawal is handled by a web page opened in WebActivity, titled with the
                // withdraw label.
                WebActivity.startActivity(this,getString(R.string.label_with_drawdeposit),"https://m.shop.example/profile/withdraw?platform=app",false,false);
                break;
            case R.id.bt_pay_amount:
                // Started for a result with REQESET_CODE; the balance itself is refreshed by
                // onResume when this screen comes back.
                AliPayAmountActivity.startActivityResult(this,REQESET_CODE);
                break;
        }
    }

    /**
     * 隐藏获显示财富账户，认购账户layout
     */
    private void hideWealthAccountLayout(){
        // The wealth layout's visibility alone decides the direction; the subscribe layout and
        // both divider lines follow it, so they stay in step as long as nothing else changes their
        // visibility.
        if (llWealthLayout.getVisibility() == View.VISIBLE){
            ivHideThresholdLayout.setImageResource(R.drawable.pay_tele_arrow_down);
            llWealthLayout.setVisibility(View.GONE);
            llSubscribeLayout.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
            firstLineLayout.setVisibility(View.GONE);
        }else {
            ivHideThresholdLayout.setImageResource(R.drawable.arrow_up);
            llWealthLayout.setVisibility(View.VISIBLE);
            llSubscribeLayout.setVisibility(View.VISIBLE);
            lineLayout.setVisibility(View.VISIBLE);
            firstLineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取我的账户信息
     */
    private void getMyAccountInfo(){
        // Posts an empty parameter map; both callbacks dismiss the loading indicator first, since
        // onCreate may have shown it when no cache existed.
        BasePresenter.sendPost(this,"https://srv.im.shop.example/api/v1/sugar-packets/account", new HashMap<>(),
                new BaseRequestCallback() {
                    @Override
                    public void failure(String errorMsg) {
                        loadingProgressDismiss();
                        // Shows the server's message when there is one, otherwise a fixed fallback
                        // text.
                        if (errorMsg != null){
                            ToastUtils.showShortToast(MyAccountActivity.this,errorMsg);
                        }else {
                            ToastUtils.showShortToast(MyAccountActivity.this,"账户信息获取失败");
                        }
                    }

                    @Override
                    public void success(String message) {
                        loadingProgressDismiss();
                        if (message != null){
                            // Gson parse errors and any exception thrown from updateView are
                            // caught here and reported with the generic request-failed toast,
                            // leaving the views with whatever they showed before.
                            try {
                                TLog.log("获取到的账户信息---" + message);
                                MyAccountProtocol what = GsonUtils.gson.fromJson(message,MyAccountProtocol.class);
                                updateView(what);
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtils.showShortToast(MyAccountActivity.this, R.string.label_qingqiushibai);
                            }
                        }else {
                            ToastUtils.showShortToast(MyAccountActivity.this, R.string.label_qingqiushibai);
                        }
                    }
                }
        );
    }

    /**
     * 根据请求结果设置各个状态
     * @param myAccountProtocol
     */
    private void updateView(MyAccountProtocol myAccountProtocol){
        // A null response object or account list leaves the screen and the cache unchanged. Each
        // entry is matched by its type string; types not handled below are skipped, and if a type
        // occurs twice the later entry wins both on screen and in the cache.
        if (myAccountProtocol != null && myAccountProtocol.getAccount() != null){
            int arrayLength = myAccountProtocol.getAccount().size();
            for (int i = 0; i < arrayLength; i++) {
                MyAccountProtocol.AccountEntity accountEntity = myAccountProtocol.getAccount().get(i);
                if (accountEntity.getType().equals("001")){
                    wealthAccount.setText(ToolUtils.getCountstd( accountEntity.getAmount()));
                    tvThreshold.setText(ToolUtils.getCountstd(accountEntity.getThreshold()));
                    // Available wealth is the amount above the threshold, for example amount 100
                    // and threshold 30 give 70; it is negative when the amount is below the
                    // threshold.
                    double count = accountEntity.getAmount() - accountEntity.getThreshold();
                    tvCanUseWealth.setText(ToolUtils.getCountstd(count));
                    // These three values are cached as String.valueOf(double), which setCacheData
                    // reads back on the next launch.
                    PreferenceUtils.setPrefString(this,"can_use_wealth_account",String.valueOf(count));
                    PreferenceUtils.setPrefString(this,"wealth_account",String.valueOf(accountEntity.getAmount()));
                    PreferenceUtils.setPrefString(this,"threshold_account",String.valueOf(accountEntity.getThreshold()));
                }
                if (accountEntity.getType().equals("002")){
                    subscribeAccount.setText(ToolUtils.getCountstd(accountEntity.getAmount()));
                    tvUncashAccount.setText(ToolUtils.getCountstd(accountEntity.getUncash()));
                    // For this type the available value is the full amount with no threshold
                    // subtracted, and the uncash amount is shown in its own view.
                    tvCanUseSubscribe.setText(ToolUtils.getCountstd(accountEntity.getAmount()));
                    PreferenceUtils.setPrefString(this,"uncash_account",String.valueOf(accountEntity.getUncash()));
                    PreferenceUtils.setPrefString(this,"can_use_subscribe_account",String.valueOf(accountEntity.getAmount()));
                    PreferenceUtils.setPrefString(this,"subscribe_account",String.valueOf(accountEntity.getAmount()));
                }
                if (accountEntity.getType().equals("012")){
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQESET_CODE:
                    break;
            }
        }
    }
}
