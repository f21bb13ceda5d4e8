/*
 * Connects Java audio capture with the native voice engine. AudioSender's thread reads fixed-size
 * PCM frames from AudioRecorder and feeds them to the engine, while packets the engine produces
 * come back through onPacket and go to the AudioPacketSink. Open, close and record events are
 * mapped to numeric codes for the VoiceStatusListener.
 */
package com.netease.nrtc.voice;

import android.content.Context;

import com.netease.nrtc.engine.AudioPacketSink;
import com.netease.nrtc.rec.EngineCallback;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.voice.device.AudioDevice;
import com.netease.nrtc.voice.device.AudioRecorder;
import com.netease.nrtc.voice.device.RecorderCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频引擎，包括VOE初始化以及音频采集和播放
 */
public final class VoiceEngine implements EngineCallback, VoiceEngineNative.PacketListener, RecorderCallback {
    public AudioSender audioSender;
    public AudioDevice audioDevice;
    public VoiceEngineNative engine;
    Context context;
    private VoiceStatusListener statusListener;
    private AudioPacketSink sink;

    public VoiceEngine(Context context, AudioPacketSink sink, VoiceStatusListener statusListener) {
        audioSender = null;
        // AudioRecorder, through AudioSender, receives this application context, while AudioDevice
        // gets the context as passed.
        this.context = context.getApplicationContext();
        engine = new VoiceEngineNative(this);
        audioDevice = new AudioDevice(context);
        // Must follow the context assignment, since the AudioSender constructor passes
        // VoiceEngine.this.context to AudioRecorder.
        audioSender = new AudioSender();
        this.sink = sink;
        this.statusListener = statusListener;
    }

    /**
     * acquireRef(false) never opens the engine, so calls run only on an open one. releaseRef runs
     * only after a successful acquire, which it balances.
     */
    public final void setMute2(boolean mute) {
        if (engine.acquireRef(false)) {
        	engine.setMute(mute);
        	engine.releaseRef();
        }
    }
    public final void createChannel2(long channelReference) {
        if (engine.acquireRef(false)) {
        	engine.createChannel(channelReference);
        	engine.releaseRef();
        }
    }
    public final void deleteChannel2(long channelReference) {
        if (engine.acquireRef(false)) {
        	engine.deleteChannel(channelReference);
        	engine.releaseRef();
        }
    }
    /**
     * False both when the engine is not open and when the native call returns anything but 0.
     */
    public final boolean startReceiving2(long channel) {
    	boolean ok = false;
    	if (engine.acquireRef(false)) {
    		ok = (engine.startReceiving(channel) == 0);
    		engine.releaseRef();
    	}
    	return ok;
    }
    public final boolean stopReceiving2(long channel) {
    	boolean ok = false;
    	if (engine.acquireRef(false)) {
    		ok = (engine.stopReceiving(channel) == 0);
    		engine.releaseRef();
    	}
    	return ok;
    }
    public final boolean stopPlayoutOnChannel2(long channel) {
    	boolean ok = false;
    	if ( engine.acquireRef(false) ) {
    		// Unlike the receiving wrappers, any non-negative native result counts as success.
    		ok = (engine.stopPlayoutOnChannel(channel) >= 0);
    		engine.releaseRef();
    	}
    	return ok;
    }
    
    public final void setJitterType2(int type) {
    	if ( engine.acquireRef(false) ) {
    		engine.setJitterType(type);
    		engine.releaseRef();
    	}
    }
    
    @Override
    public final void onEngineStarted(long channel) {
    	if ( engine.acquireRef(false) ) {
    		engine.setRecTransport(channel);
    		engine.releaseRef();
    	}
    }
    
    @Override
    public final void onPacket(byte[] data, int offset, int len) {
        // Packets are dropped when no sink was given.
        if (sink != null) {
			sink.onAudioPacket( data, offset, len);
        }
    }

	@Override
	public final void onOpening() {
		// Codes sent are 1 opening, 2 open error, 3 record error, 4 closed and 5 opened; the two
		// error codes carry the failure message.
		if (statusListener != null) {
			statusListener.onStatus(1, "opening");
		}
	}

	@Override
	public final void onClosed() {
		if (statusListener != null) {
			statusListener.onStatus(4, "closed");
		}
	}

	@Override
	public final void onOpened() {
		if (statusListener != null) {
			statusListener.onStatus(5, "opened");
		}
	}

	@Override
	public final void onOpenError(String message) {
        if (statusListener != null) {
            statusListener.onStatus(2, message);
        }
    }
	@Override
    public final void onRecordError(String message) {
        if (statusListener != null) {
            statusListener.onStatus(3, message);
        }
    }
    /**
     * Start, stop and isRunning synchronize on the sender; stopped is the flag the capture thread
     * polls to exit.
     */
    public final class AudioSender
    {
        private AudioSender.SenderThread senderThread;
        AtomicBoolean stopped;
        AudioRecorder recorder;
        byte buffer[];
        int frameBytes;

        public AudioSender()
        {
            stopped = new AtomicBoolean(false);
            buffer = null;
            recorder = new AudioRecorder(context, VoiceEngine.this);
        }

        /**
         * Returns true without starting a second thread when the recorder is already running, and
         * false only when recorder.start returns -1.
         */
        public final synchronized boolean start()
        {
            boolean flag = true;
            if(recorder.running)
            {
                OrcTrace.error("VoiceEngine-Java", "sender is already running");
            } else
            {
                int result = recorder.start();
                if(result == -1)
                    flag = false;
                if(flag)
                {
                    // 2 × sampleRate × 10 / 1000, e.g. 320 bytes at 16000 Hz.
                    frameBytes = 2 * recorder.sampleRate * 10 / 1000;
                    buffer = new byte[frameBytes];
                    // Cleared before the new thread starts, so a restart after stop() does not
                    // exit at once.
                    stopped.set(false);
                    senderThread = new SenderThread();
                    senderThread.setName("nrtc_voice");
                    senderThread.start();
                } else
                {
                    OrcTrace.error("VoiceEngine-Java", "sender init error");
                }
            }
            return flag;
        }

        /**
         * The interrupt wakes a thread sleeping in its 10 ms poll, which then sets stopped itself;
         * stop returns without waiting for the thread to end.
         */
        public final synchronized void stop()
        {
            stopped.set(true);
            if(senderThread != null)
                senderThread.interrupt();
            if(recorder.running)
                recorder.stop();
        }

        public final synchronized boolean isRunning()
        {
            return recorder.running;
        }
        final class SenderThread extends Thread
        {

            private AudioSender sender;
            private SenderThread(){
                super();
                sender = AudioSender.this;
            }

            /**
             * Holds one engine reference for the whole loop and releases it on exit, so the engine
             * stays open while audio is sent. If no other holder has the engine open, it stops the
             * recorder and ends without looping.
             */
            @Override
            public final void run()
            {
                OrcTrace.info("VoiceEngine-Java", "sender thread is start");
                if(!engine.acquireRef(false))
                {
                    OrcTrace.info("VoiceEngine-Java", "acquire voe error");
                    if(sender.recorder.running)
                        sender.recorder.stop();
                } else
                {
                    boolean flag;
                    // Exits only once stopped is set; while the recorder is not running it polls
                    // every 10 ms instead of reading.
                    do
                    {
                        flag = sender.stopped.get();
                        if(flag)
                            break;
                        if(sender.recorder.running)
                        {
                            int readBytes = sender.recorder.read(sender.buffer, sender.frameBytes);
                            // Empty reads are skipped; a negative send result or an exception is
                            // logged and the loop carries on.
                            if(readBytes > 0)
                                try
                                {
                                    engine.setRecordDelayMs(10);
                                    int ret = engine.recordDataIsAvailable(sender.buffer, 1, sender.recorder.sampleRate);
                                    if(ret < 0)
                                        OrcTrace.error("VoiceEngine-Java", "send audio error");
                                }
                                catch(Exception e)
                                {
                                    OrcTrace.error("VoiceEngine-Java", e.getMessage());
                                }
                        } else
                        {
                            try
                            {
                                Thread.sleep(10L);
                            }
                            catch(InterruptedException e)
                            {
                                sender.stopped.set(true);
                            }
                        }
                    } while(true);
                    OrcTrace.info("VoiceEngine-Java", "sender thread is stop");
                    engine.releaseRef();
                }
            }
        }
    }
}
