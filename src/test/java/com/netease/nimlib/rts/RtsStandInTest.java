/*
 * Drives a real-time session over a TCP tunnel in both directions through the NIMClient services,
 * with RtsStandIn acting for the remote peer. Alice starts a session to bob, the peer answers,
 * data goes each way and closing is checked; then the peer calls and the call is accepted. Each
 * step is followed by ShadowLooper.idleMainLooper so posted callbacks and observer events run
 * before the asserts read them.
 */
package com.netease.nimlib.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A real-time session with a TCP tunnel through RTSManagerImpl, against the stand-in server and its scripted peer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtsStandInTest {
    /**
     * Collects whichever callback fires into one list, so the test reads index 0 and casts it to
     * what it expects: the result, an Integer failure code or a Throwable.
     */
    static <T> RTSCallback<T> into(final List<Object> out) {
        return new RTSCallback<T>() {
            public void onSuccess(T t) { out.add(t); }
            public void onFailed(int code) { out.add(code); }
            public void onException(Throwable e) { out.add(e); }
        };
    }

    @Test
    public void startAnswerSendReceiveClose() {
        NIMClient.init(RuntimeEnvironment.getApplication(), null, null);
        NimStandIn.registerAccount("alice", "ta");
        NimStandIn.registerAccount("bob", "tb");
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta"));
        // Runs the login's queued callbacks before the session is started.
        ShadowLooper.idleMainLooper();
        RTSManager rts = NIMClient.getService(RTSManager.class);
        List<Object> started = new ArrayList<>();
        String sid = rts.start("bob", Collections.singletonList(RTSTunType.TCP), null, null, RtsStandInTest.<RTSData>into(started));
        ShadowLooper.idleMainLooper();
        // The started result is an RTSSessionInfo; its uid is the channel id RtsStandIn uses to
        // address the peer side.
        long channel = ((RTSSessionInfo) started.get(0)).uid;
        final List<RTSCalleeAckEvent> acks = new ArrayList<>();
        final List<RTSTunData> received = new ArrayList<>();
        // Both observers are registered before the peer answers or sends, so the events those
        // calls post reach these lists.
        rts.observeCalleeAckNotification(sid, new Observer<RTSCalleeAckEvent>() {
            public void onEvent(RTSCalleeAckEvent e) { acks.add(e); }
        }, true);
        rts.observeReceiveData(sid, new Observer<RTSTunData>() {
            public void onEvent(RTSTunData d) { received.add(d); }
        }, true);
        RtsStandIn.peerAnswer(channel, true);
        ShadowLooper.idleMainLooper();
        assertTrue(acks.get(0).isTunReady());
        assertTrue(rts.sendData(new RTSTunData("bob", RTSTunType.TCP, sid, "hi".getBytes(), 2)));
        // Checked without idling the looper: the peer side holds the bytes as soon as sendData
        // returns.
        assertEquals("hi", new String(RtsStandIn.channel(channel).peerReceived.get(0)));
        assertTrue(RtsStandIn.peerSend(channel, "yo".getBytes()));
        ShadowLooper.idleMainLooper();
        assertEquals("bob", received.get(0).getAccount());
        // Reads only getLength bytes of the data buffer.
        assertEquals("yo", new String(received.get(0).getData(), 0, received.get(0).getLength()));
        rts.close(sid, null);
        ShadowLooper.idleMainLooper();
        assertEquals("hangUp", RtsStandIn.channel(channel).peerLog.get(0));
        // After close, sending on the same sid returns false.
        assertFalse(rts.sendData(new RTSTunData("bob", RTSTunType.TCP, sid, "x".getBytes(), 1)));

        final List<RTSData> incoming = new ArrayList<>();
        rts.observeIncomingSession(new Observer<RTSData>() {
            public void onEvent(RTSData d) { incoming.add(d); }
        }, true);
        // The peer's call returns the session id that accept takes; "board" is the extra the
        // incoming observer should see.
        String in = RtsStandIn.peerCall("bob", Collections.singletonList(RTSTunType.TCP), "board");
        ShadowLooper.idleMainLooper();
        assertEquals("board", incoming.get(0).getExtra());
        List<Object> accepted = new ArrayList<>();
        assertTrue(rts.accept(in, null, RtsStandInTest.<Boolean>into(accepted)));
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, accepted.get(0));
        assertTrue(RtsStandIn.channel(((RTSSessionInfo) incoming.get(0)).uid).peerLog.contains("accept"));
    }
}
