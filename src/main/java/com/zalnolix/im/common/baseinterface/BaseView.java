/*
 * Lets a presenter toggle progress display and report an invalid token to its view.
 */
package com.zalnolix.im.common.baseinterface;

/**
 * 所有presenter视图的公共接口
 */
public interface BaseView {

    void progressShow();

    void progressDismiss();

    /**
     * 身份令牌失效
     */
    void tgtInvalid(String message);
}
