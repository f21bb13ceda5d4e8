// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public interface AVChatAttachment extends MsgAttachment {
    AVChatType getType();

    AVChatRecordState getState();

    int getDuration();

    boolean isMultiUser();
}
