/*
 * Collects the file messages of one conversation from the NIM SDK message history and hands them
 * to the caller's Result. getFileAttachments queries up to 1000 older messages starting from an
 * empty anchor. The callback then keeps only file-type messages before delivering the list.
 */
package com.zalnolix.im.file.presenter;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.zalnolix.im.file.FileOperateInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 云信SDK获取文件列表的实现类
 */

public class NimFileOperatePresenter implements FileOperateInterface{

    @Override
    public void getFileAttachments(String tId, SessionTypeEnum type, final Result result) {
        // The empty message only supplies the session and the time 0L used as the query's starting
        // point; it is not sent here.
        IMMessage anchor = MessageBuilder.createEmptyMessage(tId, type, 0L);
        /**
         * anchor 查询锚点
         * QUERY_OLD 往前查询
         * 1000：要查询的消息条数上限
         * true 是否包含 anchor 对应的消息
         */
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 1000, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> data, Throwable exception) {
                collectFileMessages(code, data, exception);
            }
            public void collectFileMessages(int code, List<IMMessage> data, Throwable exception) {
                // Only code 200 with a non-null list counts as success. Every other outcome,
                // including an exception, yields an empty list, so a non-null result always
                // receives a non-null list.
                if (code == 200 && data != null){

                    List<IMMessage> imMessageList =new ArrayList<>();
                    for (IMMessage message : data) {
                        // Non-file messages are dropped. For example, 1000 fetched messages
                        // containing 12 files yield a 12-element list. Files older than the
                        // 1000-message window are never examined.
                        if (message.getMsgType() == MsgTypeEnum.file) {
                            imMessageList.add(message);
                        }
                    }
                    if (result !=null){
                        result.onResult(imMessageList);
                    }
                } else if (result != null) {
                    result.onResult(new ArrayList<IMMessage>());
                }
            }
        });
    }
}
