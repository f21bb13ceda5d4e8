/*
 * Shows a rock-paper-scissors message as a single image chosen from the attachment's value,
 * without a chat bubble background.
 */
package com.zalnolix.im.session.viewholder;

import android.widget.ImageView;

import com.zalnolix.im.R;
import com.zalnolix.im.session.extension.GuessAttachment;

/**
 * 猜拳消息
 */
public class MsgViewHolderGuess extends MsgViewHolderBase {

    private ImageView guessImage;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_guess;
    }

    @Override
    protected void inflateContentView() {
        guessImage = findViewById(R.id.message_item_guess_image);
        // The width cap is borrowed from the thumbnail holder's max edge, so the image keeps the
        // same limit as other picture messages.
        guessImage.setMaxWidth(MsgViewHolderThumbBase.getImageMaxEdge());
    }

    @Override
    protected int leftBackground() {
        // Both directions return 0 instead of a drawable id.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void bindContentView() {
        GuessAttachment attachment = (GuessAttachment) message.getAttachment();
        if (attachment != null) {
            // Any value other than 1 or 2 falls through to the third image, so unexpected values
            // still show something.
            if (attachment.getValue().getValue() == 1) { // 石头 1
                guessImage.setImageResource(R.drawable.jsb_s);
            } else if (attachment.getValue().getValue() == 2) { // 剪刀 2
                guessImage.setImageResource(R.drawable.jsb_j);
            } else {
                guessImage.setImageResource(R.drawable.jsb_b); // 布 3
            }
        }
    }
}
