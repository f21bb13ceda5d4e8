// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.NIMClient;

import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;
    protected String extension;

    public FileAttachment() {
    }

    private static boolean exists(String p) {
        return p != null && new File(p).isFile();
    }

    public String getPath() {
        if (exists(path)) {
            return path;
        }
        String save = getPathForSave();
        return exists(save) ? save : null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathForSave() {
        String name = md5 != null ? md5 : String.valueOf(url != null ? url.hashCode() : System.identityHashCode(this));
        return NIMClient.storageDir(storageSub()) + "/" + name + (extension == null || extension.isEmpty() ? "" : "." + extension);
    }

    protected String storageSub() {
        return "file";
    }

    public String getThumbPath() {
        String p = getPath();
        if (p != null) {
            return p;
        }
        String thumb = getThumbPathForSave();
        return exists(thumb) ? thumb : null;
    }

    public String getThumbPathForSave() {
        return NIMClient.storageDir("thumb") + "/" + new File(getPathForSave()).getName();
    }

    public String getFileName() {
        return new File(getPathForSave()).getName();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    protected void save(JSONObject o) throws Exception {
    }

    protected void load(JSONObject o) {
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject o = new JSONObject();
            o.put("kind", getClass().getSimpleName());
            if (!send && path != null) {
                o.put("path", path);
            }
            o.put("size", size);
            o.putOpt("md5", md5);
            o.putOpt("url", url);
            o.putOpt("name", displayName);
            o.putOpt("ext", extension);
            save(o);
            return o.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** Reads back what toJson wrote for the SDK's own file attachments. */
    public static FileAttachment fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            String kind = o.optString("kind");
            FileAttachment a = "ImageAttachment".equals(kind) ? new ImageAttachment()
                    : "VideoAttachment".equals(kind) ? new VideoAttachment()
                    : "AudioAttachment".equals(kind) ? new AudioAttachment() : new FileAttachment();
            a.path = o.optString("path", null);
            a.size = o.optLong("size");
            a.md5 = o.optString("md5", null);
            a.url = o.optString("url", null);
            a.displayName = o.optString("name", null);
            a.extension = o.optString("ext", null);
            a.load(o);
            return a;
        } catch (Exception e) {
            return null;
        }
    }
}
