/*
 * Callback reporting whether joining a team by QR code succeeded, with a message.
 */
package com.zalnolix.im.team.viewinterface;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 扫码入群页面
 */
public interface QRCodeJoinViewInterface extends BaseView {

    void joinTeamResult(boolean result, String content);
}
