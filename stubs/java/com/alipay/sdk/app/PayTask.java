// Stand-in for the Alipay SDK (com.alipay.sdk): no payment happens here, so pay answers "not paid" (6001) unless a test set it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPaidForTest;

    public PayTask(Activity activity) {
    }

    /** Test hook only: makes later pay(...) calls answer paid (9000). */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (sPaidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
