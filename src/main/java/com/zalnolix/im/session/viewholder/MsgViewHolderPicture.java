/*
 * Shows an image message, animated ones included, through the GIF holder base, and opens
 * WatchMessageGifActivity on tap.
 */
package com.zalnolix.im.session.viewholder;

import com.zalnolix.im.R;
import com.zalnolix.im.session.activity.WatchMessageGifActivity;

/**
 * 图片消息(含动图): 显示缩略图，点击全屏查看
 */
public class MsgViewHolderPicture extends MsgViewHolderGifBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected String thumbFromSourceFile(String sourcePath) {
        // Returns the source path itself rather than a separate thumbnail path.
        return sourcePath;
    }

    @Override
    protected void onItemClick() {
        WatchMessageGifActivity.start(context, message);
    }
}
