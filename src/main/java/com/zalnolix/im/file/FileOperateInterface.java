/*
 * Contract for finding file-attachment messages by file name and session type; matches are
 * delivered through Result.onResult.
 */
package com.zalnolix.im.file;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface FileOperateInterface {
    void getFileAttachments(String filename, SessionTypeEnum sessionType, Result resultCallBack);

    interface Result {
        void onResult(List<IMMessage> result);
    }
}
