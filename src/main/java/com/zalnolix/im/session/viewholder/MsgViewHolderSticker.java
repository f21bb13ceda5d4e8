/*
 * Shows a sticker message as a bare image with no bubble.
 */
package com.zalnolix.im.session.viewholder;

import android.widget.ImageView;

import com.zalnolix.im.R;
import com.zalnolix.im.session.emoji.MoonUtil;
import com.zalnolix.im.session.extension.StickerAttachment;

/**
 * 贴图消息: 只显示贴图，不要气泡
 */
public class MsgViewHolderSticker extends MsgViewHolderBase {

    private ImageView stickerImage;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_sticker;
    }

    @Override
    protected void inflateContentView() {
        stickerImage = findViewById(R.id.message_item_sticker_image);
    }

    @Override
    protected void bindContentView() {
        // The drawable comes from MoonUtil, looked up by the attachment's chartlet value.
        stickerImage.setImageResource(MoonUtil.getStickerRes(((StickerAttachment) message.getAttachment()).getChartlet()));
    }

    @Override
    protected int leftBackground() {
        // Returning 0 for both directions makes the base class clear the content background.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
