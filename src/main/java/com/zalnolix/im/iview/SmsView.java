package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 用户注册验证注册接口
 */

public interface SmsView extends BaseView {
    /**
     * 短信验证结果
     */
    void smsResult(boolean result, String erro, String message);

    /**
     * 发送短信验证结果
     */
    void sendSmsResult(boolean result);
}
