/*
 * Team member model that is at once a Gson target, an xUtils table row keyed by account, and an
 * implementation of the NIM SDK TeamMember interface. convertMember copies an SDK member into it
 * and takes the display name from TeamDataCache. The interface getters then read the stored
 * fields, while extension, mute and join time return fixed values: null, false and 0.
 */
package com.zalnolix.im.entity;

import com.google.gson.annotations.SerializedName;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.team.TeamDataCache;

import java.util.Map;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "CustomTeamMember")
public class CustomTeamMember implements TeamMember {

    @Column(name = "tid")
    public String tid;
    @SerializedName("nimAccId")
    @Column(name = "account", isId = true)
    public String account;
    @SerializedName("userName")
    @Column(name = "teamNick")
    public String teamNick;
    /**
     * Not annotated as a column, so it lives only in memory and is false on rows read back from
     * the table.
     */
    public boolean isInTeam;
    @Column(name = "memberType")
    public int memberType;
    @SerializedName("picture")
    @Column(name = "picture")
    public String picture;
    @SerializedName("type")
    @Column(name = "type")
    public int type; // 0:普通用户 1:大号用户
    @SerializedName("parentId")
    @Column(name = "parentid")
    public String parentId; //父帐号

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public TeamMemberType getType() {
        // Maps the stored int back to the SDK enum. convertMember stores getType().getValue(), so
        // the value round-trips.
        return TeamMemberType.typeOfValue(memberType);
    }

    @Override
    public String getTeamNick() {
        return teamNick;
    }

    @Override
    public boolean isInTeam() {
        return isInTeam;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public boolean isMute() {
        return false;
    }

    @Override
    public long getJoinTime() {
        return 0;
    }

    /**
     * The tid argument is used only for the display-name lookup; member.tid comes from the SDK
     * member itself. picture, type and parentId are left unset.
     */
    public static CustomTeamMember convertMember(String tid, TeamMember teamMember) {
        CustomTeamMember member = new CustomTeamMember();
        member.tid = teamMember.getTid();
        member.isInTeam = teamMember.isInTeam();
        member.account = teamMember.getAccount();
        member.memberType = teamMember.getType().getValue();
        member.teamNick = TeamDataCache.getInstance().getDisplayNameWithoutMe(tid, teamMember.getAccount());
        return member;
    }

    @Override
    public String toString() {
        return "CustomTeamMember{" +
                "tid='" + tid + '\'' +
                ", account='" + account + '\'' +
                ", teamNick='" + teamNick + '\'' +
                ", isInTeam=" + isInTeam +
                ", memberType=" + memberType +
                ", picture='" + picture + '\'' +
                ", type=" + type +
                ", parentId='" + parentId + '\'' +
                '}';
    }
}
