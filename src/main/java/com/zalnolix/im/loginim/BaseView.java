package com.zalnolix.im.loginim;

/**
 * 基类的View
 *
 */
public interface BaseView {

	/**
	 * 显示进度条
	 */
	void showProgress();
	
	/**
	 * 隐藏进度条
	 */
	void hideProgress();

	/**
	 * tgt验证失败
	 * @param message
	 */
	void loginInvalid(String message);
}
