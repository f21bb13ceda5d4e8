/*
 * Offers a two-item chooser, camera or gallery, and starts PickImageActivity for the chosen source
 * with the caller's request code and options. The resulting path comes back in the calling
 * activity's onActivityResult.
 */
package com.zalnolix.im.common.media.picker;

import android.app.Activity;
import android.content.Context;

import com.zalnolix.im.common.ui.dialog.CustomAlertDialog;

/**
 * 选择头像等图片：拍照或从相册选择，结果以"file_path"返回给调用的Activity
 */
public class PickImageHelper {

    public static class PickImageOption {
        /**
         * 选择框标题
         */
        public int titleResId;
        /**
         * 是否可多选（裁剪时只选一张）
         */
        public boolean multiSelect = true;
        /**
         * 是否裁剪为cropOutputImageWidth × cropOutputImageHeight
         */
        public boolean crop = false;
        /**
         * These defaults match the fallback sizes PickImageActivity uses when the extras are
         * missing.
         */
        public int cropOutputImageWidth = 720;
        public int cropOutputImageHeight = 720;
    }

    /**
     * context must be an Activity, since it is cast when an item is tapped. A null context does
     * nothing, and option must not be null.
     */
    public static void pickImage(final Context context, final int requestCode, final PickImageOption option) {
        if (context == null) {
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        // 0 means no title.
        if (option.titleResId != 0) {
            dialog.setTitle(context.getString(option.titleResId));
        }
        dialog.addItem("拍照", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                PickImageActivity.start((Activity) context, requestCode, PickImageActivity.FROM_CAMERA, option);
            }
        });
        dialog.addItem("从相册中选择", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                PickImageActivity.start((Activity) context, requestCode, PickImageActivity.FROM_LOCAL, option);
            }
        });
        dialog.show();
    }
}
