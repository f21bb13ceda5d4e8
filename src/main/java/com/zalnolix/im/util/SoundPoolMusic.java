/*
 * Plays one fixed short sound at a volume that follows the device media volume. The constructor
 * builds the pool and loads the sound found by name in the raw resources. playSound then plays it
 * using the stored id.
 */
package com.zalnolix.im.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 短音频的播放控制：SoundPool 和 AudioManager
 */

public class SoundPoolMusic {
    private SoundPool soundPool; //声明一个SoundPool
    private Integer soundId; // 将声明 SoundPool 会用到的变量
    private Context context;

    public SoundPoolMusic(Context context) {
        this.context = context;
        // 最多同时播放5个流,多媒体音频流类型,默认品质
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); // 实例化SoundPool
        // Loading runs in the background, so a playSound right after construction may find the
        // sound not ready yet.
        soundId = soundPool.load(context, ResourceUtils.getIdByName(context, "rev_user_mes_sound", "raw"), 1); // 载入音频流，返回在池中的id

    }


    /**
     * loop follows SoundPool: 0 plays once, and -1 loops until stopped.
     */
    public void playSound(int loop) {
        if (context != null && soundPool != null) {
            // 按当前多媒体音频流的音量计算播放音量
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); // 实例为AudioManager对象
            if (null != am) {
                float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // For example, volume 6 of a maximum of 15 gives 0.4 for both left and right
                // channels.
                float volumnRatio = volumnCurrent / audioMaxVolumn;
                soundPool.play(soundId, volumnRatio, volumnRatio, 1, loop, 1f); // rate 是播放的速度，如果设置为0.5就是慢一倍，设置为2.0就是快一倍
            }
        }
    }


}
