/*
 * Full-screen dialog showing a sign-success tip from a fixed layout. The constructors inflate it,
 * keep the tip view and stretch the window to fill the screen. Tapping anywhere dismisses the
 * dialog, and setMessage replaces the tip text.
 */
package com.zalnolix.im.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnolix.im.R;

public class CustomSignDialog extends Dialog {

    private Context mContext = null;
    private TextView signTip;

    public CustomSignDialog(Context context) {
        super(context, R.style.dialog_default_style);
        mContext = context;
        init();
        // The window is resized only after the content is set; both steps run inside the
        // constructor, so callers only need to call show().
        setLayout();
    }

    public CustomSignDialog(Context context, int style) {
        super(context, style);
        mContext = context;
        init();
        setLayout();
    }

    private void setLayout() {
        WindowManager.LayoutParams Params = getWindow().getAttributes();
        Params.width = WindowManager.LayoutParams.FILL_PARENT;
        Params.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(Params);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainview = inflater.inflate(R.layout.layout_pop_sign_dialog, null);
        signTip = (TextView) mainview.findViewById(R.id.tv_sign_success_tip);
        mainview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mainview);
    }

    public void setMessage(String msg) {
        // A null msg leaves the tip text from the layout unchanged.
        if (signTip != null && msg != null) {
            signTip.setText(msg);
        }
    }
}
