package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 结果上报接口
 */

public interface IReportView extends BaseView {
    /**
     * 上报结果
     *
     * @param result true 成功，false 失败
     */
    void reportResult(boolean result);
}
