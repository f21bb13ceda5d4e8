package com.zalnolix.im.main.iview;

import com.zalnolix.im.protocol.Token;

/**
 * 版本检查接口
 */
public interface CheckVersionView {

    void checkSuccess(Token token);

    void checkFailure(String info);
}
