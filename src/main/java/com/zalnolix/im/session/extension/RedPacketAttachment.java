/*
 * Holds a red packet message's three string fields, read and written under the keys "data",
 * "content" and "sendcandy", and registered as type 5 (RedPackt) for CustomAttachParser.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;

public class RedPacketAttachment extends CustomAttachment {

    private String data;
    private String content;
    private String sendCandy;

    public RedPacketAttachment() {
        super(CustomAttachmentType.RedPackt);
    }

    @Override
    protected void parseData(JSONObject data) {
        // All three fields are read only when the nested "data" string is present and non-null;
        // otherwise content and sendcandy are ignored too and every field keeps its previous
        // value.
        if (data != null && data.getString("data") != null) {

            this.data = data.getString("data");
            this.content = data.getString("content");
            this.sendCandy = data.getString("sendcandy");
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("data", this.data);
        data.put("content", this.content);
        data.put("sendcandy", this.sendCandy);
        return data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendCandy() {
        return sendCandy;
    }

    public void setSendCandy(String sendCandy) {
        this.sendCandy = sendCandy;
    }
}
