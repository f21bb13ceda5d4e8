/*
 * Holds the same mute payload as BanHintAttachment minus the time field, registered under
 * CustomAttachmentType.ban_no so CustomAttachParser builds it for type 9; parseData and packData
 * share the same three snake_case keys.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;

public class BanNoHintAttachment extends CustomAttachment {

    public String banAccid;
    public String optAccid;
    public String type;

    public BanNoHintAttachment() {
        super(CustomAttachmentType.ban_no);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Null data leaves all three fields unchanged.
        if (data != null) {
            this.type = data.getString("type");
            this.optAccid = data.getString("opt_accid");
            this.banAccid = data.getString("ban_accid");
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("opt_accid", optAccid);
        data.put("ban_accid", banAccid);
        return data;
    }
}
