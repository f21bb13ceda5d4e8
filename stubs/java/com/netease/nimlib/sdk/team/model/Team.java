// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

import java.io.Serializable;

public interface Team extends Serializable {
    String getId();

    String getName();

    String getIcon();

    TeamTypeEnum getType();

    String getCreator();

    String getIntroduce();

    String getAnnouncement();

    String getExtension();

    void setExtension(String extension);

    String getExtServer();

    VerifyTypeEnum getVerifyType();

    int getMemberCount();

    long getCreateTime();

    boolean isMyTeam();

    boolean mute();
}
