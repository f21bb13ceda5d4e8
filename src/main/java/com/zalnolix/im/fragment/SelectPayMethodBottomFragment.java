/*
 * Lets the user pick one of three balance-backed payment options for an amount passed in the
 * arguments under "need_pay". onActivityCreated binds the views, posts an account request and
 * reads the amount and colours. The success callback parses the response into MyAccountProtocol,
 * and updateView greys out and detaches rows whose balance is too low and ticks a default. Taps on
 * enabled rows go through onClick to changeType, which moves the tick and reports the code in
 * mPayMethod to the registered IChangeDetailFragment.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.BaseRequestCallback;
import com.zalnolix.im.entity.MyAccountProtocol;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.ToolUtils;

import java.math.BigDecimal;
import java.util.HashMap;

public class SelectPayMethodBottomFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Root view from onCreateView; findViewId binds nothing while it is null.
     */
    private View mainview;

    private RelativeLayout rlWealthLayout;      //中惠币
    private RelativeLayout rlSubscribeLayout;   //消费金
    private RelativeLayout rlSugarLayout;       //糖果

    private TextView tvSugarLabel;              //糖果
    private TextView tvWealthLabel;             //中惠币
    private TextView tvSubscribeLabel;          //消费金

    private TextView tvSugarRemain;             //糖果余额
    private TextView tvWealthRemain;            //中惠币余额
    private TextView tvSubscribeRemain;         //消费金余额

    private TextView tvSubscribeMember;         //非会员
    private TextView tvWealthNoMember;          //非会员
    private TextView tvSugarMember;             //非会员

    private ImageView ivSubscribe;              //消费金图标
    private ImageView ivWealth;                 //中惠币图标
    private ImageView ivSugar;                  //糖果图标

    private TextView topLeft,topCenter;

    /**
     * Read and written by both changeType and updateView; which of the three tick ImageViews is
     * visible is kept in step with this code.
     */
    public int mPayMethod = 0;                  //0未选中，1中惠币，2消费金，3糖果

    /**
     * Compared against each balance in updateView; stays 0 when no arguments were supplied.
     */
    private float needPayAmount;                //充值需要的金额

    /**
     * Receives every tapped choice; null is allowed and simply means nobody is told.
     */
    private IChangeDetailFragment iChangeDetailFragment;

    private MyAccountProtocol protocol;

    /**
     * Must be set before the user taps, since choices made earlier are not replayed to a late
     * listener.
     */
    public void setiChangeDetailFragment(IChangeDetailFragment fragment){
        this.iChangeDetailFragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the container is only used for layout params; the fragment
        // manager attaches the view.
        mainview = inflater.inflate(R.layout.fragment_select_pay_method_bottom,container,false);
        return mainview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before getAccountInfo, because its callbacks write to them.
        findViewId();
        getAccountInfo();
        // Sets needPayAmount and the two colours that updateView and the update*View helpers read.
        initData();
    }

    private int grayColor,blackColor;
    private void initData() {
        grayColor = getActivity().getResources().getColor(R.color.gray_cccccc);
        blackColor = getActivity().getResources().getColor(R.color.black_333333);
        if (getActivity() != null){
           if (getArguments() != null){
               // getFloat yields 0 when the key is absent.
               needPayAmount = getArguments().getFloat("need_pay");
               TLog.log("选择话费支付方式中----"+needPayAmount);
           }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void findViewId() {
        if (mainview != null){
            rlWealthLayout = mainview.findViewById(R.id.rl_wealth_layout);
            // Each row starts with this as its listener; updateView and updateSugarView may later
            // replace it with null to make the row inert.
            rlWealthLayout.setOnClickListener(this);

            rlSubscribeLayout = mainview.findViewById(R.id.rl_subscribe_layout);
            rlSubscribeLayout.setOnClickListener(this);

            rlSugarLayout = mainview.findViewById(R.id.rl_sugar_layout);
            rlSugarLayout.setOnClickListener(this);

            tvSugarLabel = mainview.findViewById(R.id.tv_sugar_label);
            tvWealthLabel = mainview.findViewById(R.id.tv_wealth_label);
            tvSubscribeLabel = mainview.findViewById(R.id.tv_subscribe_label);

            tvSugarRemain = mainview.findViewById(R.id.tv_sugar_remain);
            tvWealthRemain = mainview.findViewById(R.id.tv_wealth_remain);
            tvSubscribeRemain = mainview.findViewById(R.id.tv_subscribe_remain);

            tvSubscribeMember = mainview.findViewById(R.id.tv_subscribe_no_member);
            tvWealthNoMember = mainview.findViewById(R.id.tv_wealth_no_member);
            tvSugarMember = mainview.findViewById(R.id.tv_sugar_no_member);

            ivSubscribe = mainview.findViewById(R.id.iv_subscribe_select);
            ivWealth = mainview.findViewById(R.id.iv_wealth_select);
            ivSugar = mainview.findViewById(R.id.iv_sugar_select);

            topLeft = mainview.findViewById(R.id.top_left_textivew);
            topLeft.setVisibility(View.VISIBLE);
            topLeft.setText(R.string.iconfont_back);
            topLeft.setOnClickListener(this);

            topCenter = mainview.findViewById(R.id.top_title_textview);
            topCenter.setText("选择付款方式");

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the three rows use this listener; any other id falls through
        // with no effect.
        switch (v.getId()){
            case R.id.top_left_textivew:
                if (iChangeDetailFragment != null){
                    // Back reports the current choice unchanged, which is 0 when nothing was
                    // selected.
                    iChangeDetailFragment.changeDetailFragment(mPayMethod);
                }
                break;
            case R.id.rl_wealth_layout:
                // Codes passed here match mPayMethod and IChangeDetailFragment: 1 wealth, 2
                // subscribe, 3 sugar.
                changeType(1);
                break;
            case R.id.rl_subscribe_layout:
                changeType(2);
                break;
            case R.id.rl_sugar_layout:
                changeType(3);
                break;
        }
    }

    private void changeType(int type) {

        // The tick swap happens only on a change; from 0 the first switch matches nothing, so only
        // the new tick appears. For example, 1 to 3 hides ivWealth and then shows ivSugar.
        if (mPayMethod != type){
            switch (mPayMethod){
                case 1:
                    ivWealth.setVisibility(View.GONE);
                    break;
                case 2:
                    ivSubscribe.setVisibility(View.GONE);
                    break;
                case 3:
                    ivSugar.setVisibility(View.GONE);
                    break;
            }

            switch (type){
                case 1:
                    ivWealth.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ivSubscribe.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ivSugar.setVisibility(View.VISIBLE);
                    break;
            }
        }

        mPayMethod = type;

        // The listener is notified even when the already selected row is tapped again.
        if (iChangeDetailFragment != null){
            iChangeDetailFragment.changeDetailFragment(mPayMethod);
            TLog.log("设置的方式select type---"+mPayMethod);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * payType carries the mPayMethod code, 0 meaning no selection.
     */
    public interface IChangeDetailFragment{
        void changeDetailFragment(int payType);
    }

    private void getAccountInfo() {
        if (getActivity() != null){
            // The progress indicator is dismissed in both the success and failure callbacks.
            loadingProgressShow();
            HashMap<String, String> params = new HashMap<String, String>();
            BasePresenter.sendPost(getActivity(), "https://srv.im.example/api/v1/sugar-packets/account", params, new BaseRequestCallback() {
                @Override
                public void success(String response) {
                    loadingProgressDismiss();
                    TLog.log("获取到账户余额信息--" + response);
                    try {
                        // A JsonSyntaxException is only logged, leaving the rows as they were and
                        // no default chosen.
                        protocol = GsonUtils.gson.fromJson(response,MyAccountProtocol.class);
                        updateView(protocol);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        TLog.log(e.toString() + "异常信息");
                    }
                }
                @Override
                public void failure(String response) {
                    loadingProgressDismiss();
                    // The failure text from the callback is shown to the user as-is.
                    ToastUtils.showShortToast(getActivity(), response);
                }
            });
        }
    }

    /**
     * 更新界面显示方式
     * @param accountInfo 帐户信息
     */
    private void updateView(MyAccountProtocol accountInfo) {
        // Nothing changes if the fragment is detached or the response has no account list; entries
        // with other type codes are skipped.
        if (getActivity() != null && accountInfo != null && accountInfo.getAccount() != null){
            int arraySize = accountInfo.getAccount().size();
            for (int i = 0; i < arraySize; i++){
                MyAccountProtocol.AccountEntity account = accountInfo.getAccount().get(i);
                if (account.getType().equals("001")){            //中惠币

                    // Spendable wealth excludes the threshold: amount 120 and threshold 20 give
                    // 100, which is both shown and compared. The test is strictly greater, so 100
                    // against a need of 100 counts as insufficient.
                    float remainAmount = account.getAmount() - account.getThreshold();
                    tvWealthRemain.setText(getString(R.string.pay_tele_recharge_remain_amount, ToolUtils.getCountstd(remainAmount)));
                    // Membership gates only the wealth and sugar rows; subscribe is judged on
                    // balance alone.
                    if (accountInfo.isIsmember()){       //是会员
                        if (remainAmount > needPayAmount){      //中惠币余额充足
                            updateWealthView(true);
                            // A sufficient wealth balance always takes the selection, overriding a
                            // subscribe or sugar default set by an earlier entry. This default is
                            // not sent to the listener.
                            mPayMethod = 1;
                            ivSugar.setVisibility(View.GONE);
                            ivSubscribe.setVisibility(View.GONE);
                        }else {  //中惠币余额不足
                            updateWealthView(false);
                            tvWealthNoMember.setText("余额不足");
                            // With the listener cleared, taps on this row no longer reach onClick.
                            rlWealthLayout.setOnClickListener(null);
                        }
                    }else {      //非会员
                        updateWealthView(false);
                        rlWealthLayout.setOnClickListener(null);
                    }
                }else if (account.getType().equals("002")){       //消费金

                    tvSubscribeRemain.setText(getString(R.string.pay_tele_recharge_remain_amount,
                            ToolUtils.getCountstd(account.getAmount())));
                    // The whole amount is compared here, with no threshold subtracted.
                    if (account.getAmount() > needPayAmount){      //消费金余额充足
                        updateSubscribeView(true);
                        // Subscribe yields only to wealth; it replaces a sugar default (code 3) as
                        // well as no selection.
                        if (mPayMethod == 1){   //选中了中惠币
                            ivSubscribe.setVisibility(View.GONE);
                        }else {     //没有选中其它项，设置为消费金支付方式
                            ivSubscribe.setVisibility(View.VISIBLE);
                            mPayMethod = 2;
                            ivWealth.setVisibility(View.GONE);
                            ivSugar.setVisibility(View.GONE);
                        }
                    }else {       //消费金余额不足
                        updateSubscribeView(false);
                        tvSubscribeMember.setText("余额不足");
                        rlSubscribeLayout.setOnClickListener(null);
                    }
                }else if (account.getType().equals("012")){       //糖果

                    // intValue drops the fraction, so 49.9 is shown as 49; the comparison below
                    // still uses the unrounded amount.
                    int suagrAmount = BigDecimal.valueOf(account.getAmount()).intValue();

                    tvSugarRemain.setText(getString(R.string.pay_tele_remain_sugar_amount,
                            ToolUtils.getCountstdSugar(suagrAmount)));

                    //糖果数量需大于支付金额的 10 倍
                    if (account.getAmount() > needPayAmount * 10){      //糖果余额充足
                        // For a need of 5 the sugar balance must exceed 50, and exactly 50 is
                        // insufficient. Passing true shows ivSugar, so the else branch below hides
                        // it again when another option already holds the selection.
                        updateSugarView(true,accountInfo.isIsmember());
                        // Sugar becomes the default only when nothing is selected yet, whatever
                        // membership value was passed above.
                        if (mPayMethod == 0){   //没有选中其它项，设置为糖果支付方式
                            ivSugar.setVisibility(View.VISIBLE);
                            mPayMethod = 3;
                            ivSubscribe.setVisibility(View.GONE);
                            ivWealth.setVisibility(View.GONE);
                        }else {     //中惠币或者消费金支付为选中状态 ,则不处理
                            ivSugar.setVisibility(View.GONE);
                        }
                    }else {       //余额不足
                        updateSugarView(false,accountInfo.isIsmember());
                        rlSugarLayout.setOnClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * 更新糖果界面
     * @param able 可否选择
     */
    private void updateSugarView(boolean able, boolean isMember){
        // For members every widget follows able; for non-members the row is always grey and inert,
        // regardless of able.
        if (isMember){
            tvSugarMember.setTextColor(able ? blackColor : grayColor);
            tvSugarMember.setVisibility(able ? View.GONE : View.VISIBLE);
            ivSugar.setVisibility(able ? View.VISIBLE : View.GONE);
            tvSugarLabel.setTextColor(able ? blackColor : grayColor);
            tvSugarRemain.setTextColor(able ? blackColor : grayColor);
            // Reattaches this as the listener when able, undoing an earlier null.
            rlSugarLayout.setOnClickListener(able ? this : null);
        }else {
            tvSugarMember.setTextColor(grayColor);
            tvSugarLabel.setTextColor(grayColor);
            tvSugarRemain.setTextColor(grayColor);
            tvSugarMember.setText("非正式会员");
            tvSugarMember.setVisibility(View.VISIBLE);
            ivSugar.setVisibility(View.GONE);
            rlSugarLayout.setOnClickListener(null);
        }
    }

    /**
     * 中惠币视图显示
     * @param able 是否可选
     */
    private void updateWealthView(boolean able){
        // Unlike the sugar helper, this never changes the row's listener; updateView clears it
        // separately when able is false.
        tvWealthRemain.setTextColor(able ? blackColor : grayColor);
        tvWealthLabel.setTextColor(able ? blackColor : grayColor);
        tvWealthNoMember.setTextColor(able ? blackColor : grayColor);
        tvWealthNoMember.setVisibility(able ? View.GONE : View.VISIBLE);
        ivWealth.setVisibility(able ? View.VISIBLE : View.GONE);
    }

    /**
     * 消费金视图显示
     * @param able 是否可选
     */
    private void updateSubscribeView(boolean able){
        // Same grey/black toggle as the wealth row, and the listener is again left to the caller.
        tvSubscribeMember.setTextColor(able ? blackColor : grayColor);
        tvSubscribeLabel.setTextColor(able ? blackColor : grayColor);
        tvSubscribeRemain.setTextColor(able ? blackColor : grayColor);
        tvSubscribeMember.setVisibility(able ? View.GONE : View.VISIBLE);
        if (able){
            tvSubscribeMember.setText("余额不足");
        }
        // updateView may hide this tick again right after, when wealth holds the selection.
        ivSubscribe.setVisibility(able ? View.VISIBLE : View.GONE);
    }

}
