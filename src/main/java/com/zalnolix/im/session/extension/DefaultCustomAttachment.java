/*
 * Keeps the data object of a custom message under type code 0 and packs that same object back out,
 * so content of an unknown type comes back out as it went in.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 未知类型的自定义消息，原样保留 data
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private JSONObject data;

    public DefaultCustomAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    @Override
    public String toString() {
        return "DefaultCustomAttachment{" + "data=" + data + '}';
    }
}
