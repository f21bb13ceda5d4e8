/*
 * Shows the details of one phone top-up order, lets the user pick which account pays, and sends
 * the payment once the user confirms. onActivityCreated reads a serialized recharge entity from
 * the arguments, and updateView fills the labels from it. updateView also stores the order id and
 * the amount due in static fields and passes the amount to the host
 * TeleRechargeDetailBottomActivity. Each onResume redraws the order, restores the pay type and
 * fetches live balances, so setBtConfim can enable or disable the confirm button. Confirming opens
 * an OK/Cancel dialog whose OK posts the order to the recharge endpoint and then closes the host
 * activity.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.TeleRechargeDetailBottomActivity;
import com.zalnolix.im.callback.BaseRequestCallback;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.entity.MyAccountProtocol;
import com.zalnolix.im.entity.TelePayMethodProtocol;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.UserInfoUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeleRechargeDetailbottomFragment extends BaseFragment implements View.OnClickListener {
    private Button btConfim;

    /**
     * Root view inflated in onCreateView and kept so that findViewId, which runs later in
     * onActivityCreated, can look up the children; findViewId does nothing while this is null.
     */
    private View mainview;
    private TextView tvGoodDetail;
    private TextView tvPayMethod;
    private TextView tvMemberPrice;
    private TextView tvSugarFu;
    private TextView tvNeedPay;
    private LinearLayout llSelectPayMethod;
    /**
     * Host callback for the pay-method row; until setInterface is called this stays null and
     * tapping the row does nothing.
     */
    private ChangeSelectFragment changeSelectFragment;

    /**
     * 设置接口
     *
     * @param changeSelectFragment
     */
    public void setInterface(ChangeSelectFragment changeSelectFragment) {
        this.changeSelectFragment = changeSelectFragment;
    }

    // 当前的订单Id
    private static String orderId;
    /**
     * These static fields are shared by every instance of the fragment and outlive a recreated
     * view; whichever instance last ran updateView decides the order id and amount that are used.
     */
    private static TelePayMethodProtocol.RechargesEntity rechargesEntity;
    // 当期所需要花费的总金额
    private static float needPayMoney;
    private ImageView ivCloseWindow;

    // 0:未获取到 1：财富账户 2:订阅账户 3.糖罐账户
    public int payType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mainview = inflater.inflate(R.layout.fragment_tele_recharge_detail_bottom, container, false);
        return mainview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 进行当期的界面设置
        findViewId();
        // Without arguments the labels keep their layout text, and orderId and needPayMoney keep
        // whatever a previous instance stored.
        if (getArguments() != null) {
            rechargesEntity = (TelePayMethodProtocol.RechargesEntity)
                    getArguments().getSerializable("rechargesentity");
            // 设置当期信息都在这里面
            updateView();
        }
        // While the top hint is showing, confirm stays disabled whatever the order state;
        // setBtConfim applies the same check later.
        if (getActivity() != null && TimeUtil.isShowTopHintTeleRecharge()) {
            btConfim.setEnabled(false);
        }
    }

    /**
     * 判断当前余额是不是能够支付所需要的金钱
     */
    private void isCanPay() {
        String billContent = PreferenceUtils.getPrefString(getActivity(), "subscribe_account", "0");
        double subscribeMoney = Double.valueOf(billContent);
        if (subscribeMoney < needPayMoney) {
            setBtConfim(false);
        }
    }

    /**
     * 初始化第一次的支付方式  会员使用财富账户，否则使用订阅账户
     */
    private void initPayMethod() {
        // Runs only while no pay type has been chosen: members default to the wealth account (1),
        // others to the subscription account (2); a type that is already set is left alone.
        if (getActivity() != null && payType == 0) {
            if (UserInfoUtils.isMember(getActivity())) {
                tvPayMethod.setText(R.string.wealth_account);
                payType = 1;
            } else {
                tvPayMethod.setText(R.string.subscribe_account);
                payType = 2;
            }
        }
    }

    /**
     * 根据可用性进行不同的Button显示，并显示订单详情
     */
    private void updateView() {
        if (rechargesEntity != null) {
            // An unavailable order both disables the button and removes its listener, and only
            // findViewId sets the listener, so clicks stay off for this view.
            if (!rechargesEntity.isState()) {
                btConfim.setEnabled(false);
                btConfim.setOnClickListener(null);
            } else {
                btConfim.setEnabled(!TimeUtil.isShowTopHintTeleRecharge());
            }
            // realPay is parsed twice: Integer.valueOf for the activity needs a whole-number
            // string such as "30" and throws NumberFormatException on "29.9"; the float copy feeds
            // the balance checks. The cast requires the host to be
            // TeleRechargeDetailBottomActivity.
            if (getActivity() != null && rechargesEntity.getRealPay() != null) {
                // 将所需支付的金额传递给Activity，后续需要使用
                ((TeleRechargeDetailBottomActivity) getActivity()).needPayAmount =
                        Integer.valueOf(rechargesEntity.getRealPay());
                needPayMoney = Float.valueOf(rechargesEntity.getRealPay());
            }
            // 订单详情信息换为实时数据
            tvNeedPay.setText(rechargesEntity.getRealPay() + "元");
            // Labels append "元" to the raw values, e.g. an amount of 30 shows "30元话费充值".
            tvGoodDetail.setText(rechargesEntity.getAmount() + "元话费充值");
            tvSugarFu.setText(String.valueOf(rechargesEntity.getOrderTax() + "元"));
            tvMemberPrice.setText(String.valueOf(rechargesEntity.getVipAmount() + "元"));
            // rechargeTele sends this id as the "id" parameter.
            orderId = rechargesEntity.getId();
        }
    }


    /**
     * 获取当期所有账户的余额信息，根据当前的支付方式判断余额是否足够支付
     */
    private void getAccountInfo() {
        if (getActivity() != null) {
            loadingProgressShow();
            // Balance request with no parameters; its result only changes the confirm button and
            // never changes payType.
            BasePresenter.sendPost(getActivity(), "https://srv.im.example/api/v1/sugar-packets/account",
                    new HashMap<String, String>(), new BaseRequestCallback() {
                        @Override
                        public void failure(String message) {
                            // On failure the button keeps the state that updateView gave it.
                            loadingProgressDismiss();
                            ToastUtils.showShortToast(getActivity(), message);
                        }

                        @Override
                        public void success(String response) {
                            loadingProgressDismiss();
                            TLog.log("获取到账户余额信息--" + response);
                            try {
                                MyAccountProtocol accountProtocol =
                                        GsonUtils.gson.fromJson(response, MyAccountProtocol.class);
                                // Only the account whose type code matches payType (1 matches
                                // "001", 2 matches "002") updates the button, and pay type 3
                                // matches none, so the button is left unchanged for it.
                                if (accountProtocol != null && accountProtocol.getAccount() != null) {
                                    int size = accountProtocol.getAccount().size();
                                    for (int i = 0; i < size; i++) {
                                        MyAccountProtocol.AccountEntity accountEntity =
                                                accountProtocol.getAccount().get(i);
                                        if (accountEntity != null) {
                                            // 如果是类型2 即当前是订阅账户，那么直接Button判断
                                            // 类型为001时，扣除阈值后的余额需大于所需金额
                                            if (payType == 2 &&
                                                    accountEntity.getType().equals("002")) {
                                                // The comparison is strict: a subscription balance
                                                // of 50 against 50 due counts as not enough.
                                                setBtConfim(accountEntity.getAmount() > needPayMoney);
                                            } else if (payType == 1 &&
                                                    accountEntity.getType().equals("001")) {
                                                // The threshold is held back from the balance:
                                                // amount 100, threshold 20 and 50 due gives 80 > 50,
                                                // so the button is enabled; with 80 due, 80 is not
                                                // greater than 80, so it shows the not-enough label.
                                                setBtConfim(accountEntity.getAmount() -
                                                        accountEntity.getThreshold() > needPayMoney);
                                            }
                                        }
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                TLog.log(e.toString() + "异常信息");
                            }
                        }
                    });
        }
    }


    /**
     * 设置当期Button的显示状态
     *
     * @param status
     */
    private void setBtConfim(boolean status) {
        // The label follows the balance check; the enabled state also honours the order state and the top hint.
        btConfim.setEnabled(status && (rechargesEntity == null || rechargesEntity.isState())
                && !TimeUtil.isShowTopHintTeleRecharge());
        btConfim.setText(status ? "立即充值" : getString(R.string.label_amount_no_enough));
    }

    /**
     * 更新当期的钱包账户Model对象实体
     */
    private void updateView(MyAccountProtocol accountProtocol) {
        // 首先判断当期的账户支付是否能够支持订单类型
        if (getActivity() != null && accountProtocol != null && accountProtocol.getAccount() != null) {
            int size = accountProtocol.getAccount().size();
            payType = 0;
            for (int i = 0; i < size; i++) {
                MyAccountProtocol.AccountEntity accountEntity =
                        accountProtocol.getAccount().get(i);
                if (accountEntity != null) {
                    if (accountEntity.getType().equals("001")) {
                        if (accountProtocol.isIsmember() && accountEntity.getAmount() >
                                rechargesEntity.getAmount()) {
                            tvPayMethod.setText(getString(R.string.wealth_account));
                            payType = 1;
                        }
                    } else if (accountEntity.getType().equals("002")) {
                        if (payType == -1 && accountEntity.getAmount() >
                                rechargesEntity.getAmount()) {
                            tvPayMethod.setText(getString(R.string.subscribe_account));
                            payType = 2;
                        }
                    } else if (accountEntity.getType().equals("012")) {
                        if (payType == -1 && accountEntity.getAmount() >
                                rechargesEntity.getAmount()) {
                            tvPayMethod.setText(getString(R.string.sugar_account));
                            payType = 3;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters: updateView re-applies the order state, then updatePayType sets
        // payType (choosing a default when it is 0), and only then does getAccountInfo check the
        // balance against that type.
        updateView();
        updatePayType(payType);
        // 获取当期账户的实时余额
        getAccountInfo();
    }

    /**
     * 当期更新时候的支付方式
     *
     * @param typePay
     */
    public void updatePayType(int typePay) {
        TLog.log("获取到的类型" + typePay);
        // Values other than 0 to 3 leave both the label and payType unchanged. The method does not
        // re-run the balance check itself; that happens only in getAccountInfo on the next
        // onResume.
        if (typePay != 0) {
            switch (typePay) {
                case 1:
                    tvPayMethod.setText(R.string.wealth_account);
                    payType = 1;
                    break;
                case 2:
                    tvPayMethod.setText(R.string.subscribe_account);
                    payType = 2;
                    break;
                case 3:
                    tvPayMethod.setText(R.string.sugar_account);
                    payType = 3;
                    break;
            }
        } else {
            initPayMethod();
        }
    }

    /**
     * 查找当期的控件ID
     */
    private void findViewId() {
        // Looks up every child and registers this fragment as the click listener for the confirm
        // button, the close icon and the pay-method row.
        if (mainview != null) {
            tvGoodDetail = (TextView) mainview.findViewById(R.id.tv_good_detail);
            tvPayMethod = (TextView) mainview.findViewById(R.id.tv_pay_method);
            tvMemberPrice = (TextView) mainview.findViewById(R.id.tv_member_price);
            tvSugarFu = (TextView) mainview.findViewById(R.id.tv_sugar_fu);
            tvNeedPay = (TextView) mainview.findViewById(R.id.tv_need_pay);

            btConfim = (Button) mainview.findViewById(R.id.bt_confim);
            btConfim.setOnClickListener(this);

            ivCloseWindow = (ImageView) mainview.findViewById(R.id.iv_recharge_detail);
            ivCloseWindow.setOnClickListener(this);

            llSelectPayMethod = (LinearLayout) mainview.findViewById(R.id.ll_select_pay_method);
            llSelectPayMethod.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the three views registered in findViewId.
        switch (v.getId()) {
            // OK sends the top-up request through rechargeTele().
            case R.id.bt_confim:
                // 确认后进行充值支付
                EasyAlertDialogHelper.createOkCancelDiolag(getActivity(),
                        "手机充值确认",
                        "点“确定”后，系统将从您选定的账户中扣费", false,
                        new EasyAlertDialogHelper.OnDialogActionListener() {
                            @Override
                            public void doCancelAction() {
                            }

                            @Override
                            public void doOkAction() {
                                // Payment is sent only from the dialog's OK action; cancel just
                                // closes the dialog.
                                rechargeTele();
                            }
                        }).show();
                break;
            case R.id.iv_recharge_detail:
                if (getActivity() != null) {
                    getActivity().finish();
                    // Called right after finish so the closing activity slides out at the bottom,
                    // with no animation for the screen underneath.
                    getActivity().overridePendingTransition(0, R.anim.abc_slide_out_bottom);
                }
                break;
            case R.id.ll_select_pay_method:
                if (changeSelectFragment != null) {
                    changeSelectFragment.changeSelect();
                }
                break;
        }
    }

    /**
     * 待有账号的时候，请求手机充值的数据信息，进行支付
     */
    private void rechargeTele() {
        if (getActivity() != null) {
            // Non-members choosing pay type 3 get a toast and no request is sent.
            if (!UserInfoUtils.isMember(getActivity()) && payType == 3) {
                ToastUtils.showShortToast(getActivity(), "非正式会员不能使用糖罐账户支付");
            } else {
                loadingProgressShow();
                HashMap<String, String> params = new HashMap<>();
                params.put("id", orderId);
                // Pay type goes as its number in text, e.g. payType 2 becomes "2"; terminal is
                // always "1".
                params.put("type", String.valueOf(payType));
                params.put("terminal", "1");
                BasePresenter.sendPost(getActivity(), "https://srv.im.example/api/v1/mobile/recharge", params, new BaseRequestCallback() {
                    @Override
                    public void failure(String message) {
                        loadingProgressDismiss();
                        ToastUtils.showShortToast(getActivity(), message);
                        // A failed request shows its message and then closes the screen.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void success(String response) {
                        loadingProgressDismiss();
                        TLog.log("充值成功返回--" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The success toast appears only when "success" is present and true,
                            // but the screen closes in either case. If the body is not valid JSON,
                            // or "success" is not a boolean, JSONException skips the finish and
                            // the screen stays open.
                            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                                ToastUtils.showShortToast(getActivity(), "充值成功");
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host to open pay-method selection; the chosen type comes back through
     * updatePayType.
     */
    public interface ChangeSelectFragment {
        void changeSelect();
    }
}
