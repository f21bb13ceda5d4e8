/*
 * Opens the social share panel for WeChat, WeChat Moments, QQ and QZone, and reports each outcome
 * with a toast. shareNames maps each platform to the Chinese name that sUMShareListener puts in
 * front of the success, failure or cancel text. defaultShare sets the loading dialog, then builds
 * and opens a ShareAction with the caller's content and listener.
 */
package com.zalnolix.im.util;

import android.app.Activity;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zalnolix.im.widget.LoadingProgress;

import java.util.HashMap;

public class ShareHelperUtil {

    private static HashMap<SHARE_MEDIA, String> shareNames;

    static {
        shareNames = new HashMap<>();
        if (shareNames != null) {
            shareNames.put(SHARE_MEDIA.WEIXIN, "微信");
            shareNames.put(SHARE_MEDIA.QQ, "QQ");
            shareNames.put(SHARE_MEDIA.QZONE, "QQ空间");
            shareNames.put(SHARE_MEDIA.WEIXIN_CIRCLE, "微信朋友圈");
        }
    }

    private ShareHelperUtil() {
    }

    // 得到分享的名字
    public static String getShareName(SHARE_MEDIA share_media) {
        // A platform outside the four mapped ones gets null from the map.
        return shareNames != null ? shareNames.get(share_media) : "";
    }


    /**
     * The same four platforms that have names in shareNames, so every button shown has a toast
     * name.
     */
    public static final SHARE_MEDIA[] SHARE_MEDIAS =
            {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,};


    /**
     * 打开默认的分享面板
     */
    public static void defaultShare(Activity activity, String title, String description,
                                    String targetUrl, UMImage umImage,
                                    UMShareListener umShareListeners) {
        // Config.dialog is static: each share sets it to a dialog of its own activity.
        Config.dialog = new LoadingProgress(activity);
        // The caller's listener is the only one attached. Pass sUMShareListener to get the
        // standard toasts.
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIAS)
                .withTitle(title)
                .withText(description)
                .withTargetUrl(targetUrl)
                .withMedia(umImage)
                .setListenerList(umShareListeners)
                .open();
    }


    /**
     * A shared listener with no state that callers can pass to defaultShare. It only shows toasts.
     */
    public static UMShareListener sUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToolUtils.toast(getShareName(platform) + "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToolUtils.toast(getShareName(platform) + "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToolUtils.toast(getShareName(platform) + "分享取消");
        }
    };


}
