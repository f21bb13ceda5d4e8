/*
 * Shows one recharge option, picks a payment account from locally stored balances, and submits the
 * recharge order to the server. The option arrives through the fragment arguments or from
 * RechargeActivity's static rechargesEntity. showRechargeDetail writes
 * RechargeActivity.needPayAmount, and initPayMethod and checkPayType then compare stored balances
 * against that amount to enable or disable the confirm button. The host switches accounts by
 * setting RechargeActivity.mPayType and calling changeData. Confirming opens a dialog whose OK
 * action posts the order and finishes the activity once a response arrives.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.RechargeActivity;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.entity.MyAccountProtocol;
import com.zalnolix.im.entity.PayMethodProtocol;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.UserInfoUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private TextView goodDetailView, payMethodView, memberPriceView, sugarTaxView, needPayView;
    private Button confirmButton;

    /**
     * Static, so it is shared by every instance. showRechargeDetail sets it, and submitRecharge
     * sends it as the "id" parameter.
     */
    private static String rechargeId;
    /**
     * Holds "002" (subscribe account) or "012" (sugar account) once chosen. It stays null if
     * initPayMethod finds neither balance large enough on first run.
     */
    public String mPayType;

    /**
     * Receives the current mPayType when the pay-method row is tapped, so the host can offer
     * another account.
     */
    private ChangeSelectFragment selectListener;

    public interface ChangeSelectFragment {
        void changeSelect(String s);
    }

    public void setInterface(ChangeSelectFragment selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tele_recharge_detail_bottom, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        if (getArguments() != null) {

            // Reads the "rechargesentity" argument. When it is absent, the entity last stored in
            // the activity is shown instead. Otherwise the new entity is stored there so later
            // instances can reuse it.
            PayMethodProtocol.RechargesEntity resultDetailBean = (PayMethodProtocol.RechargesEntity) getArguments().getSerializable("rechargesentity");
            if (resultDetailBean == null) {
                // 如果为点击显示当前充值代金券详情，则赋值，反之则记录的点击的代金券实体类
                resultDetailBean = RechargeActivity.rechargesEntity;
            } else {
                RechargeActivity.rechargesEntity = resultDetailBean;
            }

            // Must run before initPayMethod, because it sets the needPayAmount that the balance
            // checks compare against.
            showRechargeDetail(resultDetailBean);

        }

        if (getActivity() != null) {
            // Overrides the enabled state that showRechargeDetail just set. A later
            // setConfirmEnabled(true) from showAccounts could still turn it back on.
            if (TimeUtil.isShowTopHintTeleRecharge()) {
                confirmButton.setEnabled(false);
            }
        }
        initPayMethod();

    }


    /**
     * Posts an empty parameter map to fetch account balances. On success the reply is parsed into
     * MyAccountProtocol and passed to showAccounts; a malformed reply is only logged.
     */
    private void loadAccount() {

        if (getActivity() != null) {
            AppNetUtils.post(getActivity(), "https://app.im.example/api/v1/sugar-packets/account", new HashMap<String, String>(), new UchatCallBack() {
                @Override
                public void failure(String msg, String info) {
                    progressDismiss();
                    ToolUtils.toast(info);
                }

                @Override
                public void tgtInvalid(String info) {
                    if (getActivity() != null) {
                        showLoginOther(info);
                    }

                }

                @Override
                public void success(String successInfo) {
                    progressDismiss();
                    try {

                        MyAccountProtocol bean = GsonUtils.gson.fromJson(successInfo,
                                MyAccountProtocol.class);
                        showAccounts(bean);


                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        LogUtils.d(e.toString() + "异常信息");
                    }
                }
            });
        }


    }

    /**
     * Enables confirm only when a matching account holds at least needPayAmount. Null entries are
     * skipped, and if several accounts match mPayType the last one decides. Example: amount 30
     * against needPayAmount 50 disables the button and shows the not-enough label.
     */
    private void showAccounts(MyAccountProtocol bean) {
        if (bean == null || bean.getAccount() == null) {
            return;
        }
        int size = bean.getAccount().size();
        for (int i = 0; i < size; i++) {

            MyAccountProtocol.AccountEntity accountEntity = bean.getAccount().get(i);
            if (accountEntity == null) {
                continue;
            }
            if (accountEntity.getType().equals(mPayType)) {
                setConfirmEnabled(accountEntity.getAmount() >= (RechargeActivity.needPayAmount));
            }

        }
    }


    /**
     * Can only disable the button, never enable it. A null type disables it, and an unknown code
     * leaves it unchanged. Unlike initPayMethod, the sugar balance is compared against
     * needPayAmount without scaling.
     */
    private void checkPayType(String mPayType) {
        if (mPayType == null) {
            setConfirmEnabled(false);
            return;
        }
        switch (mPayType) {
            case "002":
                // 选择的是话费账户
                float subscribeAccount = (float) PreUtils.getFloat("subscribe_account", 0);
                if (subscribeAccount < (RechargeActivity.needPayAmount) && getActivity() != null) {
                    setConfirmEnabled(false);
                }
                break;
            case "012":
                // 选择的是糖罐账户
                float sugarAccount = (float) PreUtils.getFloat("sugar_account", 0);
                if (sugarAccount < (RechargeActivity.needPayAmount) && getActivity() != null) {
                    setConfirmEnabled(false);
                }
                break;
        }
    }


    /**
     * Members get the subscribe account if it covers the amount, otherwise the sugar account if it
     * holds at least ten times the amount. Example: needPayAmount 30, subscribe 20, sugar 350
     * gives "012", since 350 ≥ 300. Non-members may only use the subscribe account.
     */
    private void initPayMethod() {

        if (getActivity() == null) {
            return;
        }
        // 初始化支付方式类型
        float subscribeAccount = (float) PreUtils.getFloat("subscribe_account", 0);
        float sugarAccount = (float) PreUtils.getFloat("sugar_account", 0);

        if (UserInfoUtils.isMember(getActivity())) {
            // 先确定话费账户，如果有钱则默认显示话费，其次如果是会员并且话费没钱则默认显示糖罐，再然后两种都不足，则按钮禁用

            if (subscribeAccount >= (RechargeActivity.needPayAmount)) {
                payMethodView.setText(R.string.subscribe_account);
                mPayType = "002";
            } else if (sugarAccount >= (RechargeActivity.needPayAmount * 10.0F)) {
                payMethodView.setText(R.string.sugar_account);
                mPayType = "012";
            } else {
                // mPayType and the label keep their previous values here; on the first run that
                // means null.
                setConfirmEnabled(false);
            }

        } else {
            // 如果不是会员，只能用话费支付
            if (subscribeAccount >= (RechargeActivity.needPayAmount)) {
                payMethodView.setText(R.string.subscribe_account);
                mPayType = "002";
            } else {
                setConfirmEnabled(false);
            }

        }

    }


    /**
     * Returns early on null. Float.valueOf throws NumberFormatException if realPay is not numeric.
     * Example: realPay "50" sets needPayAmount to 50.0 and shows "50元". The suffix appended to the
     * name depends on type "2" versus any other type.
     */
    private void showRechargeDetail(PayMethodProtocol.RechargesEntity detailBean) {
        if (detailBean == null) {
            return;
        }

        // 设置按钮是否可用
        if (!detailBean.isState()) {
            confirmButton.setEnabled(false);
            // Clearing the listener as well as disabling the button stops taps on an unavailable
            // option from reaching onClick.
            confirmButton.setOnClickListener(null);
        } else {
            confirmButton.setEnabled(true);
        }

        // 设置当前充值支付的费用
        if (detailBean.getRealPay() != null) {
            RechargeActivity.needPayAmount = Float.valueOf(detailBean.getRealPay());
            LogUtils.d("detail中设置activity中需要支付费用" + RechargeActivity.needPayAmount);
        }
        needPayView.setText(detailBean.getRealPay() + "元");

        if (detailBean.getName() != null) {

            String string = detailBean.getType().equals("2") ? "流量充值" : "话费充值";
            goodDetailView.setText(detailBean.getName() + string);
        }

        // 设置返回糖糕量及会员价
        sugarTaxView.setText(String.valueOf(detailBean.getOrderTax() + "元"));
        memberPriceView.setText(String.valueOf(detailBean.getVipAmount() + "元"));

        rechargeId = detailBean.getId();

    }


    /**
     * 设置确定按钮是否可用,及按钮显示字
     *
     * @param isEnabled
     */
    private void setConfirmEnabled(boolean isEnabled) {
        // getString needs an attached fragment, so nothing changes after detach.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        confirmButton.setEnabled(isEnabled);
        confirmButton.setText(isEnabled ? "立即充值" : getString(R.string.label_amount_no_enough));
    }


    /**
     * Expected after the host has stored the new type in RechargeActivity.mPayType. It updates the
     * label and then disables confirm if that account's stored balance is short.
     */
    public void changeData() {
        mPayType = RechargeActivity.mPayType;
        updatePayType(mPayType);
        checkPayType(mPayType);

    }


    /**
     * A null type falls back to "002". Any other unknown code leaves both the label and mPayType
     * unchanged.
     */
    public void updatePayType(String payType) {
        LogUtils.d("获取到的类型" + payType);
        if (payType == null) {
            payMethodView.setText(R.string.subscribe_account);
            mPayType = "002";
            return;
        }
        switch (payType) {
            case "002":
                payMethodView.setText(R.string.subscribe_account);
                mPayType = "002";
                break;
            case "012":
                payMethodView.setText(R.string.sugar_account);
                mPayType = "012";
                break;
        }
    }

    /**
     * Does nothing if onCreateView produced no view. The fragment handles clicks for the confirm
     * button, the detail icon and the pay-method row.
     */
    private void initViews() {

        if (rootView != null) {
            goodDetailView = (TextView) rootView.findViewById(R.id.tv_good_detail);
            payMethodView = (TextView) rootView.findViewById(R.id.tv_pay_method);
            memberPriceView = (TextView) rootView.findViewById(R.id.tv_member_price);
            sugarTaxView = (TextView) rootView.findViewById(R.id.tv_sugar_fu);
            needPayView = (TextView) rootView.findViewById(R.id.tv_need_pay);
            confirmButton = (Button) rootView.findViewById(R.id.bt_confim);
            confirmButton.setOnClickListener(this);
            ImageView moreRechargeIcon = (ImageView) rootView.findViewById(R.id.iv_recharge_detail);
            moreRechargeIcon.setOnClickListener(this);
            LinearLayout selectMethodLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_pay_method);
            selectMethodLayout.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confim:   // 立即充值
                if (getActivity() != null) {
                    // The message uses the pay-method label currently on screen. Cancel only
                    // closes the dialog.
                    EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), "手机充值确认", "点“确定”后，系统将从您的" + payMethodView.getText().toString() + "中扣费", false, new EasyAlertDialogHelper.OnDialogActionListener() {

                        @Override
                        public void doCancelAction() {

                        }

                        @Override
                        public void doOkAction() {
                            // Reads rechargeId and mPayType when OK is tapped, not when the dialog
                            // was opened.
                            submitRecharge(rechargeId, mPayType);
                        }
                    }).show();
                }

                break;

            case R.id.iv_recharge_detail:
                if (getActivity() != null) {
                    // Finishes first, then replaces the exit animation with a slide out toward the
                    // bottom.
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.abc_slide_out_bottom);
                }
                break;
            case R.id.ll_select_pay_method:
                if (selectListener != null) {
                    selectListener.changeSelect(mPayType);
                }
                break;
            default:
                break;
        }

    }


    /**
     * A non-member paying with "012" is stopped locally with a toast. The codes map to the
     * server's type values: "001"→"1", "002"→"2", "012"→"12". Any other code returns without
     * posting.
     */
    private void submitRecharge(String rechargeId, String mPayType) {
        if (getActivity() == null) {
            return;
        }
        if (!UserInfoUtils.isMember(getActivity()) && mPayType.equals("012")) {
            ToolUtils.toast("非正式会员不能使用糖罐账户支付");
            return;
        }
        progressShow();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", rechargeId);
        if (mPayType == null) {
            return;
        }
        switch (mPayType) {
            case "001":
                params.put("type", "1");
                break;
            case "002":
                params.put("type", "2");
                break;
            case "012":
                params.put("type", "12");
                break;
            default:
                return;
        }

        params.put("terminal", "1");

        AppNetUtils.post(getActivity(), "https://app.im.example/api/v1/mobile/recharge", params, new UchatCallBack() {
            @Override
            public void failure(String msg, String info) {
                // A failed post also closes the activity after showing the server's message.
                progressDismiss();
                ToolUtils.toast(info);
                if (getActivity() != null) {
                    getActivity().finish();
                }

            }

            @Override
            public void tgtInvalid(String info) {
                if (getActivity() != null) {
                    showLoginOther(info);
                }

            }

            @Override
            public void success(String successInfo) {
                progressDismiss();
                LogUtils.d("充值成功返回--" + successInfo);
                FragmentActivity activity = getActivity();
                try {
                    if (activity != null) {
                        JSONObject jsonObject = new JSONObject(successInfo);
                        // Counts as success only when "success" exists and is true. Either way the
                        // activity finishes, unless the body is not valid JSON, in which case the
                        // exception is printed and the screen stays open.
                        if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                            ToolUtils.toast("订单提交成功");
                        } else {
                            ToolUtils.toast("订单提交失败");
                        }

                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }
}
