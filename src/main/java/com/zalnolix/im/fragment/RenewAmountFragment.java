/*
 * Lets the user pick how many months to renew, shows the resulting price and expiry date, and
 * submits the renewal. The months field drives three things: the months label, the amount at one
 * unit per month, and the expiry text. The order id and an optional due time arrive as extras on
 * the host activity's intent. Confirm calls the renew presenter, and renewSuccess posts a refresh
 * tag on EventBus before closing the activity after one second. Presenters are attached in
 * onActivityCreated and detached in onDestroy, so the fragment is their view only between those
 * two points.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.R;
import com.zalnolix.im.entity.PayProtocol;
import com.zalnolix.im.entity.PayTypeProtocol;
import com.zalnolix.im.iview.IBuySugarView;
import com.zalnolix.im.iview.IRenewView;
import com.zalnolix.im.iview.ISelectPayMethodView;
import com.zalnolix.im.presenter.BuySugarPresenter;
import com.zalnolix.im.presenter.RenewPresenter;
import com.zalnolix.im.presenter.SelectPayMethodPresenter;
import com.zalnolix.im.util.DateHelper;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;

import java.util.Calendar;

import org.simple.eventbus.EventBus;

/**
 * 续费金额界面
 */
public class RenewAmountFragment extends BaseFragment implements IBuySugarView, IRenewView, ISelectPayMethodView {

    private View rootView;
    private Button subButton;
    private Button addButton;
    private Button monthsButton;
    private TextView amountText;
    private TextView timeText;
    private Button confirmButton;
    private RenewPresenter renewPresenter;
    private BuySugarPresenter buySugarPresenter;
    private SelectPayMethodPresenter selectPayMethodPresenter;
    /**
     * Starts at one, the lower bound the minus button keeps. Each plus or minus click moves it by
     * one and recomputes the labels.
     */
    private int months = 1;
    private String orderId;
    private PayProtocol payProtocol;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in rootView because initViews looks up every widget through it and does nothing
        // when it is null.
        rootView = inflater.inflate(R.layout.fragment_renew_amount_bottom_layout, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be found before listeners are set, because setClickListeners skips any button
        // that is still null.
        initViews();
        setClickListeners();
        buySugarPresenter = new BuySugarPresenter();
        buySugarPresenter.attach(this);

        renewPresenter = new RenewPresenter();
        renewPresenter.attach(this);

        selectPayMethodPresenter=new SelectPayMethodPresenter();
        selectPayMethodPresenter.attach(this);

        // Expiry preview counted from today plus the current months value. The last eight
        // characters of the helper's string are cut off before display.
        String tiemText = DateHelper.getInstance().getDayByDate(Calendar.getInstance(), Calendar.MONTH, months);

        timeText.setText(tiemText.substring(0, tiemText.length() - 8));

        if (getActivity() != null) {
            selectPayMethodPresenter.getSelectPayMethod(getActivity());
            if (getActivity().getIntent() != null) {
                getActivity().getIntent().getBooleanExtra("auto", false);

                // orderId stays null if the extra is absent and is passed unchanged to the renew
                // request.
                orderId = getActivity().getIntent().getStringExtra("orderid");
                String dueTime = getActivity().getIntent().getStringExtra("duetime");
                // A due time supplied by the caller replaces the computed preview above. The label
                // keeps showing it until a plus or minus click recomputes it.
                if (dueTime != null)
                {
                    timeText.setText(dueTime);
                }
            }
        }

        // Registered here and unregistered in onDestroy, so the bus drops its reference when the
        // fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        buySugarPresenter.dettach();
        renewPresenter.dettach();
        selectPayMethodPresenter.dettach();
    }

    /**
     * 绑定按钮事件
     */
    private void setClickListeners() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the progress dialog only when it is not already visible, so a second
                    // tap does not show it again.
                    if (loadingProgress != null && !loadingProgress.isShowing()) {
                        loadingProgress.setMessage("续费中...");
                        loadingProgress.show(true);
                    }
                    // Disabled to block a second submit while the request runs. Neither renew
                    // callback enables it again, since both close the activity when given a
                    // message.
                    confirmButton.setEnabled(false);
                    // Months is sent as a decimal string, for example "3" after two plus clicks
                    // from the start.
                    renewPresenter.renewEqupiment(getActivity(), orderId, String.valueOf(months));
                }
            });
        }


        if (subButton != null) {
            subButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At one month the click goes no lower. Instead it disables the minus button
                    // and switches its background until plus enables it again.
                    if (months > 1) {
                        months--;
                        monthsButton.setText(String.valueOf(months) + "个月");
                        // Amount is months times 1.0, so three months shows "3.0元".
                        amountText.setText(String.valueOf(months * 1.0) + "元");
                        subButton.setBackgroundResource(R.drawable.button_sub_black);
                        String tiemText = DateHelper.getInstance().getDayByDate(Calendar.getInstance(), Calendar.MONTH, months);
                        timeText.setText(tiemText.substring(0, tiemText.length() - 8));
                    } else {
                        subButton.setEnabled(false);
                        subButton.setBackgroundResource(R.drawable.button_sub);
                    }
                }
            });
        }

        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    months++;
                    monthsButton.setText(String.valueOf(months) + "个月");
                    amountText.setText(String.valueOf(months * 1.0) + "元");
                    // After any increment months is at least two, so this branch always re-enables
                    // the minus button.
                    if (months > 1) {
                        subButton.setEnabled(true);
                        subButton.setBackgroundResource(R.drawable.button_sub_black);
                    }

                    String tiemText = DateHelper.getInstance().getDayByDate(Calendar.getInstance(), Calendar.MONTH, months);
                    timeText.setText(tiemText.substring(0, tiemText.length() - 8));
                }
            });
        }

    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        if (rootView != null) {
            subButton = (Button) rootView.findViewById(R.id.bt_renew_sub);
            addButton = (Button) rootView.findViewById(R.id.bt_renew_add);

            monthsButton = (Button) rootView.findViewById(R.id.bt_renew_text);
            amountText = (TextView) rootView.findViewById(R.id.tv_renew_amount);
            timeText = (TextView) rootView.findViewById(R.id.tv_renew_time);
            confirmButton = (Button) rootView.findViewById(R.id.bt_confim);


            final TextView money=(TextView)rootView.findViewById(R.id.wealth_no_enough);
            money.setVisibility(View.GONE);
            TextView shutDown = (TextView) rootView.findViewById(R.id.tv_renew_close_window);
            if (shutDown != null) {
                shutDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, R.anim.abc_slide_out_bottom);
                        }
                    }
                });
            }
        }
    }



    @Override
    public void buySugarSuccess(String s) {
        // Dismisses the loading dialog and re-enables confirm before reporting the result.
        progressDismiss();
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
        if (getActivity() != null) {
            if (s != null) {
                // Only the exact string "true" counts as success, and any other non-null value
                // shows the failure toast. A null value shows nothing, but the activity closes in
                // all three cases while attached.
                if (s.equals("true")) {
                    ToolUtils.toast("购买糖罐成功");
                } else {
                    ToolUtils.toast("购买糖罐失败");
                }
            }
            getActivity().finish();
        }
    }

    @Override
    public void buySugarFail(String s) {
        progressDismiss();
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }
        if (getActivity() != null) {
            ToolUtils.toast(s);
        }
    }



    @Override
    public void renewSuccess(String s) {
        if (getActivity() != null) {
            if (s != null) {
                ToolUtils.toast(s);
                // Posts "true" under the tag that RenewSugarBowlFragment.refresh subscribes to,
                // making that page reload its sugar bowl info.
                EventBus.getDefault().post("true", "com.zalnolix.activity.refresh.candy");
                // Closes the activity after one second so the toast is seen first. The activity is
                // checked again because the fragment may be detached by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 1000);
            }
        }

    }

    @Override
    public void renewFail(String s) {
        if (getActivity() != null) {
            // A null message means no toast and no close, so the screen stays open.
            if (s != null) {
                ToolUtils.toast(s);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 1000);
            }
        }
    }


    @Override
    public void getPayMethodSuccess(String s) {
        if(getActivity()!=null){
            if(s!=null){
                try {
                    // On malformed JSON the exception is logged and payProtocol keeps its previous
                    // value. That value is null on first load, so the raw response is shown as a
                    // toast.
                    payProtocol = GsonUtils.gson.fromJson(s, PayProtocol.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if(payProtocol!=null){

                    for(PayTypeProtocol pay:payProtocol.account){
                        if(pay.amount!=null){
                            if(pay.type.equals("001")){
                                String amount=pay.amount;
                            }
                        }

                    }
                }else{
                    ToolUtils.toast(s);
                }
            }else{
                // A null response shows the generic request-failed string.
                ToolUtils.toast(getActivity().getString(R.string.label_qingqiushibai));
            }


        }
    }

    @Override
    public void getPayMethodFail(String s) {

        if(getActivity()!=null){
            ToolUtils.toast(s);
        }


    }

    @Override
    public void payRedPacketSuccess(String s) {

    }

    @Override
    public void payRedPacketFail(String s) {

    }
}
