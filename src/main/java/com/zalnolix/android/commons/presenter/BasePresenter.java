/*
 * Generic presenter base that holds a view of type T, set at construction or replaced later, and
 * gives subclasses a connectivity check that delegates to NetWorkUtils.
 */
package com.zalnolix.android.commons.presenter;

import android.content.Context;

import com.zalnolix.android.commons.presenter.view.IBaseView;
import com.zalnolix.android.commons.utils.NetWorkUtils;

public class BasePresenter<T extends IBaseView> {

    protected T baseView;

    public BasePresenter(T baseView) {
        this.baseView = baseView;
    }

    public void setBaseView(T baseView) {
        this.baseView = baseView;
    }


    /**
     * 判断网络状态，是否连接
     */
    protected boolean isConnected(Context context) {
        return NetWorkUtils.isConnected(context);
    }
}
