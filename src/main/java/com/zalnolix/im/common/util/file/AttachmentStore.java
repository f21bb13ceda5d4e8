/*
 * Checks whether message attachments exist in local storage, and copies files. A null or empty
 * path string counts as absent throughout. copy reports failure as -1 instead of throwing, and the
 * shared close helper swallows errors on closing.
 */
package com.zalnolix.im.common.util.file;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 附件文件的本地存储
 */
public class AttachmentStore {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 消息的附件文件已在本地：下载保存的路径，或下载后按显示名改名的同目录文件
     */
    public static boolean isFileExist(IMMessage message) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return false;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();
        if (isFileExist(path)) {
            return true;
        }
        // When the attachment has no stored path, the intended save path is used to find the
        // folder instead.
        String savePath = path != null ? path : attachment.getPathForSave();
        String displayName = attachment.getDisplayName();
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(displayName)) {
            return false;
        }
        // Keeps the folder part including the final slash, so /a/b/file.dat gives /a/b/, and a
        // path with no slash gives an empty folder. Only the last segment of the display name is
        // then appended, with backslashes treated as separators: C:\x\doc.pdf becomes
        // /a/b/doc.pdf.
        String dir = savePath.substring(0, savePath.lastIndexOf('/') + 1);
        return isFileExist(dir + new File(displayName.replace('\\', '/')).getName());
    }

    /**
     * 附件刚下载完成且文件存在
     */
    public static boolean isFileExist1(IMMessage message) {
        return message.getAttachment() instanceof FileAttachment
                && message.getAttachStatus() == AttachStatusEnum.transferred
                && isFileExist(((FileAttachment) message.getAttachment()).getPath());
    }

    /**
     * 复制文件，返回复制的字节数，失败返回-1
     */
    public static long copy(String srcPath, String dstPath) {
        // Returns -1 at once when either path is empty or the source file does not exist.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath) || !new File(srcPath).exists()) {
            return -1;
        }
        File dst = new File(dstPath);
        // Creates any missing parent folders of the destination. If that fails, the error shows up
        // when the output stream is opened.
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            // Copies in 8 KB chunks and counts the bytes written, so an empty source file returns
            // 0.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            // Both streams are closed whether the copy succeeded or failed, and a stream that was
            // never opened is still null and is skipped.
            close(in);
            close(out);
        }
    }

    public static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
