/*
 * Full-screen guide overlay built from a fixed layout whose tip text and top-left image are kept
 * for later. Tapping anywhere saves true under show_guide_person in Preferences and then
 * dismisses. setMessage formats the tip from a string resource, and the value "no" hides both kept
 * views.
 */
package com.zalnolix.im.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.config.preference.Preferences;

public class CustomGuidePersonDialog extends Dialog {

    private Context mContext = null;
    private TextView guideTip;
    private ImageView tvTopleftImg;

    public CustomGuidePersonDialog(Context context) {
        super(context, R.style.dialog_default_style);
        mContext = context;
        init();
        setLayout();
    }

    public CustomGuidePersonDialog(Context context, int style) {
        super(context, style);
        mContext = context;
        init();
        setLayout();
    }

    /**
     * FILL_PARENT is the older name for MATCH_PARENT; setting both dimensions makes the window
     * cover the screen.
     */
    private void setLayout() {
        WindowManager.LayoutParams Params = getWindow().getAttributes();
        Params.width = WindowManager.LayoutParams.FILL_PARENT;
        Params.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(Params);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainview = inflater.inflate(R.layout.layout_pop_guide_dialog, null);
        guideTip = (TextView) mainview.findViewById(R.id.tv_guide_msg);
        tvTopleftImg = (ImageView) mainview.findViewById(R.id.top_left_img);
        mainview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is written before dismiss on every tap, so repeated showings simply
                // rewrite true.
                Preferences.saveBoolean("show_guide_person", true);
                dismiss();
            }
        });
        setContentView(mainview);
    }

    public void setMessage(String msg) {
        if (guideTip != null && msg != null) {
            // msg is inserted into the label_guide_person_msg format string rather than shown as
            // is.
            guideTip.setText(mContext.getString(R.string.label_guide_person_msg, msg));
        }
        // For "no" the formatted text is still set first, and then both the tip and the image are
        // hidden.
        if (msg != null && msg.equals("no")) {
            tvTopleftImg.setVisibility(View.GONE);
            guideTip.setVisibility(View.GONE);
        }
    }
}
