/*
 * Success and failure pairs for signing in, sign status and sign data: response strings on
 * success, error text on failure.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 签到 view
 */

public interface ISignView extends BaseView {
    void signSuccess(String response);
    void signFail(String error);

    void getSignStatusSuccess(String response);
    void getSignStatusFail(String error);

    void getSignDataSuceess(String response);
    void getSignDataFail(String error);
}
