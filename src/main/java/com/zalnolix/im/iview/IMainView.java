package com.zalnolix.im.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * 主页 view
 */

public interface IMainView extends BaseView {
    /**
     * 获取上报领导人帐号结果
     *
     * @param result         结果
     * @param leaderAccount  领导人帐号
     * @param leaderNickName 领导人昵称
     */
    void getLeaderAccountResult(boolean result, String leaderAccount,
                                String leaderNickName);
}
