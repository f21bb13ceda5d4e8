// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface TeamService {
    InvocationFuture<Team> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type, String postscript, List<String> members);

    InvocationFuture<Team> queryTeam(String tid);

    Team queryTeamBlock(String tid);

    InvocationFuture<Team> searchTeam(String tid);

    InvocationFuture<List<Team>> queryTeamList();

    List<Team> queryTeamListBlock();

    List<Team> queryTeamListByIdBlock(List<String> tids);

    InvocationFuture<List<TeamMember>> queryMemberList(String tid);

    List<TeamMember> queryMemberListBlock(String tid);

    TeamMember queryTeamMemberBlock(String tid, String account);

    InvocationFuture<Void> addMembers(String tid, List<String> accounts);

    InvocationFuture<Void> removeMember(String tid, String account);

    InvocationFuture<List<TeamMember>> addManagers(String tid, List<String> accounts);

    InvocationFuture<List<TeamMember>> removeManagers(String tid, List<String> accounts);

    InvocationFuture<Void> muteTeamMember(String tid, String account, boolean mute);

    InvocationFuture<Void> muteTeam(String tid, boolean mute);

    InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value);

    InvocationFuture<Void> quitTeam(String tid);

    InvocationFuture<Void> dismissTeam(String tid);

    InvocationFuture<Team> applyJoinTeam(String tid, String postscript);

    InvocationFuture<Void> passApply(String tid, String account);

    InvocationFuture<Void> rejectApply(String tid, String account, String reason);

    InvocationFuture<Void> acceptInvite(String tid, String inviter);

    InvocationFuture<Void> declineInvite(String tid, String inviter, String reason);
}
