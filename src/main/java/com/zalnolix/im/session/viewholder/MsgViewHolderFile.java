/*
 * Shows a file message's icon, name and formatted size, and opens FileActivity for the message on
 * tap.
 */
package com.zalnolix.im.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.file.FileUtil;
import com.zalnolix.im.file.FileIcons;
import com.zalnolix.im.file.activity.FileActivity;

/**
 * 文件消息: 图标、文件名和大小，点击打开文件详情(下载/打开)
 */
public class MsgViewHolderFile extends MsgViewHolderBase {

    private ImageView fileIcon;
    private TextView fileName;
    private TextView fileSize;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected void inflateContentView() {
        fileIcon = findViewById(R.id.message_item_file_icon);
        fileName = findViewById(R.id.message_item_file_name);
        fileSize = findViewById(R.id.message_item_file_size);
    }

    @Override
    protected void bindContentView() {
        // holderOf sends only file messages here, so the attachment is cast to FileAttachment
        // without a check.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // The icon is picked from the display name, the same string shown as the file name.
        fileIcon.setImageResource(FileIcons.smallIcon(attachment.getDisplayName()));
        fileName.setText(attachment.getDisplayName());
        fileSize.setText(FileUtil.formatFileSize(attachment.getSize()));
    }

    @Override
    protected void onItemClick() {
        // context is the one the base class saved when the row was built.
        FileActivity.start(context, message);
    }
}
