/*
 * Shows two charts and labels, one for the wealth balance against its threshold and one for the
 * subscribe balance against its non-withdrawable amount. initData starts the request through
 * MyAssertPresenter and meanwhile fills the views from cached preference strings, showing the
 * loading indicator only when that cache is incomplete. The presenter reports back through
 * getAssertSuccess or getAssertFail; on success the JSON array is split into wealth and subscribe
 * parts, each passed to updateView, which redraws that section and saves it as the new cache.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.iview.IGetAssertView;
import com.zalnolix.im.presenter.MyAssertPresenter;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.view.CircleChat;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAssertActivity extends TActionActivity implements View.OnClickListener,IGetAssertView {

    private CircleChat wealthCircleView;
    private CircleChat subscribeCircleview;
    private TextView subscribeText;//认购
    private TextView wealtherText;//财富
    private TextView wealthAccountText;//余额
    private TextView wealthThresholdText;//萌好门槛
    private TextView subscribeAssertText;//额度
    private TextView cannotDepositText;//不可提现
    private MyAssertPresenter myAssertPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_assert_layout);
        setTitle(getString(R.string.label_with_drawdeposit));
        findViewId();
        initData();
    }

    private void initData(){
        // The presenter holds this activity as its view and calls getAssertSuccess or
        // getAssertFail when the request ends.
        myAssertPresenter = new MyAssertPresenter(this);
        myAssertPresenter.getAssertInfo(this);
        // setCacheData runs inside this check, so if the indicator is null or already showing, the
        // cache is not displayed either; otherwise the indicator is shown only when no complete
        // cache was found.
        if (loadingProgress != null && !loadingProgress.isShowing()){
            if (!setCacheData()){
                loadingProgress.show();
            }
        }
    }

    /**
     * 设置缓存数据,返回true表示有缓存数据，false表示没有缓存数据
     */
    private boolean setCacheData(){
        boolean hasCacheData = false;
        String accountBalance = PreferenceUtils.getPrefString(this,"account_balance",null);
        String accountThresholdAmount = PreferenceUtils.getPrefString(this,"account_threshold_amount",null);
        String subscribeBalance = PreferenceUtils.getPrefString(this,"subscribe_balance",null);
        String subscribeUncash = PreferenceUtils.getPrefString(this,"subscribe_uncash",null);
        // All four keys must be present; a partial cache shows nothing and leaves the loading
        // indicator to cover the wait.
        if (accountBalance != null && accountThresholdAmount != null && subscribeBalance != null
                && subscribeUncash != null) {
            hasCacheData = true;
            // saveData is false because these values came from the cache and need not be written
            // back.
            updateView(accountBalance,accountThresholdAmount, subscribeBalance, subscribeUncash,false);
        }
        return hasCacheData;
    }

    private void updateView(String accountBalance,String accountThresholdAmount,
                            String subscribeBalance,String subscribUncash,boolean saveData){
        // Each section is drawn only when both of its strings are non-null, which lets
        // getAssertSuccess update the wealth and subscribe parts in separate calls by passing
        // nulls for the other one.
        if (accountBalance != null && accountThresholdAmount != null){
            wealthAccountText.setText(getString(R.string.label_remain_sugar_amount,accountBalance));
            refreshCircle(Float.valueOf(accountBalance));
            wealthThresholdText.setText(getString(R.string.label_remain_sugar_amount,accountThresholdAmount));
            // The chart uses balance plus threshold as the whole.
            float allAmount = Float.valueOf(accountBalance) + Float.valueOf(accountThresholdAmount);
            wealtherText.setText(String.valueOf(accountBalance));
            // For balance 30 and threshold 10: 10 * 100 / 40 = 25. When both are 0 the value
            // is 0.
            float  value  = allAmount == 0 ? 0 : Float.valueOf(accountThresholdAmount) * 100/ allAmount;
            wealthCircleView.setValue((float) (value));
            // Only network results pass true here, so the cache holds the last values received
            // from the server.
            if (saveData){
                PreferenceUtils.setPrefString(this,"account_balance",accountBalance);
                PreferenceUtils.setPrefString(this,"account_threshold_amount",accountThresholdAmount);
            }
        }
        if (subscribeBalance != null && subscribUncash != null){
            subscribeAssertText.setText(getString(R.string.label_remain_sugar_amount,subscribeBalance));
            refreshSubCircle(Float.valueOf(subscribeBalance));
            cannotDepositText.setText(getString(R.string.label_remain_sugar_amount,subscribUncash));
            float allAmount = Float.valueOf(subscribeBalance) + Float.valueOf(subscribUncash);
            subscribeText.setText(String.valueOf(subscribeBalance));
            // Share of the subscribe total that cannot be withdrawn, for example balance 15 and
            // uncash 5 give 5 * 100 / 20 = 25; a zero total gives 0 instead of dividing by zero.
            float value = allAmount == 0 ? 0 : Float.valueOf(subscribUncash) * 100 / allAmount;
            subscribeCircleview.setValue(value);
            if (saveData){
                PreferenceUtils.setPrefString(this,"subscribe_balance",subscribeBalance);
                PreferenceUtils.setPrefString(this,"subscribe_uncash",subscribUncash);
            }
        }
    }
    @Override
    protected void findViewId() {
        wealtherText = (TextView) findViewById(R.id.tv_wealth);
        subscribeText = (TextView) findViewById(R.id.tv_subscribe);
        wealthAccountText = (TextView) findViewById(R.id.tv_wealth_acccount);
        wealthThresholdText = (TextView) findViewById(R.id.tv_account_threshold);
        subscribeAssertText = (TextView) findViewById(R.id.tv_subscribe_assert);
        cannotDepositText = (TextView) findViewById(R.id.tv_cannot_deposit);
        wealthCircleView = (CircleChat) findViewById(R.id.wealth_circleview);
        wealthCircleView.setOnClickListener(this);
        subscribeCircleview = (CircleChat) findViewById(R.id.subscribe_circleview);
        subscribeCircleview.setOnClickListener(this);
    }

    public void refreshCircle(float v) {
        wealthCircleView.setValue(v);
    }

    public void refreshSubCircle(float v) {
        subscribeCircleview.setValue(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    public void getAssertSuccess(String result) {
        loadingProgressDismiss();
        if (result != null){
            try{
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The first array element is read as the wealth account and every later
                    // element as the subscribe account, so with more than two elements the last
                    // one decides the subscribe section.
                    if (i == 0){
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        // getString throws when a key is missing; the catch below then ends the
                        // loop, and sections already updated keep their new values and cache.
                        String balance = jsonObject.getString("account_balance");
                        String thresholdAmount = jsonObject.getString("account_threshold_amount");
                        updateView(balance,thresholdAmount,null,null,true);
                    }else {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        String balance = jsonObject.getString("subscribe_balance");
                        String uncash = jsonObject.getString("subscribe_uncash");
                        updateView(null,null,balance,uncash,true);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // A null result shows an error toast; the loading indicator was already dismissed
            // above.
            ToastUtils.showShortToast(this, R.string.label_qingkongliaotianji);
        }
    }

    @Override
    public void getAssertFail(String errorMessage) {
        loadingProgressDismiss();
        ToastUtils.showShortToast(this,getString(R.string.label_zhuangbeitangguan));
    }
}
