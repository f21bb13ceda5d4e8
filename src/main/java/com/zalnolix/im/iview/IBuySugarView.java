/*
 * Sugar-pack purchase result callbacks, with the response string or the error text.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 购买糖包 view
 */

public interface IBuySugarView extends BaseView {
    void buySugarSuccess(String response);
    void buySugarFail(String error);
}
