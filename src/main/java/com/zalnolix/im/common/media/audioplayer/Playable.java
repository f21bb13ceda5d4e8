/*
 * Describes a playable item by path and duration, with audio-equality comparison.
 */
package com.zalnolix.im.common.media.audioplayer;

/**
 * Media Player Model
 */

public interface Playable {

    String getPath();

    long getDuration();

    boolean isAudioEqual(Playable item);
}
