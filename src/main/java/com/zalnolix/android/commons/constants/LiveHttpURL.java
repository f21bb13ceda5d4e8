/*
 * Production singleton of BaseHttpURL. getInstance returns the one eagerly created instance, whose
 * passport prefix uses https and whose message prefix uses http.
 */
package com.zalnolix.android.commons.constants;

/**
 * 正式环境地址
 */
public class LiveHttpURL extends BaseHttpURL {

    public static LiveHttpURL getInstance() {
        return INSTANCE;
    }

    private static LiveHttpURL INSTANCE = new LiveHttpURL();

    private LiveHttpURL() {
    }

    @Override
    protected String getPassPortPrefix() {
        return "https://passport.portal.example";
    }

    @Override
    protected String getMessagePrefix() {
        return "http://msg.portal.example";
    }
}
