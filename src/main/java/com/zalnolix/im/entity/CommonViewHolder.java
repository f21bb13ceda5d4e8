/*
 * Holds references to a list row's image and text views so they can be reused.
 */
package com.zalnolix.im.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder {

    public ImageView leftImageview;
    public TextView rightSubTextView;
    public TextView tvTitle;
    public TextView tvSubTitle;
    public TextView rightSmallImage;

}
