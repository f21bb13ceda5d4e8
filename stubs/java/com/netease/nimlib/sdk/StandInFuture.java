// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk;

/** The work is already done when this is made; the result reaches the callback on the main looper. */
class StandInFuture<T> implements AbortableFuture<T> {
    private final int code;
    private final T value;
    private volatile boolean aborted;

    StandInFuture(int code, T value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        Store.post(new Runnable() {
            @Override
            public void run() {
                if (aborted) {
                    return;
                }
                if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    @Override
    public boolean abort() {
        aborted = true;
        return true;
    }
}
