/*
 * Two success and failure pairs, one for fetching pay methods and one for paying a red packet,
 * passing the response or error text.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 获取支付方式接口
 */

public interface ISelectPayMethodView extends BaseView {
    void getPayMethodSuccess(String response);
    void getPayMethodFail(String error);

    void payRedPacketSuccess(String response);
    void payRedPacketFail(String error);
}
