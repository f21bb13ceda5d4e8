/*
 * Lets the user pick a video, copies it to a local file through ImageAction.toFile and sends it as
 * a video message. The message's duration, width and height are read from the file with
 * MediaMetadataRetriever. A metadata failure leaves those values at 0 and the message is still
 * sent.
 */
package com.zalnolix.im.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.zalnolix.im.R;

import java.io.File;

/**
 * 选视频发送，时长和宽高从视频文件读取
 */
public class VideoAction extends BaseAction {

    private static final int PICK_VIDEO = 2;

    public VideoAction() {
        super(R.drawable.nim_message_plus_video, R.string.input_panel_video);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        getActivity().startActivityForResult(intent, makeRequestCode(PICK_VIDEO));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // mp4 is the extension only when the MIME type gives none.
        File file = ImageAction.toFile(getActivity(), data.getData(), "mp4");
        if (file == null) {
            return;
        }
        long duration = 0;
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            // extractMetadata may return null for a missing key, and parsing null throws. The
            // values not yet read then stay 0; a missing duration, for example, leaves width and
            // height at 0 as well.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            // 读不到信息时按 0 发送
        } finally {
            try {
                // Released in finally so the retriever is freed whether or not reading succeeded.
                // A release error is ignored, so the message is still sent.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        sendMessage(MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, file.getName()));
    }
}
