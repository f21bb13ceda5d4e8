package com.zalnolix.android.commons.presenter.view;

/**
 * presenter 所持有视图的标记接口
 */
public interface IBaseView {
}
