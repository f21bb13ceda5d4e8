/*
 * User sugar-pack info callbacks, receiving the response string or the error text.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 获取用户糖包信息 view
 */

public interface IGetSugarInfoView extends BaseView {
    void getSugarInfoSuccess(String response);
    void getSugarInfoFail(String error);
}
