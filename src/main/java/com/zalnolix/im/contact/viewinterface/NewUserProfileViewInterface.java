/*
 * Callbacks that report a member's mute status and the results of team-manager, member-removal and
 * black-list actions back to a user profile view.
 */
package com.zalnolix.im.contact.viewinterface;

import com.zalnolix.im.common.baseinterface.BaseView;

public interface NewUserProfileViewInterface extends BaseView {
    /**
     * 获取群成员禁言状态
     */
    void getBanInfo(boolean isBan);

    void setTeamManagerResult(boolean isSuccess);

    void removeMemberResult();

    void addToBlackListResult();

    void removeFromBlackListResult();
}
