/*
 * Wraps the native Netlib calls in a small state machine and turns native callbacks into listener
 * calls. The atomic state moves from 0 to 4 through init, from 4 to 1 through login, from 1 to 2
 * through logout, back to 4 when LogoutFinishRunnable runs, and from 4 to 0 through uninit. Value
 * 5 marks a call in progress, and each entry point starts with compareAndSet, so a call from the
 * wrong state returns a failure value without reaching Netlib. Most callbacks are posted to a
 * main-looper Handler; the audio, video and send-frequency callbacks call the listener directly.
 */
package com.netease.nrtc.net;

import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.trace.OrcTrace;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetEngine implements net_callback{
	// 0: uninitialized, 1: logged in, 2: logging out, 4: initialized, 5: busy
	public AtomicInteger state = new AtomicInteger(0);
	/**
	 * Set by uninit and read by LogoutFinishRunnable, so an uninit requested while logged in runs
	 * after logout completes; init clears it.
	 */
	AtomicBoolean destroyPending = new AtomicBoolean(false);

	/**
	 * Bound to the main looper, so posted runnables reach the listener on the main thread whatever
	 * thread the native callback arrives on.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	NetListener listener;

	public NetEngine(NetListener listener) {
		super();
		this.listener = listener;
	}
	
	public interface NetListener{
		void onLogin(auth_result result);
		void onAudioRecv(byte[]data,long id,int from,int audio);
		void onVideoRecv(byte[]data,long id,int from,int video);
		void onUserJoin(long address,user_info info);
		void onUserLeave(long address,int reason);
		void onServerDisconnected();
		void onPeerDisconnected();
		void onNetStateChange(long address,int tx);
		void onOtherNetChange(int packet);
		void onAppNotify(byte[]data,long id);
		void onP2pState(int packet);
		void onProtocolIncompatible(int notifyLevel);
		int onSendFrequencyChange(int packet);
		int onVideoSendRate(int packet);
		int onAudioSendRate(int packet);
		void onConnected(rtc_parameter info);
		void onLogoutFinish();
	}
	
	/**
	 * Forwards only while logged in (state 1); in any other state the mode is ignored, with no
	 * return value to show it.
	 */
	public final void setRtcMode(int packet) {
		if(state.get()!=1){
			return ;
		}
		OrcTrace.info("NetEngine_Java","set rtc mode "+packet);	
		Netlib.setMode(packet);
	}
	
	/*@brief	initial net engine state
	 */
	public final synchronized boolean init() {
		OrcTrace.info("NetEngine_Java","init called");
		if(!state.compareAndSet(0, 5)){
			return false;
		}
		int quality = 0;

        // Paired with OrcTrace.release in uninit, or below when init fails.
        OrcTrace.acquire();
        // Cleared so that a teardown requested before this init does not fire on a later logout
        // finish.
        destroyPending.set(false);
		OrcTrace.info("NetEngine_Java","init start");
		int ret = Netlib.init(this,new rtc_parameter(),new auth_result());
		// Any positive return counts as success. Example: 1 logs ok(NRTC), 2 logs ok(YIXIN), and 0
		// or a negative value logs an error and leaves state at 0.
		if(ret>0){
			quality = 1;
		}
		OrcTrace.info("NetEngine_Java","init -> "+(quality==1?"ok("+(ret==1?"NRTC":"YIXIN")+")":("error:"+ret)));
		if(quality!=1){
			OrcTrace.release();
		}
		state.set(quality==1?4:0);
		return quality==1;
	}
	
	/*@brief	request login to server
	 */
	public final synchronized boolean login(net_config other) {
		OrcTrace.info("NetEngine_Java","login called");
		if(!state.compareAndSet(4, 5)){
			return false;
		}
		
		int ret = Netlib.login(other);
		// The config's log lines are written after the native call, so they are logged even when
		// login fails.
		for(String s:(List<String>) other.toLog()){
			OrcTrace.info("NetEngine_Java", s);
		}
		OrcTrace.info("NetEngine_Java","login -> "+ret);
		// Only 0 from Netlib means logged in; any other code restores state 4 so that login can be
		// tried again.
		state.set(ret==0?1:4);
		return ret==0;
	}

	/*@brief	logout
	 */
	public final synchronized long[] logout(int paramLen,int encipherType,int channelNameLen) {
		OrcTrace.info("NetEngine_Java","logout called");
		if(!state.compareAndSet(1, 5)){
			return null;
		}
		OrcTrace.info("NetEngine_Java","logout start");
		long[] info = Netlib.logout(paramLen,encipherType,channelNameLen);
		OrcTrace.info("NetEngine_Java","logout -> OK");
		// Stays at 2, not 4, until the native finish callback posts LogoutFinishRunnable; login
		// and relogin are refused in the meantime.
		state.set(2);
		return info;
	}
	
	/*@brief	uninit 
	 */
	public final synchronized boolean uninit() {
		// Set before any check, so a teardown that cannot run now is remembered for
		// LogoutFinishRunnable.
		destroyPending.set(true);
		OrcTrace.info("NetEngine_Java","uninit called");
		if(state.compareAndSet(4, 5)) {
			OrcTrace.info("NetEngine_Java", "uninit impl start ");
			int packet_num = Netlib.uninit();
			OrcTrace.info("NetEngine_Java", "uninit impl done("+ packet_num+")");

            OrcTrace.release();
			state.set(0);
		}else if (state.get() == 1) {
			logout(0,0,0);
			OrcTrace.error("NetEngine_Java","exception -> need logout");
			return false;
		}
		return true;
	} 
	
	public final synchronized boolean relogin() {
		OrcTrace.info("NetEngine_Java","relogin called");
		if(!state.compareAndSet(1, 5)){
			return false;
		}
		OrcTrace.info("NetEngine_Java","relogin start");
		int ret = Netlib.relogin();
		OrcTrace.info("NetEngine_Java","relogin -> "+ret);
		// State returns to 1 whatever Netlib.relogin returns; a failure shows only in the boolean.
		state.set(1);
		return ret == 0;
	}
	
	//---------------callback implement-----------------------------------
	@Override
	public final int cb_login(final String packet) {
		// Parsing happens on the callback thread, and the result may be null when the packet is
		// empty.
		mainHandler.post(new LoginResultRunnable(this, auth_result.unflatten(packet)));
		return 0;
	}

	@Override
	public final int cb_audio_recv(final byte[] data,final long time,final int snr,final int rssi) {
		// Delivered synchronously, unlike the posted callbacks, so the listener runs on whatever
		// thread Netlib calls from.
		if(listener != null)
			listener.onAudioRecv(data, time,snr,rssi);
		return 0;
	}



	@Override
	public final int cb_video_recv(final byte[] data,final long time,final int k,final int w,final int h) {
		if(listener != null)
			listener.onVideoRecv(data, time,k,w);
		return 0;
	}
	
	@Override
	public final int cb_user_join(final long id ,final String info) {
		mainHandler.post(new UserInfoNotifier(this, id, user_info.unflatten(info)));
		return 0;
	}

	@Override
	public final int cb_user_leave(final long address, final int region) {
		mainHandler.post(new IdValueNotifier(this, address,region));
		return 0;
	}

	@Override
	public final int cb_server_disconnected() {
		mainHandler.post(new SignalNotifier(this));
		return 0;
	}

	@Override
	public final int cb_peer_disconnected() {
		mainHandler.post(new ResetNotifier(this));
		return 0;
	}

	@Override
	public final int cb_netstate_change(final long address,final int tx) {
		mainHandler.post(new StateChangeNotifier(this, address, tx));
		return 0;
	}

	@Override
	public final int cb_other_net_change(final int packet) {
		mainHandler.post(new OtherNetChangeRunnable(this, packet));
		return 0;
	}

	@Override
	public final int cb_app_data_recv(final byte[] data,final long time,final int ptclType,final int errortag) {
		return 0;
	}

	@Override
	public final int cb_app_notify_recv(final byte[] data,final long time) {
		mainHandler.post(new AppNotifyRunnable(this, data, time));
		return 0;
	}

	@Override
	public final int cb_p2p_state(final int packet) {
		mainHandler.post(new IntNotifier(this, packet));
		return 0;
	}

	@Override
	public final int cb_send_frequency_change_callback(final int packet) {
		// Synchronous because the listener's int answer is returned to the native caller; the
		// result is -1 when no listener is set.
		return listener!=null?listener.onSendFrequencyChange(packet):-1;
	}

	@Override
	public final int cb_voice_disrecv_callback() {
		return 0;
	}

	@Override
	public final int cb_protocal_incompatible(final int notifyLevel) {
		mainHandler.post(new LevelNotifier(this, notifyLevel));
		return 0;
	}

	@Override
	public final int cb_video_key_change(final long timeStamp,final int fromIndex) {
		return 0;
	}

	@Override
	public final int cb_audio_key_change(final long timeStamp,final int fromIndex) {
		return 0;
	}

	@Override
	public final int cb_video_sendrate_change(final int packet) {
		mainHandler.post(new VideoSendRateRunnable(this, packet));
		return 0;
	}

	@Override
	public final int cb_audio_sendrate_change(final int packet) {
		mainHandler.post(new AudioSendRateRunnable(this, packet));
		return 0;
	}

	@Override
	public final int cb_mode_change(final int mode) {
		return 0;
	}

	@Override
	public final int cb_connected(final String packet) {
		mainHandler.post(new ConnectedRunnable(this, rtc_parameter.unflatten(packet)));
		return 0;
	}

	@Override
	public final int cb_logout_finish_callback() {
		mainHandler.post(new LogoutFinishRunnable(this));
		return 0;
	}

}
