/*
 * Adds a cast-free view lookup and guarded show and dismiss calls for the inherited
 * loadingProgress dialog.
 */
package com.zalnolix.im.common.activity;

import android.view.View;

/**
 * 带标题栏和加载框的Activity基类
 */
public abstract class TActionActivity extends BaseActivity {

    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    protected void loadingProgressShow() {
        // Skipped while finishing, since showing a dialog on a closing window can fail.
        if (loadingProgress != null && !loadingProgress.isShowing() && !isFinishing()) {
            loadingProgress.show();
        }
    }

    protected void loadingProgressDismiss() {
        if (loadingProgress != null && loadingProgress.isShowing()) {
            loadingProgress.dismiss();
        }
    }
}
