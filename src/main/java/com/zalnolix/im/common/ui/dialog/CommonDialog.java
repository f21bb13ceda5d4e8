/*
 * Base for full-screen dialogs whose subclass supplies the layout id and an optional message view
 * id. Each constructor inflates the layout, makes a tap on it dismiss the dialog, looks up the
 * message view, and then stretches the window to fill the screen. setMessage writes into that view
 * afterwards.
 */
package com.zalnolix.im.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnolix.im.R;

public abstract class CommonDialog extends Dialog {

    /**
     * Called from this class's constructor before subclass fields are set, so the returned id must
     * not depend on them.
     */
    public abstract int setLayoutId();

    public abstract int getTextViewId();

    private Context mContext = null;
    private TextView dialogMsg;

    public CommonDialog(Context context) {
        super(context, R.style.dialog_default_style);
        mContext = context;
        init();
        setLayout();
    }

    public CommonDialog(Context context, int style) {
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
        View mainview = inflater.inflate(setLayoutId(), null);
        // Tapping the root view closes the dialog.
        mainview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        // Runs before setContentView, so dialogMsg is ready once construction ends; subclasses can
        // override findViewId to look up more views.
        findViewId(mainview);
        setContentView(mainview);
    }

    protected void findViewId(View mainView) {
        // 0 means the layout has no message view.
        if (getTextViewId() != 0) {
            dialogMsg = (TextView) mainView.findViewById(getTextViewId());
        }
    }

    /**
     * Show a prompt message
     */
    public void setMessage(String msg) {
        // Ignored when the layout has no message view or msg is null.
        if (dialogMsg != null && msg != null) {
            dialogMsg.setText(msg);
        }
    }

}
