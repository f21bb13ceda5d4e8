/*
 * Holds a type 7 (UmeiHelper) message whose data object takes one of two shapes, chosen by the
 * "order_type" string. With "1" the whole object is mapped through GsonUtils into an
 * UbeAttachmentProtocol, and with "2" a title and content are read. packData writes no fields, so
 * the data object it returns is always empty.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.entity.UbeAttachmentProtocol;
import com.zalnolix.im.util.GsonUtils;

public class UbeAttachment extends CustomAttachment {

    private String orderType;
    private String title;
    private String content;
    private UbeAttachmentProtocol protocol;

    public UbeAttachment() {
        super(CustomAttachmentType.UmeiHelper);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Data must be non-null, because it is dereferenced here before any check.
        LogUtils.d("医美消息****" + data.toString());
        this.orderType = data.getString("order_type");
        if (this.orderType != null && this.orderType.equals("1")) {
            try {
                // The full data object, order_type included, is re-serialized and handed to Gson;
                // a parse failure is printed and leaves protocol null.
                this.protocol = GsonUtils.from(data.toString(), UbeAttachmentProtocol.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.d("解析到的医美消息**protocol**" + protocol);
        } else if (this.orderType != null && this.orderType.equals("2")) {
            this.title = data.getString("title");
            this.content = data.getString("content");
        }
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UbeAttachmentProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(UbeAttachmentProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }
}
