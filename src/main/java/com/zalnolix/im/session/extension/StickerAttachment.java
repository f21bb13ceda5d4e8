/*
 * Sticker attachment holding a catalog and a chartlet name, packed under the keys "catalog" and
 * "chartlet". The two-argument constructor calls this() first so the Sticker type code is set
 * before the fields; the no-argument one is filled later through parseData.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 贴图消息: 贴图分类 catalog 和贴图名 chartlet
 */
public class StickerAttachment extends CustomAttachment {

    private String catalog;
    /**
     * Names built by EmoticonPickerView, such as "moon3", are turned back into images by
     * MoonUtil.getStickerRes.
     */
    private String chartlet;

    public StickerAttachment() {
        super(CustomAttachmentType.Sticker);
    }

    public StickerAttachment(String catalog, String chartlet) {
        this();
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data != null) {
            catalog = data.getString("catalog");
            chartlet = data.getString("chartlet");
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("catalog", catalog);
        data.put("chartlet", chartlet);
        return data;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }
}
