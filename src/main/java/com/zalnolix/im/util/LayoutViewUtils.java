/*
 * Fills reusable row layouts found by id. Each method sets a label and icon on known child views,
 * toggles the hint and arrow children, and returns the row or an inner view for further setup.
 * Every child id must exist in the row, since results of findViewById are used without null
 * checks.
 */
package com.zalnolix.im.util;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolix.im.R;

/**
 * 布局导入工具类
 */

public class LayoutViewUtils {
    public static LinearLayout setLayoutItemView(View pv, int ids, String label, boolean status, int resource, View.OnClickListener listener) {
        LinearLayout mLinearlayout = (LinearLayout) pv.findViewById(ids);
        TextView tv_label = (TextView) mLinearlayout.findViewById(R.id.item_label);

        tv_label.setText(label);
        ImageView mImageView = (ImageView) mLinearlayout.findViewById(R.id.item_image);
        mImageView.setImageResource(resource);
        // A true status turns the row into a display-only entry with hint text and no arrow, and
        // no click listener is attached in that case.
        if (status) {
            mLinearlayout.findViewById(R.id.ll_arrow).setVisibility(View.GONE);
            mLinearlayout.findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
        } else {
            mLinearlayout.findViewById(R.id.ll_arrow).setVisibility(View.VISIBLE);
            mLinearlayout.findViewById(R.id.tv_hint).setVisibility(View.GONE);
            mLinearlayout.setOnClickListener(listener);
        }
        return mLinearlayout;
    }


    public static LinearLayout setSettingLayoutItemView(View pv, int ids,int resource, String label, View.OnClickListener listener) {
        LinearLayout mLinearlayout = (LinearLayout) pv.findViewById(ids);
        TextView tv_label = (TextView) mLinearlayout.findViewById(R.id.item_label);
        tv_label.setText(label);
        ImageView mImageView = (ImageView) mLinearlayout.findViewById(R.id.item_image);
        mImageView.setImageResource(resource);
        // Unlike setLayoutItemView, hint and arrow both show and the row is always given the
        // listener.
        mLinearlayout.findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
        mLinearlayout.findViewById(R.id.ll_arrow).setVisibility(View.VISIBLE);
        mLinearlayout.setOnClickListener(listener);
        return mLinearlayout;
    }

    /**
     * Returns the ImageView when status is true, made visible with resources as its image;
     * otherwise it returns the EditText. The caller must cast to the type matching the status it
     * passed.
     */
    public static View setFillTeamInfoItemView(Activity activity, int ids, String tvLabel, String etHint, boolean status, int resources) {
        LinearLayout ll_parent = (LinearLayout) activity.findViewById(ids);
        TextView tv_label = (TextView) ll_parent.findViewById(R.id.tv_attr);
        tv_label.setText(tvLabel);

        EditText editText = (EditText) ll_parent.findViewById(R.id.et_value);
        editText.setHint(etHint);

        if (status) {
            ImageView imageView = (ImageView) ll_parent.findViewById(R.id.iv_oper);
            imageView.setImageResource(resources);
            imageView.setVisibility(View.VISIBLE);

            return imageView;
        } else {

            return editText;
        }

    }

}
