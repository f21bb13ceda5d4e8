/*
 * Builds an alert from a fixed layout with an optional title, an optional message and up to two
 * buttons. Callers set the texts and add buttons before calling show. Each added button becomes
 * visible, dismisses the dialog when tapped and then runs the caller's listener if one was given.
 * Adding the negative button also shows the divider between the two buttons.
 */
package com.zalnolix.im.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolix.im.R;

/**
 * 标题、内容和一到两个按钮的提示框
 */
public class EasyAlertDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Separator between the two buttons, shown only once a negative button has been added.
     */
    private View divideView;

    public EasyAlertDialog(Context context) {
        super(context, R.style.dialog_default_style);
        setContentView(R.layout.nim_easy_alert_dialog_layout);
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        messageView = (TextView) findViewById(R.id.easy_dialog_message_text_view);
        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        divideView = findViewById(R.id.easy_dialog_btn_divide_view);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // Empty or null text hides the message view.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void addPositiveButton(CharSequence text, final View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void addNegativeButton(CharSequence text, final View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        divideView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by both add methods. Calling it again for the same button replaces its text and its
     * click handler.
     */
    private void setButton(Button button, CharSequence text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null listener is allowed, and the button then only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
