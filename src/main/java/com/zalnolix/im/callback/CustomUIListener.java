/*
 * Adapts UMeng share callbacks to one onResult(code, platform) hook: success, error and cancel
 * pass CodeValue SUCCESS, FAIL or CANCLE, and then a toast names the platform and the outcome.
 */
package com.zalnolix.im.callback;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalnolix.im.util.ShareHelperUtil;
import com.zalnolix.im.util.ToolUtils;

public class CustomUIListener implements UMShareListener {

    /**
     * Empty hook for subclasses; it runs before the toast, and it runs even when the platform is
     * null.
     */
    public void onResult(int code, SHARE_MEDIA share_media) {
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        onResult(CodeValue.SUCCESS, share_media);
        // No toast when the platform is null, because its name is needed for the message.
        if (share_media != null) {
            ToolUtils.toast(ShareHelperUtil.getShareName(share_media) + " 分享成功");
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        onResult(CodeValue.FAIL, share_media);
        if (share_media != null) {
            ToolUtils.toast(ShareHelperUtil.getShareName(share_media) + " 分享失败");
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        onResult(CodeValue.CANCLE, share_media);
        if (share_media != null) {
            ToolUtils.toast(ShareHelperUtil.getShareName(share_media) + " 分享取消");
        }
    }
}
