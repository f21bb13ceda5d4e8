/*
 * Shows a voice message's duration and plays it on tap. One MediaPlayer is shared by all
 * instances, so a new tap stops whatever was playing.
 */
package com.zalnolix.im.session.viewholder;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.session.audio.AudioMessagePlayable;

/**
 * 语音消息: 显示时长，点击播放
 */
public class MsgViewHolderAudio extends MsgViewHolderBase {

    // 同一时间只播放一条语音
    private static MediaPlayer player;

    private TextView durationText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_audio;
    }

    @Override
    protected void inflateContentView() {
        durationText = findViewById(R.id.message_item_audio_duration);
    }

    @Override
    protected void bindContentView() {
        durationText.setText(TimeUtil.secToTime(new AudioMessagePlayable(message).getDuration() / 1000));
    }

    @Override
    protected void onItemClick() {
        AudioMessagePlayable playable = new AudioMessagePlayable(message);
        // Releasing the previous player first stops the earlier clip and frees its resources
        // before the shared field is replaced.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // Clears the shared field only if it still points at this player, because a later
                // tap may already have installed a newer one.
                if (player == mp) {
                    player = null;
                }
            }
        });
        try {
            player.setDataSource(playable.getPath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtils.d("语音播放失败" + e);
            // If setting the source, preparing or starting fails, the player is released and the
            // field cleared, so the next tap starts fresh.
            player.release();
            player = null;
        }
    }
}
