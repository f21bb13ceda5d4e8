/*
 * Candy claim-record fetch callbacks: response string on success, error text on failure.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 糖果领取记录接口
 */

public interface IGetCandyRecordView extends BaseView {
    void getRecordSuccess(String response);
    void getRecordFail(String error);
}
