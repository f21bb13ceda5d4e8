// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    int getKickedClientType();

    com.netease.nimlib.sdk.InvocationFuture<Void> kickOtherClient(OnlineClient client);
}
