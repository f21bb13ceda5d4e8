// Stand-in for the Umeng share SDK (com.umeng.socialize): no share platform app is installed here, so sharing reports an error.
package com.umeng.socialize;

import android.app.Activity;

import com.apkfuns.logutils.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMShareListener listener;
    private String title, text, targetUrl;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    /**
     * The image is ignored in this stub, while Umeng attaches it to the share.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setListenerList(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        // This stub shows no share board, unlike Umeng, and reports an error for the first listed
        // platform.
        fail(displayList != null && displayList.length > 0 ? displayList[0] : platform);
    }

    public void share() {
        fail(platform);
    }

    private void fail(SHARE_MEDIA media) {
        LogUtils.d("share " + media + ": " + title + " / " + text + " / " + targetUrl);
        if (listener != null) {
            listener.onError(media, new IllegalStateException(media + " is not installed"));
        }
    }
}
