/*
 * Reference-counted owner of the native voice engine. The first acquireRef(true) creates the
 * engine, each successful acquire is matched by one releaseRef, and the release that brings the
 * count to zero disposes it. A ReentrantLock guards the count, so creation and disposal both
 * happen under the lock.
 */
package com.netease.nrtc.voice;

import com.netease.nrtc.trace.OrcTrace;

import java.util.concurrent.locks.ReentrantLock;

public class VoiceEngineNative {

    interface PacketListener {
        public void onPacket(byte[] data, int offset, int len);
    }

    private PacketListener listener;

	/**
	 * Number of current holders; 0 means the engine is closed.
	 */
	private int ref_count = 0;
	private ReentrantLock lock = new ReentrantLock();
    VoiceEngineNative(PacketListener listener) {
        this.listener =  listener;
    }
    /**
     * 获取引用计数
     *
     * @param open_if_needed 引用计数为0时自动打开引擎，只作一次reference
     * @return 持有引用计数返回true，没有持有成功返回false
     */
    public boolean acquireRef(boolean open_if_needed) {
    	try {
    		lock.lock();
    		// From 0 with open_if_needed false, the increment is undone and false returned; with
    		// true, create_ runs and a 0 handle undoes it too. From 1 or more the count grows and
    		// true is returned, whatever the argument.
    		if (++ref_count == 1) {
    			if (open_if_needed) {
    				OrcTrace.info("VoiceEngineNative","create voe start");
    				nativeVoiceEngine = create_();
    				if (nativeVoiceEngine == 0) {
    					OrcTrace.info("VoiceEngineNative","create voe error");
    					ref_count--;
    					return false;
    				}
    				OrcTrace.info("VoiceEngineNative","create voe done");
    				return true;
    			} else {
    				--ref_count;
    				return false;
    			}
    		}
    		return ref_count > 1;
    	} finally {
    		lock.unlock();
    	}
    }

    /**
     * 释放引用计数，引擎不再使用要回收，回收前会判断引用计数
     */
    public void releaseRef(){
    	try {
    		lock.lock();
    		// Count 1 drops to 0 and disposes; a release at 0 goes to -1 and is clamped back to 0
    		// without disposing.
    		if (--ref_count == 0) {
    			OrcTrace.info("VoiceEngineNative","dispose voe");
    			long startTime = System.currentTimeMillis();
    			dispose_();
    			// Zeroed so the field holds no disposed handle.
    			nativeVoiceEngine = 0;

    			OrcTrace.info("VoiceEngineNative","dispose voe done (" + (System.currentTimeMillis()-startTime) + ")");
    		}else if ( ref_count < 0 ){
    			ref_count = 0;
    		}
    	} finally {
    		lock.unlock();
    	}
    }

    /**
     * Returns 0 when native creation fails, which acquireRef treats as failure.
     */
    private long create_() {
    	// Paired with OrcTrace.release in dispose_, or below when create fails.
    	OrcTrace.acquire();
        long res = create();
        if (res == 0) {
        	OrcTrace.release();
        }
        return res;
    }

    private native long create();

	private void dispose_() {
		dispose();
		OrcTrace.release();
	}

	native void dispose();


    private void sendPacket(byte[] data, int offset, int len) {
        // Packets are dropped when no listener is set.
        if (listener != null ) {
            listener.onPacket(data, offset, len);
        }
    }

	public native void enableLocalReceive();

    public native void enableRenderDump();
    public native void enableRecordDump();
    public native void enableApmDump();

	public native int init(boolean aec, boolean agc, boolean ssLc, boolean hpf, int sampleRate, int channels);

    public native void setSendCodec(short bits, long userID, short CodecType, short plType, long packetSize);

    public native int startSend();

    public native int stopSend();

    public native void setSendCodecRate(long bitrate);

    public native boolean isMute();

    public native boolean playing(long userID);

    public native int startPlayoutOnChannel(long userID);

    public native int startPlayout();

    public native int stopPlayout();

    public native void setAecmMode(int mode);

    public native boolean receivePacket(long userID, byte[] data, int offset, int length, long rtp);

    public native boolean getReceiveChannelStatistics(long userID, int[] outparams);

    public native boolean getSendChannelStatistics(int[] outparams);

    public native void setEngineManualMode(short disableWebRTCAPM, long userID);

    public native int adjustPacketSize(boolean incomSize);

    native boolean sending(long userID);

    native boolean receiving(long userID);

    native void createChannel(long channelReference);

    native void deleteChannel(long channelReference);

    native int startReceiving(long userID);

    native int stopReceiving(long userID);

    native String version();

    native void setRecTransport(long channelReference);

    native int recordDataIsAvailable(byte[] data, int encodeLength,
                                     int samplesLength);

    native void setRecordDelayMs(int delayMs);

    native void setMute(boolean muted);



	/** 已经打开的引擎的指针*/
	private long nativeVoiceEngine;

	native int stopPlayoutOnChannel(long userID);

	native void setJitterType(int type);
}
