/*
 * Static wrapper that sets a view's background drawable through View.setBackground.
 */
package com.zalnolix.im.common.ui.ptr;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View兼容方法
 */
public class ViewCompat {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
