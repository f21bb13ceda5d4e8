/*
 * Payment screen for sending a red packet, choosing between two balances identified by the codes
 * "002" and "012". Arguments supply the sugar count, order number and content, and the required
 * amount is the count divided by ten. The presenter's pay-method response fills the balance labels
 * and writes the "haseqt" preference. It then picks a default type the balances can cover, or
 * disables sending. Tapping a section changes payType, and the send button submits through the
 * presenter. On success the count, content, pay type and response data go back to the calling
 * activity as RESULT_OK.
 */
package com.zalnolix.im.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.R;
import com.zalnolix.im.entity.PayProtocol;
import com.zalnolix.im.entity.PayTypeProtocol;
import com.zalnolix.im.iview.ISelectPayMethodView;
import com.zalnolix.im.presenter.SelectPayMethodPresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 红包支付界面
 */
public class SelectPayMethodFragment extends BaseFragment implements View.OnClickListener, ISelectPayMethodView {

    private Button sendButton;
    private TextView needPayAmountText;
    private TextView subscribeRemainText;
    private TextView candyCountText;
    private LinearLayout subscribeLayout;
    private TextView subscribeRadio;
    private LinearLayout sugarLayout;
    private TextView candyRadio;
    /**
     * Set only when arguments exist. Both submit and the success result check it.
     */
    private Bundle argsBundle;
    private String sugarCount;
    /**
     * Holds "002" or "012", set by selectPayType and the click handler. It is null until one is
     * chosen, which blocks submission.
     */
    private String payType;
    private String payContent;
    private String orderNum;
    private HashMap<String, String> amountMap = new HashMap<String, String>();
    private static final int NONE = 0;
    /**
     * Amount needed from the "002" balance, the count divided by ten. It is zero when no count
     * argument was given.
     */
    private double requiredAmount;

    DecimalFormat decimalFormat = null;
    private TextView candyNotEnoughText;
    private PayProtocol payProtocol;
    private SelectPayMethodPresenter payMethodPresenter;
    private TextView subscribeLabel;
    private TextView sugarLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_pay_method_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        payMethodPresenter = new SelectPayMethodPresenter();
        payMethodPresenter.attach(this);
        // Requests balances. The result arrives in getPayMethodSuccess or getPayMethodFail, and
        // both dismiss the dialog shown below.
        payMethodPresenter.getSelectPayMethod(getActivity());
        // Not cancelable, so the user cannot close the loading dialog before the balances arrive.
        loadingProgress.setCancelable(false);
        loadingProgress.show();
        decimalFormat = new DecimalFormat("#.00");

        // Fills sugarCount and requiredAmount, which getPayMethodSuccess compares the balances
        // against.
        readArguments();
    }

    private void readArguments() {
        if (getArguments() != null) {
            argsBundle = getArguments();

            if (argsBundle != null) {
                sugarCount = argsBundle.getString("count");
                orderNum = argsBundle.getString("num");
                payContent = argsBundle.getString("content");
                LogUtils.d("发糖豆个数:" + sugarCount);
                // Same "count" argument as sugarCount, read again for the money calculation.
                String money = argsBundle.getString("count");
                if (money != null) {
                    // Ten units of count cost one unit of money, so count "25" gives 2.5. A
                    // non-numeric count throws NumberFormatException here.
                    requiredAmount = Double.valueOf(money) / 10;
                    if (needPayAmountText != null) {

                        // The label takes the amount and the count as its two format arguments.
                        needPayAmountText.setText(getString(R.string.label_xuyaozhifu, Double.valueOf(requiredAmount), sugarCount));
                    }
                }
            }
        }
    }


    private void initViews() {
        needPayAmountText=(TextView)findId(R.id.tv_need_pay_amount);
        subscribeRemainText = (TextView) findId(R.id.tv_subscribe_remain_amout);
        candyCountText=(TextView)findId(R.id.tv_candy_count);
        candyNotEnoughText=(TextView)findId(R.id.candy_no_enough);
        TextView extraText=(TextView)findId(R.id.tv_member_type2);

        subscribeRadio=(TextView)findId(R.id.subscribe_radioButton);
        subscribeLayout=(LinearLayout)findId(R.id.ll_subcribe_layout);
        candyRadio=(TextView)findId(R.id.candy_radioButton);
        sugarLayout=(LinearLayout)findId(R.id.ll_sugar_layout);

        subscribeLabel = (TextView) findId(R.id.tv_subscribe_label);
        sugarLabel = (TextView) findId(R.id.tv_sugar_label);

        // This fragment is the single click listener for both section layouts and the send button,
        // which onClick tells apart by view id.
        subscribeLayout.setOnClickListener(this);
        sugarLayout.setOnClickListener(this);
        sendButton=(Button)findId(R.id.bt_send);
        sendButton.setOnClickListener(this);
    }

    /**
     * 选择支付方式
     * @param payType
     */
    private void selectPayType(int payType){
        // 1 selects the "002" section and 2 the "012" section, swapping the check icon and red
        // highlight between the two radios. Any other value changes nothing.
        switch (payType){
            case 1:
                subscribeRadio.setTextColor(getResources().getColor(R.color.red_ff4876));
                candyRadio.setTextColor(getResources().getColor(R.color.gray_cccccc));
                subscribeRadio.setText(R.string.iconfont_check_pressed);
                candyRadio.setText(R.string.iconfont_round_check_fill);
                this.payType = "002";
                break;
            case 2:
                subscribeRadio.setTextColor(getResources().getColor(R.color.gray_cccccc));
                candyRadio.setTextColor(getResources().getColor(R.color.red_ff4876));
                subscribeRadio.setText(R.string.iconfont_round_check_fill);
                candyRadio.setText(R.string.iconfont_check_pressed);
                this.payType = "012";
                break;
        }
    }

    private void updateSugarSection(boolean isRenew){

        // true greys the sugar section, shows the not-enough notice and hides its radio. false
        // restores the normal colors and the radio.
        if (isRenew){
            sugarLabel.setTextColor(getResources().getColor(R.color.gray_cccccc));
            candyCountText.setTextColor(getResources().getColor(R.color.gray_cccccc));

            candyNotEnoughText.setVisibility(View.VISIBLE);
            candyRadio.setVisibility(View.GONE);
        }else {
            sugarLabel.setTextColor(getResources().getColor(R.color.black_333333));
            candyCountText.setTextColor(getResources().getColor(R.color.textcolor_999999));

            candyNotEnoughText.setVisibility(View.GONE);
            candyRadio.setVisibility(View.VISIBLE);
        }

    }

    private void updateSubscribeSection(boolean isRenew){

        // Same greying for the subscribe section, with no notice or radio change.
        if (isRenew){
            subscribeLabel.setTextColor(getResources().getColor(R.color.gray_cccccc));
            subscribeRemainText.setTextColor(getResources().getColor(R.color.gray_cccccc));
        }else {
            subscribeLabel.setTextColor(getResources().getColor(R.color.black_333333));
            subscribeRemainText.setTextColor(getResources().getColor(R.color.textcolor_999999));
        }

    }

    /**
     * 提交红包支付
     */
    private void submitRedPacketPayment(){
        // Nothing is sent until a pay type is chosen. The progress dialog shown here is dismissed
        // by either pay callback.
        if (getActivity() != null && payType != null) {
            progressShow();
            if (argsBundle != null) {
                payMethodPresenter.payRedPacket(getActivity(), orderNum, sugarCount, payType, payContent);
            }
        }
    }

    @Override
    public void getPayMethodSuccess(final String s) {

        progressDismiss();
        if(getActivity()!=null){
            if(s!=null){
                try {
                    // On malformed JSON the error is logged and payProtocol keeps its previous
                    // value. That value is null on first load, which leads to the raw-response
                    // toast below.
                    payProtocol = GsonUtils.gson.fromJson(s, PayProtocol.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if(payProtocol!=null){
                    HashMap<String,String> hashMap=new HashMap<String,String>();
                    for(PayTypeProtocol pay:payProtocol.account){
                        // Each account entry is routed by its type code, and entries of other
                        // types are ignored.
                        if(pay.type.equals("001")){
                            // The usable "001" amount is the balance minus its threshold, so
                            // "10.5" minus 2 gives 8.5, which is then formatted by
                            // ToolUtils.getCountstd.
                            float common=Float.valueOf(pay.amount)-pay.threshold;
                            hashMap.put(pay.type,ToolUtils.getCountstd(common));
                        }else if(pay.type.equals("002")){
                            subscribeRemainText.setText(getString(R.string.label_remain_amount,pay.amount));
                            hashMap.put(pay.type,pay.amount);
                        }else if(pay.type.equals("012")){
                            candyCountText.setText(getString(R.string.label_remain_sugar_amount,pay.amount));
                            hashMap.put(pay.type,pay.amount);
                        }


                    }

                    // Mirrors the response's haseqt flag into preferences as a string.
                    // RenewSugarBowlFragment sets the same key to "false" on failure.
                    if(payProtocol.haseqt){

                        PreUtils.setString("haseqt", "true");
                    }else{

                        PreUtils.setString("haseqt", "false");
                    }
                    // The default choice prefers "002" when it covers requiredAmount, so a balance
                    // of "3.00" against 2.5 selects it. Both "002" and "012" entries must be
                    // present, because their map values are parsed here.
                    if(Double.valueOf(hashMap.get("002"))>=requiredAmount){
                        subscribeLayout.setEnabled(true);
                        selectPayType(1);
                        payType="002";
                    }else if(Double.valueOf(hashMap.get("012"))>=Double.valueOf(sugarCount)){ //2.选择糖豆
                        selectPayType(2);
                        subscribeLayout.setEnabled(false);
                        sugarLayout.setEnabled(true);
                        updateSubscribeSection(true);
                        payType="012";
                    }else{

                        // Neither balance is enough, for example "002" at 1.0 against 2.5 and
                        // "012" at 20 against 25. Both sections are greyed, send is disabled and a
                        // low-balance toast appears.
                        updateSubscribeSection(true);
                        updateSugarSection(true);
                        sendButton.setEnabled(false);

                        sugarLayout.setEnabled(false);
                        subscribeRadio.setEnabled(false);

                        ToolUtils.toast("余额不足");
                    }
                    // Checked separately from the choice above, so the sugar section is greyed and
                    // locked whenever its balance is short, even when "002" was selected.
                    if(Double.valueOf(hashMap.get("012"))<Double.valueOf(sugarCount)){
                        updateSugarSection(true);
                        sugarLayout.setEnabled(false);
                        subscribeRadio.setEnabled(false);
                    }





                }else{
                    ToolUtils.toast(s);
                }



            }else{
                ToolUtils.toast(getActivity().getString(R.string.label_qingqiushibai));
            }
        }



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void getPayMethodFail(String s) {
        progressDismiss();
        if(getActivity()!=null){
            ToolUtils.toast(s);
        }
    }

    @Override
    public void payRedPacketSuccess(String s) {
        progressDismiss();
        if (getActivity() != null) {
            if (s != null) {
                Intent intent= new Intent();
                if (argsBundle != null) {
                    // Extras for the caller: count and content echo the arguments, paytype is the
                    // chosen code and data is the raw response.
                    intent.putExtra("count", argsBundle.getString("count"));
                    intent.putExtra("content", argsBundle.getString("content"));
                    intent.putExtra("paytype", payType);
                    intent.putExtra("data", s);
                } else {
                    LogUtils.d("bundle null");
                }

                // RESULT_OK is returned even when argsBundle is null, in that case with no extras.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                ToolUtils.toast(getString(R.string.label_qingqiushibai));
            }
        } else {
            LogUtils.d("activity null");
        }
    }

    @Override
    public void payRedPacketFail(String s) {
        progressDismiss();
        if (getActivity() != null) {
            ToolUtils.toast(s);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the dialog does not stay up while the screen is not in front.
        progressDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the attach in onActivityCreated.
        payMethodPresenter.dettach();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.ll_subcribe_layout:
                selectPayType(1);
                payType="002";
                break;
            case R.id.ll_sugar_layout: //2.选择糖豆
                selectPayType(2);
                payType="012";
                break;
            case R.id.bt_send:
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                // Hides the soft keyboard before submitting the payment.
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                submitRedPacketPayment();
                break;
        }


    }
}
