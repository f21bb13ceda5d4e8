/*
 * Shows an audio or video call record inside the message list. inflateContentView looks up the
 * type icon and state text, and bindContentView fills them from the message's AVChatAttachment.
 * Received messages get the left-side icons with grey text, and sent ones the right-side icons
 * with white text. The text shows the call duration on success or a no-answer string for missed
 * and rejected calls.
 */
package com.zalnolix.im.session.viewholder;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.sys.TimeUtil;

/**
 * 音视频消息展示
 */
public class MsgViewHolderAVChat extends MsgViewHolderBase {

    private ImageView typeImage;
    private TextView stateText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_avchat;
    }

    @Override
    protected void inflateContentView() {
        typeImage = (ImageView) findViewById(R.id.message_item_avchat_type_img);
        stateText = (TextView) findViewById(R.id.message_item_avchat_state);
    }

    @Override
    protected void bindContentView() {
        // Without an attachment the views keep whatever they showed before. Both helpers below
        // cast the attachment to AVChatAttachment.
        if (message.getAttachment() == null) {
            return;
        }
        updateTypeImage();
        updateStateText();
    }

    private void updateTypeImage() {
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        if (isReceivedMessage()) {
            if (attachment.getType() == AVChatType.AUDIO) {
                typeImage.setImageResource(R.drawable.avchat_left_type_audio);
            } else {
                typeImage.setImageResource(R.drawable.avchat_left_type_video);
            }
            stateText.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
        } else {
            if (attachment.getType() == AVChatType.AUDIO) {
                typeImage.setImageResource(R.drawable.avchat_right_type_audio);
            } else {
                typeImage.setImageResource(R.drawable.avchat_right_type_video);
            }
            stateText.setTextColor(Color.WHITE);
        }
    }

    private void updateStateText() {
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        String text;
        // Success formats the duration with TimeUtil.secToTime, Missed and Rejected share one
        // string, and any other state shows blank text.
        switch (attachment.getState()) {
            case Success:
                text = TimeUtil.secToTime(attachment.getDuration());
                break;
            case Missed:
            case Rejected:
                    text = context.getString(R.string.avchat_no_pick_up);
                break;
            default:
                text = "";
                break;
        }
        stateText.setText(text);
    }
}
