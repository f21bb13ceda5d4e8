/*
 * Turns the JSON stored with a custom message into an attachment object and builds that JSON.
 * parse reads an envelope holding an integer "type" and a nested "data" object, picks a subclass
 * by type and hands it the data. packData writes the same envelope, which
 * SnapChatAttachment.toJson uses so its output parses back here.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.zalnolix.im.util.CrashUtils;

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // A missing "type" unboxes null and throws, and so does a null json, because
            // parseObject yields null; both land in the catch and parse returns null.
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            // Example: {"type":8,"data":{"ban_accid":"a"}} gives a BanHintAttachment, while an
            // unlisted type falls to DefaultCustomAttachment.
            switch (type) {
                case CustomAttachmentType.UmeiHelper:
                    attachment = new UbeAttachment();
                    break;
                case CustomAttachmentType.RedPackt:
                    attachment = new RedPacketAttachment();
                    break;
                case CustomAttachmentType.RedPacktText:
                    attachment = new RedPacketHintAttachment();
                    break;
                case CustomAttachmentType.ban:
                    attachment = new BanHintAttachment();
                    break;
                case CustomAttachmentType.ban_no:
                    attachment = new BanNoHintAttachment();
                    break;
                case CustomAttachmentType.url_parse:
                    attachment = new UrlParseAttachment();
                    break;
                case CustomAttachmentType.Guess:
                    attachment = new GuessAttachment();
                    break;
                case CustomAttachmentType.Sticker:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachmentType.RTS:
                    attachment = new RTSAttachment();
                    break;
                case CustomAttachmentType.SnapChat:
                    // SnapChat skips fromJson because it is not a CustomAttachment; its
                    // constructor loads its own fields from the data object.
                    return new SnapChatAttachment(data);
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            CrashUtils.crash(e, "解析消息类型异常！");
        }

        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // With null data the "data" key is left out, and parse then passes null to fromJson.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
