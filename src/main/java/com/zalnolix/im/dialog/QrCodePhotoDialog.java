/*
 * Dialog built on the CommonDialog base that shows the QR code save layout, with a text view and
 * an image view whose picture callers set.
 */
package com.zalnolix.im.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.dialog.CommonDialog;

public class QrCodePhotoDialog extends CommonDialog {

    private ImageView qrCodeImageView;

    public QrCodePhotoDialog(Context context) {
        super(context);
    }

    @Override
    public int setLayoutId() {
        return R.layout.qrcode_save_photo;
    }

    @Override
    public int getTextViewId() {
        return R.id.tv_toast;
    }

    @Override
    protected void findViewId(View mainView) {
        super.findViewId(mainView);
        // Until findViewId runs, this field is null and setImage silently ignores the call.
        qrCodeImageView = (ImageView) mainView.findViewById(R.id.iv_toast);
    }

    public void setImage(int redId) {

        if (qrCodeImageView != null) {
            qrCodeImageView.setImageResource(redId);
        }

    }
}
