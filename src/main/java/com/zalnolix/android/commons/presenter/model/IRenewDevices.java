/*
 * Requests an SMS code for a mobile number; unlike the sibling model interfaces it does not extend
 * IBaseModel.
 */
package com.zalnolix.android.commons.presenter.model;

import android.content.Context;

import com.zalnolix.android.commons.http.BaseCallback;

/**
 * 续签设备
 */
public interface IRenewDevices {

    void sendSMS(Context context, String mobile, BaseCallback baseCallback);
}
