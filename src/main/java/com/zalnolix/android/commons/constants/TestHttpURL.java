/*
 * Test-environment singleton of BaseHttpURL, created once at class load and returned by
 * getInstance. Its passport prefix uses https and its message prefix uses http.
 */
package com.zalnolix.android.commons.constants;

/**
 * 测试环境地址
 */
public class TestHttpURL extends BaseHttpURL {

    public static TestHttpURL getInstance() {
        return INSTANCE;
    }

    private static TestHttpURL INSTANCE = new TestHttpURL();

    private TestHttpURL() {
    }

    @Override
    protected String getPassPortPrefix() {
        return "https://passport.test.portal.example";
    }

    @Override
    protected String getMessagePrefix() {
        return "http://msg.test.portal.example";
    }
}
