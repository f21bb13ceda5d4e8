/*
 * Runnable that hands a joining user's id and parsed user_info to the engine listener's
 * onUserJoin, and does nothing if no listener is set when it runs.
 */
package com.netease.nrtc.net;

// for user info
final class UserInfoNotifier implements Runnable {
    private NetEngine engine;
    private long id;
    private user_info info;

    UserInfoNotifier(NetEngine engine, long id, user_info info) {
        this.engine = engine;
        this.id = id;
        this.info = info;
    }

    @Override
    public final void run() {
        if (engine.listener != null) {
            engine.listener.onUserJoin(id, info);
        }
    }
}
