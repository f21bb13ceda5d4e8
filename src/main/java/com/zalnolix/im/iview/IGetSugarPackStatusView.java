/*
 * Callbacks for whether sugar packs are enabled, with the response string or error text.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 是否开启糖包 view
 */

public interface IGetSugarPackStatusView extends BaseView {
    void getStatusSuccess(String response);
    void getStatusFail(String error);
}
