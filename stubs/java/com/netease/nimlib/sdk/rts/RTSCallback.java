// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts;

public interface RTSCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
