/*
 * Member identity lookup callbacks: response string on success, error text otherwise.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 获取用戶身份 view
 */

public interface IGetMemberIdentityView extends BaseView {
    void getSuccess(String response);
    void getFail(String error);
}
