/*
 * Passes all three standard view constructors through to CustomHeadImageView unchanged and adds no
 * behaviour of its own, so it can be created from code or from XML layouts.
 */
package com.zalnolix.im.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形联系人头像
 */
public class HeadImageView extends CustomHeadImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
