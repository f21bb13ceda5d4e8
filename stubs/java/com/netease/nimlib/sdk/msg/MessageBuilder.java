// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.StandInMessage;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {

    private static IMMessage build(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content, MsgAttachment a) {
        return StandInMessage.create(sessionId, type, msgType, content, a, System.currentTimeMillis());
    }

    private static <T extends FileAttachment> T file(T a, File file, String displayName) {
        a.setPath(file.getAbsolutePath());
        a.setSize(file.length());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        a.setExtension(dot >= 0 ? name.substring(dot + 1) : null);
        a.setDisplayName(displayName != null ? displayName : name);
        return a;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return build(sessionId, type, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file) {
        ImageAttachment a = file(new ImageAttachment(), file, null);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        a.setWidth(Math.max(o.outWidth, 0));
        a.setHeight(Math.max(o.outHeight, 0));
        return build(sessionId, type, MsgTypeEnum.image, "", a);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        return build(sessionId, type, MsgTypeEnum.file, "", file(new FileAttachment(), file, displayName));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        AudioAttachment a = file(new AudioAttachment(), file, null);
        a.setDuration(duration);
        return build(sessionId, type, MsgTypeEnum.audio, "", a);
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum type, File file, long duration,
                                               int width, int height, String displayName) {
        VideoAttachment a = file(new VideoAttachment(), file, displayName);
        a.setDuration(duration);
        a.setWidth(width);
        a.setHeight(height);
        return build(sessionId, type, MsgTypeEnum.video, "", a);
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum type, double latitude, double longitude, String address) {
        return build(sessionId, type, MsgTypeEnum.location, address, new LocationAttachment(latitude, longitude, address));
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        return build(sessionId, type, MsgTypeEnum.custom, "", attachment);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content, MsgAttachment attachment) {
        return build(sessionId, type, MsgTypeEnum.custom, content, attachment);
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return build(sessionId, type, MsgTypeEnum.tip, "", null);
    }

    /** An anchor for queries: no uuid of any stored message; time 0 stands for "now". */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        StandInMessage m = StandInMessage.create(sessionId, type, MsgTypeEnum.undef, "", null, time);
        m.setStatus(null);
        return m;
    }

    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum type) {
        IMMessage m = build(sessionId, type, message.getMsgType(), message.getContent(), message.getAttachment());
        m.setRemoteExtension(message.getRemoteExtension());
        m.setLocalExtension(message.getLocalExtension());
        m.setConfig(message.getConfig());
        return m;
    }
}
