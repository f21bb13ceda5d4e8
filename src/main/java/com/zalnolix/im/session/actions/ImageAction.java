/*
 * Lets the user pick an image through a GET_CONTENT chooser and sends it as an image message to
 * the current session. toFile turns the picked URI into a local File and is shared with
 * VideoAction. A null file means nothing is sent.
 */
package com.zalnolix.im.session.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.zalnolix.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选图片发送
 */
public class ImageAction extends BaseAction {

    private static final int PICK_IMAGE = 1;

    public ImageAction() {
        super(R.drawable.nim_message_plus_photo, R.string.input_panel_photo);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The request code carries this action's index in bits 8 and up, with PICK_IMAGE in the
        // low byte.
        getActivity().startActivityForResult(intent, makeRequestCode(PICK_IMAGE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // jpg is used only when the content resolver's MIME type maps to no known extension.
            File file = toFile(getActivity(), data.getData(), "jpg");
            if (file != null) {
                sendMessage(MessageBuilder.createImageMessage(getAccount(), getSessionType(), file));
            }
        }
    }

    /**
     * 选中的内容转成本地文件: file:// 直接用，content:// 复制到缓存目录
     */
    static File toFile(Context context, Uri uri, String defaultExt) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        // Timestamped names in the cache directory keep successive picks from overwriting each
        // other.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "." + (ext != null ? ext : defaultExt));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            LogUtils.d("读取选中文件失败" + uri);
            return null;
        }
    }
}
