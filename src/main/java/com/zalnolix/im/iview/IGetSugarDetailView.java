/*
 * Sugar-pack detail callbacks: the response string on success, error text on failure.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 糖包详情 view
 */

public interface IGetSugarDetailView extends BaseView {
    void getSugarDetailSuccess(String response);
    void getSugarDetailFail(String error);
}
