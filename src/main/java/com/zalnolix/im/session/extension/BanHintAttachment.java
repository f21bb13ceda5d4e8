/*
 * Carries a mute notice: the muted account, the operating account, a time value and a type string.
 * They are read from and written to a fastjson data object under snake_case keys, and the class is
 * registered under CustomAttachmentType.ban, so CustomAttachParser builds it for type 8.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;

public class BanHintAttachment extends CustomAttachment {

    public String banAccid;
    public String optAccid;
    public int time;
    public String type;

    public BanHintAttachment() {
        super(CustomAttachmentType.ban);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data != null) {
            this.type = data.getString("type");
            this.optAccid = data.getString("opt_accid");
            this.banAccid = data.getString("ban_accid");
            // The key check leaves time at 0 when the key is absent; packData always writes it, so
            // a missing time comes back as 0.
            if (data.containsKey("time")) {
                this.time = data.getInteger("time");
            }
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("ban_accid", banAccid);
        data.put("opt_accid", optAccid);
        data.put("time", time);
        return data;
    }

    @Override
    public String toString() {
        return "BanHintAttachment{" + "banAccid='" + banAccid + '\'' + ", optAccid='" + optAccid + '\'' + ", time='" + time + '\'' + ", type='" + type + '\'' + '}';
    }
}
