/*
 * Wraps an IM message as a Playable for the audio player, reading its duration and file path from
 * the message attachment, which must be an AudioAttachment or the casts fail.
 */
package com.zalnolix.im.session.audio;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.common.media.audioplayer.Playable;

public class AudioMessagePlayable implements Playable {

    private IMMessage message;

    public IMMessage getMessage() {
        return message;
    }

    public AudioMessagePlayable(IMMessage message) {
        this.message = message;
    }

    @Override
    public long getDuration() {
        return ((AudioAttachment) message.getAttachment()).getDuration();
    }

    @Override
    public String getPath() {
        return ((AudioAttachment) message.getAttachment()).getPath();
    }

    @Override
    public boolean isAudioEqual(Playable playable) {
        // True only when the other Playable is also a message wrapper whose message isTheSame as
        // this one; any other Playable is false.
        return AudioMessagePlayable.class.isInstance(playable) ?
                message.isTheSame(((AudioMessagePlayable) playable).getMessage()) : false;
    }

}
