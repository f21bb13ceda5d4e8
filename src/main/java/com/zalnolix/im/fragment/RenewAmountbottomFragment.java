/*
 * Bottom panel for renewing an order by a number of months. The add and subtract buttons change
 * buyCount, and each change rewrites the month label, the price at one yuan per month and the end
 * date. Confirm sends the order id from the host activity's intent and the count to
 * RenewPresenter. On start the fragment also asks SelectPayMethodPresenter for pay methods.
 * Renewal results come back through the view callbacks, which show a toast and close the host
 * activity a second later. The fragment is registered on EventBus from onActivityCreated until
 * onDestroy.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.entity.PayProtocol;
import com.zalnolix.im.entity.PayTypeProtocol;
import com.zalnolix.im.iview.IBuySugarView;
import com.zalnolix.im.iview.IRenewView;
import com.zalnolix.im.iview.ISelectPayMethodView;
import com.zalnolix.im.loginim.LoginActivity;
import com.zalnolix.im.presenter.BuySugarPresenter;
import com.zalnolix.im.presenter.RenewPresenter;
import com.zalnolix.im.presenter.SelectPayMethodPresenter;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.DateHelper;
import com.zalnolix.im.util.GsonUtils;

import java.util.Calendar;

import org.simple.eventbus.EventBus;

/**
 * Acts as the callback view for three presenters, so the presenters drive the panel's result
 * handling through the interface methods below.
 */
public class RenewAmountbottomFragment extends BaseFragment implements IBuySugarView, IRenewView, ISelectPayMethodView {

    private View mainview;
    private Button confim;
    private Button sub;
    private Button add;
    private Button mouthText;
    private TextView amount;
    private TextView time;
    /**
     * Months to renew, starting at one; the click handlers keep it at one or more.
     */
    private int buyCount = 1;
    private BuySugarPresenter buySugarPresenter;
    private RenewPresenter renewPresenter;
    private SelectPayMethodPresenter selectPayMethodPresenter;
    private TextView wealthNoEnough;
    private TextView closeWindow;
    /**
     * Balance taken from the pay method response, from the account entry of type "001".
     */
    private String wealthValue;
    private PayProtocol payProtocol;
    private boolean auto;
    /**
     * Order to renew, read from the "orderid" intent extra and passed unchanged to renewEqupiment.
     */
    private String orderId;
    /**
     * End date passed in by the host; when present it replaces the computed end date shown in
     * time.
     */
    private String dueTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_renew_amount_bottom_layout,container,false);
        return mainview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before initData, because initData attaches its listeners only to
        // views that are non-null.
        findViewId();
        initData();
        // The presenters are built after the listeners are attached, but the listeners read them
        // only on click, so they exist by the time they are used.
        buySugarPresenter = new BuySugarPresenter(this);
        renewPresenter = new RenewPresenter(this);
        selectPayMethodPresenter = new SelectPayMethodPresenter(this);
        // Shows the default end date, one month from now, with the last eight characters of the
        // helper's string cut off.
        String mon= DateHelper.getInstance().getDayByDate(Calendar.getInstance(), Calendar.MONTH, buyCount);
        time.setText(mon.substring(0,mon.length()-8));
        if(getActivity() != null){
            selectPayMethodPresenter.getSelectPayMethod(getActivity());
            if(getActivity().getIntent() != null){
                // The intent is read after the computed date is shown so that a "duetime" extra
                // can overwrite it.
                auto = getActivity().getIntent().getBooleanExtra("auto",false);
                orderId = getActivity().getIntent().getStringExtra("orderid");
                dueTime = getActivity().getIntent().getStringExtra("duetime");
                if(dueTime != null){
                    time.setText(dueTime);
                }
            }
        }
        // Registered here and unregistered in onDestroy, so events reach this fragment only
        // between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        if(confim != null){
            confim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog is shown only if one exists and is not already showing;
                    // confirm is disabled so repeated taps cannot send a second renewal while one
                    // is pending.
                    if (loadingProgress != null && !loadingProgress.isShowing()) {
                        loadingProgress.setMessage("续费中...");
                        loadingProgress.show(true);
                    }
                    confim.setEnabled(false);
                    renewPresenter.renewEqupiment(getActivity(),orderId,String.valueOf(buyCount));
                }
            });
        }

        if(sub != null){
            sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts only go down while above one. A tap at one disables the button
                    // instead, so from 2 one tap gives 1 (label "1个月", amount "1.0元") and the next
                    // tap greys the button out.
                    if(buyCount > 1){
                        buyCount--;
                        mouthText.setText(String.valueOf(buyCount)+"个月");
                        // The price is the count times 1.0, so three months shows "3.0元".
                        amount.setText(String.valueOf(buyCount*1.0)+"元");
                        sub.setBackgroundResource(R.drawable.button_sub_black);
                        String mon= DateHelper.getInstance().getDayByDate(Calendar.getInstance(), Calendar.MONTH, buyCount);
                        time.setText(mon.substring(0,mon.length()-8));
                    }else{
                        sub.setEnabled(false);
                        sub.setBackgroundResource(R.drawable.button_sub);
                    }
                }
            });
        }

        if(add != null){
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyCount++;
                    mouthText.setText(String.valueOf(buyCount)+"个月");
                    amount.setText(String.valueOf(buyCount*1.0)+"元");
                    // Leaving a count of one re-enables subtract, which the subtract handler may
                    // have disabled.
                    if(buyCount > 1){
                        sub.setEnabled(true);
                        sub.setBackgroundResource(R.drawable.button_sub_black);
                    }
                    String mon= DateHelper.getInstance().getDayByDate(Calendar.getInstance(), Calendar.MONTH, buyCount);
                    time.setText(mon.substring(0,mon.length()-8));
                }
            });
        }

    }

    private void findViewId() {
        if(mainview != null){
            sub = (Button) mainview.findViewById(R.id.bt_renew_sub);
            add = (Button) mainview.findViewById(R.id.bt_renew_add);
            mouthText = (Button) mainview.findViewById(R.id.bt_renew_text);
            amount = (TextView) mainview.findViewById(R.id.tv_renew_amount);
            time = (TextView) mainview.findViewById(R.id.tv_renew_time);
            confim = (Button) mainview.findViewById(R.id.bt_confim);
            wealthNoEnough = (TextView) mainview.findViewById(R.id.wealth_no_enough);
            // The not-enough-balance notice starts hidden.
            wealthNoEnough.setVisibility(View.GONE);
            closeWindow = (TextView) mainview.findViewById(R.id.tv_renew_close_window);
            if(closeWindow != null){
                closeWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() != null){
                            getActivity().finish();
                            // Plays a slide-down exit animation when the panel closes.
                            getActivity().overridePendingTransition(0, R.anim.abc_slide_out_bottom);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void buySugarSuccess(String jsonElement) {
        loadingProgressDismiss();
        if (confim != null) {
            confim.setEnabled(true);
        }
        if(getActivity() != null){
            if(jsonElement != null){
                // The presenter's result is compared as text, so only the exact string "true"
                // counts as success.
                if(jsonElement.toString().equals("true")){
                    ToastUtils.showShortToast(getActivity(),"购买糖罐成功");
                }else{
                    ToastUtils.showShortToast(getActivity(),"购买糖罐失败");
                }
            }
            // The host activity closes even when the result is null.
            getActivity().finish();
        }
    }

    @Override
    public void buySugarFail(String message) {
        loadingProgressDismiss();
        if (confim != null) {
            confim.setEnabled(false);
        }
        if(getActivity() != null){
            ToastUtils.showShortToast(getActivity(),message);
        }
    }

    @Override
    public void renewSuccess(String jsonElement) {
        if(getActivity() != null){
            if(jsonElement != null){
                // The server text is shown as the message. When the result is null, nothing
                // happens and the loading dialog stays open.
                ToastUtils.showShortToast(getActivity(),jsonElement);

                // Tells subscribers on the refresh tag to reload before this screen closes.
                EventBus.getDefault().post("true","com.zalnolix.activity.refresh.candy");
                // Waits one second so the toast can be seen. The activity is checked again because
                // the fragment may be detached by the time the delay ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }
                },1000);
            }
        }
    }

    @Override
    public void renewFail(String message) {
        // Failure closes the panel the same way as success, with the same one-second delay, but
        // posts no refresh event.
        if(getActivity() != null && message != null){
            ToastUtils.showShortToast(getActivity(),message.toString());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null){
                        getActivity().finish();
                    }
                }
            },1000);
        }
    }

    @Override
    public void payRedPacketSuccess(String content) {

    }

    @Override
    public void payRedPacketFail(String message) {

    }

    @Override
    public void getPayMethodSuccess(String message) {
        if(getActivity() != null){
            if(message != null){
                try {
                    // A parse error leaves payProtocol at its earlier value, which is null unless
                    // a previous call filled it.
                    payProtocol = GsonUtils.gson.fromJson(message, PayProtocol.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if(payProtocol != null){
                    // Every account entry is checked, so when several have type "001" and an
                    // amount, the last one wins.
                    for(PayTypeProtocol payTypeProtocol : payProtocol.account){
                        if(payTypeProtocol.amount != null && payTypeProtocol.type.equals("001")){
                            wealthValue = payTypeProtocol.amount;
                        }
                    }
                }else{
                    // If the response cannot be parsed, the raw response text is shown to the
                    // user.
                    ToastUtils.showShortToast(getActivity(),message.toString());
                }
            }else{
                ToastUtils.showShortToast(getActivity(), getActivity().getString(R.string.label_qingqiushibai));
            }
        }
    }

    @Override
    public void getPayMethodFail(String message) {
        if(getActivity() != null){
            ToastUtils.showShortToast(getActivity(),message);
        }
    }

    /**
     * Handles an expired login by clearing the friend, user, team and demo caches and the
     * preferences, then logging out of the NIM SDK. It then opens the login screen and posts "all"
     * on the exit tag so other screens close.
     */
    public void onTokenInvalide(String message) {
        if(message != null && getActivity() != null){
            FriendDataCache.getInstance().clear();
            NimUserInfoCache.getInstance().clear();
            TeamDataCache.getInstance().clearTeamCache();
            DemoCache.clear();
            Preferences.clear();
            NIMClient.getService(AuthService.class).logout();
            LoginActivity.start(getActivity());
            EventBus.getDefault().post("all","com.zalnolix.activity.exit");
        }
    }
}
