/*
 * Lets the user enter a recharge amount, asks the server for an order string, and passes that
 * string to the Alipay SDK's PayTask on a background thread. Control runs from checkAmount to
 * requestOrder, which posts the amount. The success callback calls startAlipayPay, which runs the
 * payment on a new thread. The result then goes back through PayResultHandler on the main thread
 * to handlePayResult. The handler reaches the activity only through a weak reference. A successful
 * payment closes the screen with RESULT_OK for callers that used startActivityResult.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.entity.PayResult;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayAmountActivity extends BaseActivity {
    private EditText amountInput;
    /**
     * Message code the pay thread puts in msg.what; it is the only case PayResultHandler switches
     * on.
     */
    private static final int MSG_PAY_RESULT = 1;
    /**
     * Built when the activity is constructed on the main thread, so the Handler binds to the main
     * looper and results posted from the pay thread are handled where the UI can be touched.
     */
    private PayResultHandler payHandler = new PayResultHandler(this);

    /**
     * 阿里支付动作
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AliPayAmountActivity.class));
    }

    /**
     * 阿里支付获取结果
     */
    public static void startActivityResult(Activity context, int reqcode) {
        // Use this variant when the caller needs to know the outcome; handlePayResult calls
        // setResult(RESULT_OK) before finishing on a successful payment.
        context.startActivityForResult(new Intent(context, AliPayAmountActivity.class), reqcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_account);
        setTitle("账户充值");
        setHintText("我的账户");
        findViewId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void findViewId() {
        amountInput = (EditText) findId(R.id.et_pay_amount);
        findId(R.id.bt_confim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAmount();
            }
        });
    }

    /**
     * 验证数据的合法性
     */
    private void checkAmount() {
        if (amountInput != null) {
            showKeyboard(false);
            // Only emptiness is checked here; text such as 12.50 is sent unchanged as the money
            // field, and range checking is left to the server.
            String amount = amountInput.getText().toString();
            if (TextUtils.isEmpty(amount)) {
                Toast.makeText(this, "请输入您要充值的金额!", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Any exception thrown while requestOrder runs is caught and reported with the
                    // out-of-range toast rather than closing the screen.
                    requestOrder(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolUtils.toast("输入金额超过有效范围");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning RESULT_OK also closes this one, without this screen setting its
        // own result here.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    private void requestOrder(String amount) {
        // Each of the three callbacks below dismisses loadingProgress first, so the dialog never
        // stays up after a reply.
        progressShow();
        HashMap<String, String> map = new HashMap<>();
        map.put("money", amount);
        map.put("from", "uchat");
        AppNetUtils.post(this, "https://api.paymall.example/recharge/alipay", map, new UchatCallBack() {

            @Override
            public void tgtInvalid(String error) {
                loadingProgress.dismiss();
                showLoginOther(error);
            }

            @Override
            public void failure(String statusCode, String error) {
                loadingProgress.dismiss();
                ToolUtils.toast(error);
            }

            @Override
            public void success(String obj) {
                loadingProgress.dismiss();
                // An empty body only closes the dialog; the user gets no message in that case.
                if (!TextUtils.isEmpty(obj)) {
                    try {
                        JSONObject jsonObject = new JSONObject(obj);
                        // getString throws JSONException when orderInfo is absent, which lands in
                        // the catch below and shows the order-failure toast.
                        String orderInfo = jsonObject.getString("orderInfo");
                        if (orderInfo != null) {
                            startAlipayPay(orderInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToolUtils.toast("获取订单失败，请稍后重试");
                    }
                }
            }
        });
    }

    private void startAlipayPay(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread; the second
        // argument asks the SDK to show its loading indicator.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AliPayAmountActivity.this);
                try {
                    String result = alipay.pay(orderInfo, true);
                    Message msg = new Message();
                    msg.what = MSG_PAY_RESULT;
                    msg.obj = result;
                    // The message carries the raw result string back to the main thread. If pay
                    // throws, nothing is sent and no result reaches the user.
                    payHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handlePayResult(String resultMsg) {
        // PayResult parses the raw string; only its resultStatus chooses the branch below.
        PayResult result = new PayResult(resultMsg);
        // 9000: 支付成功, 8000: 支付结果确认中
        String resultStatus = result.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the WeakReference lets the
     * activity be collected while a payment is still running.
     */
    private static class PayResultHandler extends Handler {
        private WeakReference<AliPayAmountActivity> activityRef;

        public PayResultHandler(AliPayAmountActivity activity) {
            activityRef = new WeakReference<AliPayAmountActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AliPayAmountActivity activity = activityRef.get();
            // If the activity is already gone, the pay result is dropped without any message.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_PAY_RESULT:
                        activity.handlePayResult((String) msg.obj);
                        break;
                }
            }
        }
    }
}
