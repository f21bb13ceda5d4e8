/*
 * Development-environment singleton of BaseHttpURL, with the passport host on https and the
 * message host on http. The private constructor leaves getInstance as the only way to obtain it.
 */
package com.zalnolix.android.commons.constants;

/**
 * 开发环境地址
 */
public class DevHttpURL extends BaseHttpURL {

    public static DevHttpURL getInstance() {
        return INSTANCE;
    }

    private static DevHttpURL INSTANCE = new DevHttpURL();

    private DevHttpURL() {}

    @Override
    protected String getPassPortPrefix() {
        return "https://passport.dev.portal.example";
    }

    @Override
    protected String getMessagePrefix() {
        return "http://msg.dev.portal.example";
    }
}
