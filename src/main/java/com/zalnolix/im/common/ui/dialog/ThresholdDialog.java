/*
 * Threshold notice dialog that only gives CommonDialog its layout resource and a text view id
 * through two overrides.
 */
package com.zalnolix.im.common.ui.dialog;

import android.content.Context;

import com.zalnolix.im.R;

/**
 * 阈值提示框
 */
public class ThresholdDialog extends CommonDialog {

    public ThresholdDialog(Context context) {
        super(context);
    }
    @Override
    public int setLayoutId() {
        return R.layout.layout_pop_threshold_dialog;
    }

    @Override
    public int getTextViewId() {
        return R.id.tv_sign_success_tip;
    }
}
