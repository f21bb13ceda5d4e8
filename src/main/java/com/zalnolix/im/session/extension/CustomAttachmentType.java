package com.zalnolix.im.session.extension;

/**
 * These codes travel in the envelope's type field and must stay unique, or the parser switch will
 * not compile.
 */
public interface CustomAttachmentType {

    int UmeiHelper = 7; // 医美小助手
    int RedPackt = 5; // 红包消息
    int RedPacktText = 6; // 红包消息文字
    int ban = 8; // 禁言消息
    int ban_no = 9; // 禁言无消息提示
    int url_parse = 10; // 链接解析
    int Guess = 1; // 猜拳消息
    int SnapChat = 2; // 阅后即焚消息
    int Sticker = 3; // 贴图消息
    int RTS = 4; // 白板消息
}
