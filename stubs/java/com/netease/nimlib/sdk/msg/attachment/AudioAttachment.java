// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

public class AudioAttachment extends FileAttachment {
    private long duration;

    @Override
    protected String storageSub() {
        return "audio";
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void save(JSONObject o) throws Exception {
        o.put("dur", duration);
    }

    @Override
    protected void load(JSONObject o) {
        duration = o.optLong("dur");
    }
}
