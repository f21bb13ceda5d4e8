package com.zalnolix.im.session.view;

/**
 * 消息转发相关的
 */
public interface MsgTransmitView {
}
