/*
 * Callbacks for the has-sugar request, with the response string or error text.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 创建糖包
 */

public interface IHasSugarView extends BaseView {
    void hasSugarSuccess(String response);
    void hasSugarFail(String error);
}
