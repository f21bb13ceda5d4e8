/*
 * Maximum-identity lookup callbacks, receiving the response string or the error text.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 获取最大身份 view
 */

public interface IGetMaxIdentityView extends BaseView {
    void getMaxIdentitySuccess(String response);
    void getMaxIdentityFail(String error);
}
