/*
 * Every overload fills in the shared default options or a null listener and ends in the
 * four-argument display, which initialises the global ImageLoader on first use before queueing the
 * request.
 */
package com.zalnolix.im;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnolix.im.zxing.ImageLoaderOptionUtils;

/**
 * 图片加载：统一经过Universal-Image-Loader显示网络或本地图片
 */
public class ImageLoaderKit {

    public static void dispaly(String uri, ImageView imageView) {
        dispaly(uri, imageView, ImageLoaderOptionUtils.displayImageOptions, null);
    }

    public static void dispaly(String uri, ImageView imageView, DisplayImageOptions options) {
        dispaly(uri, imageView, options, null);
    }

    public static void dispaly(String uri, ImageView imageView, ImageLoadingListener listener) {
        dispaly(uri, imageView, ImageLoaderOptionUtils.displayImageOptions, listener);
    }

    public static void dispaly(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The first display call initialises the loader with the library's default configuration,
        // built from the view's application context so no activity is retained; imageView
        // therefore must not be null.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        imageLoader.displayImage(uri, imageView, options, listener);
    }

    /**
     * 图片地址是否是ImageLoader支持的格式（http、https、file、content、assets、drawable）
     */
    public static boolean isImageUriValid(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        // Any other scheme, including a plain path with no scheme prefix, maps to UNKNOWN and is
        // rejected.
        return ImageDownloader.Scheme.ofUri(uri) != ImageDownloader.Scheme.UNKNOWN;
    }
}
