/*
 * Holds a link preview (page URL, image URL, title and description) as type 10 (url_parse). It
 * uses camelCase keys such as "webUrl" and "imgURL", whose exact spelling parseData and packData
 * must share.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;

public class UrlParseAttachment extends CustomAttachment {

    public String webUrl;
    public String imgURL;
    public String description;
    public String title;

    public UrlParseAttachment() {
        super(CustomAttachmentType.url_parse);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Null data leaves every field unchanged, and a missing key reads as null through
        // getString.
        if (data != null) {
            this.webUrl = data.getString("webUrl");
            this.imgURL = data.getString("imgURL");
            this.title = data.getString("title");
            this.description = data.getString("description");
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("description", this.description);
        data.put("webUrl", this.webUrl);
        data.put("title", this.title);
        data.put("imgURL", this.imgURL);
        return data;
    }
}
