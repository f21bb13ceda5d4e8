// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.nimlib.sdk.NIMClient;

import java.io.File;
import java.io.FileOutputStream;

/** A device stand-in: "records" by writing silence (8 kHz, 8-bit mono WAV data) for the time it ran. */
public class AudioRecorder {
    private final RecordType recordType;
    private final int maxSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File file;
    private long start;
    private boolean recording;
    private final Runnable maxReached = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                recording = false;
                callback.onRecordReachedMaxTime(maxSeconds);
            }
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxSeconds, IAudioRecordCallback callback) {
        this.recordType = recordType;
        this.maxSeconds = maxSeconds;
        this.callback = callback;
    }

    public boolean startRecord() {
        if (recording) {
            return false;
        }
        callback.onRecordReady();
        // The file takes the record type's .amr or .aac suffix, yet finish writes WAV data into
        // it, whereas the SDK's recorder captures microphone audio encoded in that chosen format.
        file = new File(NIMClient.storageDir("audio"), "record_" + System.currentTimeMillis() + recordType.getFileSuffix());
        start = SystemClock.elapsedRealtime();
        recording = true;
        callback.onRecordStart(file, recordType);
        handler.postDelayed(maxReached, maxSeconds * 1000L);
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void completeRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(maxReached);
        if (cancel) {
            callback.onRecordCancel();
            return;
        }
        finish(Math.max(SystemClock.elapsedRealtime() - start, 1000));
    }

    /** After the max time was reached: send (true) what was recorded, or drop it. */
    public void handleEndRecord(boolean send, int maxTime) {
        handler.removeCallbacks(maxReached);
        recording = false;
        if (send) {
            finish(maxTime * 1000L);
        } else {
            callback.onRecordCancel();
        }
    }

    private void finish(long millis) {
        int samples = (int) (millis * 8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] data = new byte[44 + samples];
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(samples);
            java.util.Arrays.fill(data, 44, data.length, (byte) 0x80);
            out.write(data);
        } catch (Exception e) {
            callback.onRecordFail();
            return;
        }
        callback.onRecordSuccess(file, millis, recordType);
    }
}
