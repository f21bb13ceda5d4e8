/*
 * Shows a full-screen dialog that previews a parsed link (title, description and image) above an
 * edit box, with share and cancel buttons. The constructor stores the two click listeners and the
 * attachment, then calls init, which inflates the layout, binds the views and fills the title and
 * description. updateView can later refresh the image, title and description from another
 * attachment. getEditMessage reads what the user typed. updateView and the getters depend on the
 * view fields that init binds.
 */
package com.zalnolix.im.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.sys.ScreenUtil;
import com.zalnolix.im.session.extension.UrlParseAttachment;
import com.zalnolix.im.util.CheckUtils;

public class ShareEditDialog extends Dialog {

    /**
     * textView控件
     */
    private TextView descriptionView;
    public ImageView mImageView;
    private TextView titleView;
    /**
     * 按钮回调部分
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * 编辑框部分
     */
    private int maxLines = 0;
    private boolean singleLine = false;
    ///////////////一些控件样式的控制字段//////////////////////
    private Button positiveButton;
    private Button negativeButton;
    private int positiveTextResId = R.string.ok;
    private int negativeTextResId = R.string.cancel_text;
    private boolean extraFlag = false;
    private UrlParseAttachment attachment;
    private EditText editText;

    public ShareEditDialog(Context mContext,
                           View.OnClickListener mPositiveBtnListener,
                           View.OnClickListener mNegativeBtnListener, UrlParseAttachment attachment) {
        super(mContext, R.style.dialog_default_style);
        // The window is stretched to match the parent so the dimmed area covers the screen, while
        // init narrows only the inner root layout.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        this.positiveListener = mPositiveBtnListener;
        this.negativeListener = mNegativeBtnListener;
        this.attachment = attachment;
        // init reads the attachment, so it must be assigned first; a null attachment makes a
        // setText call throw inside init's try block, leaving the later views unbound.
        init();
    }

    protected void init() {
        setContentView(R.layout.share_dialog_uchat_edit_layout);
        try {
            LinearLayout rootLayout = (LinearLayout) this.findViewById(R.id.easy_edit_dialog_root);

            ViewGroup.LayoutParams rootLayoutLP = rootLayout.getLayoutParams();

            // The card width comes from ScreenUtil.getDialogWidth rather than from the full-screen
            // window width.
            rootLayoutLP.width = ScreenUtil.getDialogWidth();

            rootLayout.setLayoutParams(rootLayoutLP);


            titleView = (TextView) this.findViewById(R.id.easy_dialog_title_text_view);

            if (titleView != null) {
                titleView.setText(attachment.title);
            }
            descriptionView = (TextView)this.findViewById(R.id.tv_share_content);
            if (descriptionView!=null){
                descriptionView.setText(attachment.description);
                descriptionView.setVisibility(View.VISIBLE);
            }
            mImageView = (ImageView) this.findViewById(R.id.iv_share_edit_img);
            editText = (EditText) this.findViewById(R.id.easy_alert_dialog_edit_text);

            // A maxLines of 0 means no limit, so only a positive value is applied.
            if (maxLines > 0)
                editText.setMaxLines(maxLines);

            if (singleLine) {
                editText.setSingleLine();
            }


            View buttonLayoutView = this.findViewById(R.id.in_button_layout);
            if(buttonLayoutView!=null)
                positiveButton = (Button) buttonLayoutView.findViewById(R.id.easy_dialog_positive_btn);

            if (positiveButton != null) {
                // The resource label is set first and then replaced by the fixed share text, so
                // the share text is what shows.
                if (positiveTextResId != 0)
                    positiveButton.setText(positiveTextResId);

                positiveButton.setText("分享");
                // Clicking does not dismiss the dialog here; any closing is left to the listener
                // that was passed in.
                positiveButton.setOnClickListener(positiveListener);

            }


            // The cancel button is searched in the whole dialog, but only when the button layout
            // was found.
            if(buttonLayoutView!=null)
                negativeButton = (Button) this.findViewById(R.id.easy_dialog_negative_btn);

            if (negativeButton != null) {
                if (negativeTextResId != 0)
                    negativeButton.setText(negativeTextResId);

                negativeButton.setOnClickListener(negativeListener);

                negativeButton.setVisibility(View.VISIBLE);
            }



            // The variable is reused for the divider view; if the divider is missing, the
            // exception is caught below after both buttons are already set up.
            buttonLayoutView=this.findViewById(R.id.easy_dialog_btn_divide_view);

            buttonLayoutView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Picks the image source from the form of imgURL: a valid URL loads asynchronously, a non-URL
     * numeric string is used as a drawable resource id, and anything else falls back to the link
     * icon.
     */
    public void updateView(UrlParseAttachment attachment) {
        if (mImageView != null) {
            LogUtils.d("=======logo --shareeditDialog" + attachment.imgURL);
            if (CheckUtils.checkUrl(attachment.imgURL)) {
                ImageLoaderKit.dispaly(attachment.imgURL, mImageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // A load can complete with no bitmap, so that case gets the same
                        // placeholder as a failure.
                        if (loadedImage == null) {
                            mImageView.setImageResource(R.drawable.link_icon);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        mImageView.setImageResource(R.drawable.link_icon);
                    }
                });
            } else if (!TextUtils.isEmpty(attachment.imgURL)) {
                // logo stays null if parsing fails, so a resource is only set after a successful
                // parse.
                Integer logo = null;
                try {
                    logo = Integer.valueOf(attachment.imgURL);
                } catch (Exception e) {
                    e.printStackTrace();
                    mImageView.setImageResource(R.drawable.link_icon);
                }

                if (logo != null)
                    mImageView.setImageResource(logo);
            } else {
                mImageView.setImageResource(R.drawable.link_icon);
            }
        }

        if (titleView != null) {
            titleView.setText(attachment.title);
        }
        // If the description is null or empty, the link's webUrl is shown in its place.
        if (!TextUtils.isEmpty(attachment.description)) {
            descriptionView.setText(attachment.description);
        } else {
            descriptionView.setText(attachment.webUrl);
        }
        if (editText != null) {
            editText.setFocusable(true);
        }
    }

    public EditText getEdit() {
        return editText != null ? editText : null;
    }

    /**
     * Returns null only when the edit box was never bound; otherwise it returns the current text,
     * which may be empty.
     */
    public String getEditMessage() {
        return editText != null ? editText.getEditableText().toString() : null;
    }

    private int defaultMaxLines = 16;


}
