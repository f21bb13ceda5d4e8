/*
 * Callbacks through which AdvancedTeamInfoPresenter reports ban state, owner change, verification
 * and mute results back to the team profile screen.
 */
package com.zalnolix.im.team.viewinterface;

import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 群资料页面
 */
public interface AdvancedTeamInfoViewInterface extends BaseView {

    void getBanInfoResult(boolean isBan);

    void changeTeamOwnerResult(String account);

    void setAuthenticationSuccess(VerifyTypeEnum type);

    void setAuthenticationFail();

    void changeNotificationResult(boolean on);
}
