/*
 * Renew request callbacks: response string on success, error text on failure.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * im赠送天数 view
 */

public interface IRenewView extends BaseView {
    void renewSuccess(String response);
    void renewFail(String error);
}
