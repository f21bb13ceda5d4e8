/*
 * Opens the Umeng share panel for a web link, with a title, text and an image taken from a
 * resource id. If initConfig was not called, the platform list is set on the first open.
 */
package com.zalnolix.im.util;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 网页分享
 */
public class ShareUtils {

    public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private static SHARE_MEDIA[] platforms;

    /**
     * 设置分享面板中的平台
     */
    public static void initConfig(Activity activity) {
        // The same four platforms are set on every call.
        platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    }

    /**
     * 打开分享面板
     */
    public static void submitOpenshare(Activity activity, String url, String title, String content, int imageRes) {
        if (platforms == null) {
            initConfig(activity);
        }
        // The image is built from imageRes, a drawable resource id, for the given activity.
        new ShareAction(activity).setDisplayList(platforms).withTitle(title).withText(content)
                .withTargetUrl(url).withMedia(new UMImage(activity, imageRes)).open();
    }
}
