/*
 * Whiteboard session record attachment with a single text field, stored under the "content" key of
 * the data object.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 白板会话记录消息
 */
public class RTSAttachment extends CustomAttachment {

    private String content;

    public RTSAttachment() {
        super(CustomAttachmentType.RTS);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data != null) {
            // getString gives null when the key is absent; a null data object leaves content
            // unchanged.
            content = data.getString("content");
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("content", content);
        return data;
    }

    public String getContent() {
        return content;
    }
}
