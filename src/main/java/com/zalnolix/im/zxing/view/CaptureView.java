/*
 * Declares nothing itself; CapturePresenter's progressShow, progressDismiss and tgtInvalid calls
 * come from BaseView.
 */
package com.zalnolix.im.zxing.view;

import com.zalnolix.im.common.baseinterface.BaseView;

public interface CaptureView extends BaseView{
}
