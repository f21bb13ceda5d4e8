/*
 * Represents a burn-after-reading file message on top of the SDK's FileAttachment, saving and
 * restoring its inherited md5, url and size. toJson wraps them in CustomAttachParser's envelope
 * with type 2, and the parser hands the inner data object to the data constructor.
 */
package com.zalnolix.im.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class SnapChatAttachment extends FileAttachment {

    private static final String KEY_MD5 = "md5";
    private static final String KEY_SIZE = "size";
    private static final String KEY_URL = "url";

    public SnapChatAttachment() {

    }

    public SnapChatAttachment(JSONObject data) {
        load(data);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            // An empty md5 is left out, so load reads it back as null; url and size are always
            // written.
            if (!TextUtils.isEmpty(md5)) {
                object.put(KEY_MD5, md5);
            }
            object.put(KEY_URL, url);
            object.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, object);
    }

    /**
     * Restores md5, url and size as written by toJson. Null data throws
     * here.
     */
    private void load(JSONObject data) {
        md5 = data.getString(KEY_MD5);
        url = data.getString(KEY_URL);
        size = data.getLongValue(KEY_SIZE);
    }
}
