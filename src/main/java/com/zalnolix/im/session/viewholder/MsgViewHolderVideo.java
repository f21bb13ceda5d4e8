/*
 * Shows a video message's thumbnail and duration, and opens FileActivity for the message on tap.
 */
package com.zalnolix.im.session.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.media.BitmapDecoder;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.file.activity.FileActivity;

/**
 * 视频消息: 缩略图和时长，点击打开文件详情(下载/打开)
 */
public class MsgViewHolderVideo extends MsgViewHolderBase {

    private ImageView thumbImage;
    private TextView durationText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_video;
    }

    @Override
    protected void inflateContentView() {
        thumbImage = findViewById(R.id.message_item_video_thumb);
        durationText = findViewById(R.id.message_item_video_duration);
    }

    @Override
    protected void bindContentView() {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        String thumbPath = attachment.getThumbPath();
        // Decodes the local thumbnail only when a path exists. An empty path and a null result
        // from decoding both fall through to the default image.
        Bitmap thumb = TextUtils.isEmpty(thumbPath) ? null : BitmapDecoder.decodeSampledForDisplay(thumbPath);
        if (thumb != null) {
            thumbImage.setImageBitmap(thumb);
        } else {
            // The default drawable also replaces a bitmap left from a previous message when the
            // row is reused.
            thumbImage.setImageResource(R.drawable.nim_image_default);
        }
        // The duration is divided by 1000 before it is formatted as seconds.
        durationText.setText(TimeUtil.secToTime(attachment.getDuration() / 1000));
    }

    @Override
    protected void onItemClick() {
        FileActivity.start(context, message);
    }
}
