/*
 * Candy grab callbacks: response string on success, error text on failure.
 */
package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 抢糖果
 */

public interface IGrabCandyView extends BaseView {
    void grabSuccess(String response);
    void grabFail(String error);
}
