/*
 * Callbacks through which a version check reports a parsed result, a token, or a failure message.
 */
package com.zalnolix.im.main.iview;

import com.zalnolix.im.protocol.Token;
import com.zalnolix.im.protocol.VersionProtocol;

/**
 * 版本检查接口
 */
public interface CheckVersionView {

    default void checkSuccess(Token token) {
    }

    void checkSuccess(VersionProtocol result);

    void checkFailure(String info);
}
