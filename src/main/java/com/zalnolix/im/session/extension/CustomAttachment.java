/*
 * Base class for custom message attachments. Each subclass fixes a type code in its constructor
 * and maps its fields to and from a data object through parseData and packData. toJson hands the
 * type and packed data to CustomAttachParser.packData to produce the text; fromJson passes a
 * received data object to parseData.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件基类: 序列化为 {"type": int, "data": {...}}，由 CustomAttachParser 解析。
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    CustomAttachment(int type) {
        this.type = type;
    }

    public void fromJson(JSONObject data) {
        parseData(data);
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }

    public int getType() {
        return type;
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
