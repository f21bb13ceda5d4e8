/*
 * Auto-renew result callbacks: response string on success, error text on failure.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 自动续费 view
 */

public interface IAutoRenewView extends BaseView {
    void autoRenewSuccess(String response);
    void autoRenewFail(String error);
}
