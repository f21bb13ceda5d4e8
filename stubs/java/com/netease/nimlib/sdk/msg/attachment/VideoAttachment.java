// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

public class VideoAttachment extends FileAttachment {
    private long duration;
    private int width;
    private int height;

    @Override
    protected String storageSub() {
        return "video";
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    protected void save(JSONObject o) throws Exception {
        o.put("dur", duration);
        o.put("w", width);
        o.put("h", height);
    }

    @Override
    protected void load(JSONObject o) {
        duration = o.optLong("dur");
        width = o.optInt("w");
        height = o.optInt("h");
    }
}
