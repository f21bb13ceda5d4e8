/*
 * Dialog built on the CommonDialog base that shows the report success layout.
 */
package com.zalnolix.im.dialog;

import android.content.Context;

import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.dialog.CommonDialog;

public class ReportSucceedDialog extends CommonDialog {

    public ReportSucceedDialog(Context context) {
        super(context);
    }

    @Override
    public int setLayoutId() {
        return R.layout.report_complaints_succeed_dialog;
    }

    @Override
    public int getTextViewId() {
        // Returns 0 rather than a resource id for the text view.
        return 0;
    }
}
