package com.zalnolix.im.common.util.file;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.session.extension.UrlParseAttachment;

import java.util.Locale;
import java.util.Map;

/**
 * 文件名、文件大小和转发内容的文字
 */
public class FileUtil {

    /**
     * 扩展名（不含点），没有扩展名时返回空串
     */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || dot == filename.length() - 1 || filename.indexOf('/', dot) >= 0) {
            return "";
        }
        return filename.substring(dot + 1);
    }

    /**
     * 字节数转为 B/KB/MB/GB
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024f * 1024 * 1024));
    }

    /**
     * 链接分享卡片消息
     */
    public static boolean isShareMsg(IMMessage message) {
        return message != null && message.getAttachment() instanceof UrlParseAttachment;
    }

    /**
     * 转发确认框标题：前缀加上消息内容摘要，文件消息显示文件名
     */
    public static String getFileAttachmentTitle(String prefix, IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        String content;
        if (message.getMsgType() == MsgTypeEnum.text) {
            content = message.getContent();
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            content = "[图片]";
        } else if (message.getMsgType() == MsgTypeEnum.audio) {
            content = "[语音]";
        } else if (message.getMsgType() == MsgTypeEnum.video) {
            content = "[视频]";
        } else if (attachment instanceof FileAttachment) {
            content = "[文件]" + ((FileAttachment) attachment).getDisplayName();
        } else {
            content = TextUtils.isEmpty(message.getContent()) ? "[消息]" : message.getContent();
        }
        return prefix + "\n" + content;
    }

    /**
     * 网页解析结果转为链接卡片：描述依次取description、keywords、url，图片依次取logo、ico、logo1
     */
    public static UrlParseAttachment handleUrlParseResult(Map<String, String> map) {
        UrlParseAttachment attachment = new UrlParseAttachment();
        if (map == null) {
            return attachment;
        }
        attachment.title = map.get("title");
        String description = map.get("description");
        if (TextUtils.isEmpty(description)) {
            description = map.get("keywords");
        }
        attachment.description = TextUtils.isEmpty(description) ? map.get("url") : description;
        String image = map.get("logo");
        if (TextUtils.isEmpty(image)) {
            image = map.get("ico");
            if (TextUtils.isEmpty(image)) {
                image = map.get("logo1");
            }
        }
        attachment.imgURL = image;
        attachment.webUrl = map.get("url");
        return attachment;
    }
}
