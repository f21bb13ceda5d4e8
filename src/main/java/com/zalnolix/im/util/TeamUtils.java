/*
 * Answers team and account questions for the chat screens from the SDK user and team caches:
 * member roles, team kinds, mute state, mention checks and display strings. Several checks read
 * the user's extension JSON or the team's server extension JSON and fall back to a default when a
 * key is absent or the JSON fails to parse. getTeamType is the shared classifier that
 * isShowRemoveMemberFromTeam and getUnitTeamSessionId build on. Role checks read the team cache
 * first and only query the team service on a miss. The member-grouping methods fill a caller-owned
 * list of TeamMemberProtocol sections that the caller then displays.
 */
package com.zalnolix.im.util;

import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.contact.core.model.CustomContact;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.db.DbTeamMemberHelper;
import com.zalnolix.im.entity.BanParseProtocol;
import com.zalnolix.im.entity.CustomRecentContact;
import com.zalnolix.im.entity.CustomTeamMember;
import com.zalnolix.im.entity.EXTServer;
import com.zalnolix.im.entity.TeamMemberProtocol;
import com.zalnolix.im.session.extension.BanHintAttachment;
import com.zalnolix.im.session.extension.BanNoHintAttachment;
import com.zalnolix.im.team.TeamDataCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; every method reads the account from DemoCache or NimUIKit
 * and the shared caches at call time, so results follow whatever those caches hold at that moment.
 */
public class TeamUtils {

    /**
     * 判断当前人是否能创建群数达到五个
     */
    public static boolean isCanCreateAdvanceTeam() {
        // Stays false when there is no logged-in account or no cached advanced team list, so an
        // unknown state blocks creation.
        boolean isCan = false;
        String mCreator = DemoCache.getAccount();    //  userid
        if (mCreator == null) {
            return isCan;
        }
        // Fewer than five advanced teams in total means the user cannot have created five, so the
        // count is skipped; otherwise only teams whose creator equals the current account are
        // counted, e.g. 7 teams with 4 created by the user gives a = 4 and true, while 5 created
        // gives false.
        List<Team> teamList = TeamDataCache.getInstance().getAllAdvancedTeams();
        if (teamList == null) {
            return isCan;
        }
        if (teamList.size() < 5) {
            isCan = true;
        } else {
            int a = 0;
            for (int i = 0; i < teamList.size(); i++) {
                String creator = teamList.get(i).getCreator();
                if (creator != null && creator.equals(mCreator)) {
                    a = a + 1;
                }
            }
            if (a < 5) {
                isCan = true;
            }
        }
        return isCan;
    }

    /**
     * 判断用户扩展信息中是否有um_auth认证
     */
    public static boolean isUbeMember(String accountId) {
        // Returns the um_auth flag from the user's extension JSON; a missing user, empty
        // extension, missing key, malformed JSON or a value org.json cannot read as boolean all
        // leave it false.
        boolean isUbeMember = false;
        NimUserInfo nimUserInfo = NimUserInfoCache.getInstance().getUserInfo(accountId);
        if (nimUserInfo != null && nimUserInfo.getExtension() != null) {
            try {
                if (!TextUtils.isEmpty(nimUserInfo.getExtension())) {
                    JSONObject jsonObject = new JSONObject(nimUserInfo.getExtension());
                    if (jsonObject.has("um_auth")) {
                        isUbeMember = jsonObject.getBoolean("um_auth");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isUbeMember;
    }

    /**
     * 判断用户的助手类型：4 固定帐号，3 um_auth认证，5 官方，0 其他
     */
    public static int isHelperMember(String accountId) {
        // Checks run in priority order and the first hit returns: the fixed account id gives 4, a
        // true um_auth gives 3, a true official gives 5, anything else 0.
        int isHelperMember = 0;
        if (accountId != null && accountId.equals("hcjvnpmetkozdafw7-lbpw")) {
            isHelperMember = 4;
            return isHelperMember;
        }
        NimUserInfo nimUserInfo = NimUserInfoCache.getInstance().getUserInfo(accountId);
        if (nimUserInfo != null && nimUserInfo.getExtension() != null) {
            try {
                // If um_auth is present but not readable as a boolean, getBoolean throws, the
                // official check is skipped and the result stays 0.
                JSONObject jsonObject = new JSONObject(nimUserInfo.getExtension());

                if (jsonObject.has("um_auth")) {
                    if (jsonObject.getBoolean("um_auth")) {
                        isHelperMember = 3;
                        return isHelperMember;
                    }
                }
                if (jsonObject.has("official")) {
                    if (jsonObject.getBoolean("official")) {
                        isHelperMember = 5;
                        LogUtils.d("是官方account=====");
                        return isHelperMember;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isHelperMember;
    }

    /**
     * 判断是否是--是官方人员
     */
    public static boolean isOfficialMember(String accountId) {
        // Same official-flag test as the last step of isHelperMember, without the um_auth or
        // fixed-account checks; any parse failure yields false.
        NimUserInfo nimUserInfo = NimUserInfoCache.getInstance().getUserInfo(accountId);
        if (nimUserInfo != null && nimUserInfo.getExtension() != null) {
            try {
                JSONObject jsonObject = new JSONObject(nimUserInfo.getExtension());

                if (jsonObject.has("official")) {
                    if (jsonObject.getBoolean("official")) {
                        LogUtils.d("是官方account=====");
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 解析新群成员列表
     */
    public static void handleNewTeamMember(List<TeamMemberProtocol> memberProtocols, String resultData) {
        // Appends sections to memberProtocols in this order: owners/managers, centurions, one
        // plain-member section per centurion, then a catch-all plain-member section. getString
        // throws when any of the three keys is missing, and the outer catch then ends the whole
        // method without saving anything.
        try {
            JSONObject jSonResultData = new JSONObject(resultData);
            String teamUsers = jSonResultData.getString("users");     //群成员
            String teamOwners = jSonResultData.getString("owners");   //群主(也称管理员)
            String parentUsers = jSonResultData.getString("centurions");    //百夫长
            List<CustomTeamMember> teamMembers;
            // One Gson list type is reused for all three arrays, since each holds CustomTeamMember
            // objects.
            Type collectionType = new TypeToken<List<CustomTeamMember>>() {}.getType();
            if (teamOwners != null) {
                LogUtils.d("获取到的群主信息；" + teamOwners);
                final TeamMemberProtocol ownerProtocol = new TeamMemberProtocol();
                ownerProtocol.groupName = "群主/管理员";
                ownerProtocol.viewsStyle = 0;
                teamMembers = GsonUtils.gson.fromJson(teamOwners, collectionType);
                ownerProtocol.list = teamMembers;
                if (ownerProtocol.list != null && ownerProtocol.list.size() > 0) {
                    LogUtils.d("解析出来的群主数量" + ownerProtocol.list.size());
                    memberProtocols.add(ownerProtocol);
                }
            }
            // Starts as an empty list so the later size check works even if the centurion block
            // does not run.
            List<CustomTeamMember> parentMembers = new ArrayList<>();
            if (parentUsers != null) {
                LogUtils.d("获取到的百夫长信息---" + parentUsers);
                TeamMemberProtocol parentProtocol = new TeamMemberProtocol();
                parentProtocol.viewsStyle = 0;
                parentProtocol.groupName = "百夫长";
                parentMembers = GsonUtils.gson.fromJson(parentUsers, collectionType);
                parentProtocol.list = parentMembers;
                if (parentProtocol.list != null && parentProtocol.list.size() > 0) {
                    LogUtils.d("解析出来的百夫长数量" + parentProtocol.list.size());
                    LogUtils.d(parentProtocol.list.size() + parentProtocol.list.get(0).toString());
                    memberProtocols.add(parentProtocol);
                }
            }
            if (teamUsers != null) {
                LogUtils.d("获取到的用户信息-----" + teamUsers);
                teamMembers = GsonUtils.gson.fromJson(teamUsers, collectionType);
                if (teamMembers != null && teamMembers.size() > 0) {
                    LogUtils.d("解析出来的群成员数量" + teamMembers.size());
                    // Plain members are only grouped when at least one centurion was parsed; with
                    // no centurions, no plain-member sections are added.
                    if (parentMembers != null && parentMembers.size() > 0) {
                        for (int i = 0; i < parentMembers.size(); i++) {
                            // Each per-centurion section carries that centurion's account so the
                            // loop below can match members to it by parentId.
                            final TeamMemberProtocol parent_bu_protocol = new TeamMemberProtocol();
                            parent_bu_protocol.viewsStyle = 1;
                            parent_bu_protocol.groupName = "布衣(" + parentMembers.get(i).getTeamNick() + ")";
                            parent_bu_protocol.account = parentMembers.get(i).account;
                            memberProtocols.add(parent_bu_protocol);
                        }
                        // The catch-all section is added last on purpose: the matching loop stops
                        // before the last index, and unmatched members are appended to that final
                        // entry.
                        final TeamMemberProtocol myParent_bu_protocol = new TeamMemberProtocol();
                        myParent_bu_protocol.viewsStyle = 1;
                        myParent_bu_protocol.groupName = "布衣";
                        memberProtocols.add(myParent_bu_protocol);
                        for (int i = 0; i < teamMembers.size(); i++) {
                            final CustomTeamMember user = teamMembers.get(i);
                            if (user != null) {
                                boolean isHave = false;
                                // Owner and centurion sections have no account set, so parentId
                                // never matches them and only the per-centurion sections can
                                // receive a member. Example: a member whose parentId equals the
                                // second centurion's account lands in the section whose groupName
                                // carries that centurion's team nick.
                                for (int j = 0; j < memberProtocols.size() - 1; j++) {
                                    if (user.parentId != null && user.parentId.equals(memberProtocols.get(j).account)) {
                                        memberProtocols.get(j).list.add(user);
                                        isHave = true;
                                        break;
                                    } else {
                                        continue;
                                    }
                                }
                                if (!isHave) {
                                    memberProtocols.get(memberProtocols.size() - 1).list.add(user);
                                }
                            }
                        }
                    }
                }
            }
            // Every section with a non-null list is written to the local database, so a member may
            // be saved once per section it appears in.
            for (int i = 0, size = memberProtocols.size(); i < size; i++) {
                if (memberProtocols.get(i) != null && memberProtocols.get(i).list != null) {
                    DbManagerHelper.saveTeamMember(memberProtocols.get(i).list);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 从本地数据库获取府群成员列表
     */
    public static void handleUnitTeamMember(List<TeamMemberProtocol> memberProtocols, String sessionkId) {
        // Rebuilds the caller's list from the local database rather than from server JSON; any
        // earlier contents are discarded.
        memberProtocols.clear();
        // The prefect is inserted at index 0 so it leads the list. This code calls list.add on a
        // fresh TeamMemberProtocol, so it relies on that field starting non-null.
        CustomTeamMember perfectMan = DbTeamMemberHelper.getPrefectMember(sessionkId);
        if (perfectMan != null) {
            final TeamMemberProtocol perfectManProtocol = new TeamMemberProtocol();
            perfectManProtocol.viewsStyle = 0;
            perfectManProtocol.groupName = "知府";
            perfectManProtocol.list.add(perfectMan);
            memberProtocols.add(0, perfectManProtocol);
        }
        List<CustomTeamMember> parentList = DbTeamMemberHelper.getCenturionList(sessionkId);
        if (parentList != null && parentList.size() > 0) {
            final TeamMemberProtocol perfectManProtocol = new TeamMemberProtocol();
            perfectManProtocol.viewsStyle = 0;
            perfectManProtocol.groupName = "百夫长";
            perfectManProtocol.list.addAll(parentList);
            memberProtocols.add(perfectManProtocol);
        }
        // Each centurion with an account gets its own plain-member section filled from rows whose
        // parentId is that account. A centurion with a null account is listed in the centurion
        // group but gets no section.
        if (parentList != null) {
            for (CustomTeamMember member : parentList) {
                if (member.account != null) {
                    final TeamMemberProtocol perfectManProtocol = new TeamMemberProtocol();
                    perfectManProtocol.account = member.account;
                    perfectManProtocol.viewsStyle = 1;
                    perfectManProtocol.groupName = "布衣(" + member.getTeamNick() + ")";
                    perfectManProtocol.list.addAll(
                            DbTeamMemberHelper.getMemberWithParentId(
                                    sessionkId, member.account));
                    memberProtocols.add(perfectManProtocol);
                }
            }
        }
    }

    /**
     * 府群成员搜索结果分组: 知府(无父帐号)、百夫长(父帐号为自己)、布衣(其余), 空组不加入
     */
    public static void handleMemberList(List<TeamMemberProtocol> memberProtocols, List<CustomTeamMember> members) {
        // Groups a flat search result into at most three sections, always in the order prefect,
        // centurion, plain member, by scanning the members once per group.
        memberProtocols.clear();
        String[] groupNames = {"知府", "百夫长", "布衣"};
        for (int group = 0; group < groupNames.length; group++) {
            TeamMemberProtocol protocol = new TeamMemberProtocol();
            protocol.viewsStyle = 0;
            protocol.groupName = groupNames[group];
            for (CustomTeamMember member : members) {
                // A null parentId gives group 0, a parentId equal to the member's own account
                // gives 1, anything else gives 2. Example: account a with parentId a is a
                // centurion; account b with parentId a is a plain member.
                int memberGroup = member.parentId == null ? 0 : (member.parentId.equals(member.account) ? 1 : 2);
                if (memberGroup == group) {
                    protocol.list.add(member);
                }
            }
            // Groups with no members are left out, so the result may hold zero to three sections.
            if (protocol.list.size() > 0) {
                memberProtocols.add(protocol);
            }
        }
    }

    /**
     * 群类型：
     * 3 小秘书(普通群)
     * 2 公会群(无系统配置)
     * 0 府群(系统群，非官方)
     * 1 官方群(系统群，官方)
     * -1 其他
     */
    public static int getTeamType(Team team) {
        //小秘书  secretary = 3
        if (team.getType() == TeamTypeEnum.Normal) {
            // Normal teams are classified before the server extension is parsed, so their
            // extension JSON is never read.
            return 3;
        }
        EXTServer extServer = null;
        String EXTServerJSon = team.getExtServer();
        try {
            // Only JsonSyntaxException is caught; on that failure extServer stays null and the
            // team falls into type 2 below.
            extServer = GsonUtils.from(EXTServerJSon, EXTServer.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // 公会群 secretary = 2
        if (team.getType() == TeamTypeEnum.Advanced && (TextUtils.isEmpty(EXTServerJSon) || extServer == null || !extServer.sys)) {
            return 2;
        }
        if(team.getType() == TeamTypeEnum.Advanced && !TextUtils.isEmpty(team.getExtServer()) && !TextUtils.isEmpty(EXTServerJSon)
                && extServer != null && extServer.sys && !extServer.official) {
            return 0;
        }
        // 官方群 secretary = 1
        if(team.getType() == TeamTypeEnum.Advanced && !TextUtils.isEmpty(team.getExtServer()) && !TextUtils.isEmpty(EXTServerJSon)
                && extServer != null && extServer.sys && extServer.official) {
            return 1;
        }

        // Reached only for team types other than Normal and Advanced, because every Advanced case
        // is caught by one of the three tests above.
        return -1;
    }

    /**
     * 判断是否是--群主
     *
     */
    public static boolean isTeamOwner(String teamId) {
        if (DemoCache.getAccount() == null || teamId == null) {
            return false;
        }

        // Checks the in-memory cache first; on a miss it falls back to the SDK's blocking query,
        // so the call can wait on that lookup.
        TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(teamId, DemoCache.getAccount());      //查询在缓存中
        if (teamMember == null) {
            teamMember = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, DemoCache.getAccount());      //通过TeamService查询
        }
        return teamMember != null && teamMember.getType() == TeamMemberType.Owner;
    }

    /**
     * 判断是否是--群主
     *
     */
    public static boolean isUserTeamOwner(String teamId, String teamContactAccount) {
        // Same two-step lookup as isTeamOwner, but for any account, so mute notices can name the
        // role of the account that acted.
        if (teamContactAccount == null || teamId == null) {
            return false;
        }

        TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(teamId, teamContactAccount);      //查询在缓存中
        if (teamMember == null) {
            teamMember = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, teamContactAccount);      //通过TeamService查询
        }
        return teamMember != null && teamMember.getType() == TeamMemberType.Owner;
    }

    /**
     * 判断是否是---群主和管理员
     *
     */
    public static boolean isTeamOwnerOrManager(String teamId, String teamContactAccount) {
        if (teamId == null || teamContactAccount == null) {
            return false;
        }
        // Passes for both Owner and Manager, which is why getBanTypeTeam uses it to spare
        // privileged members from a team-wide mute.
        TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(teamId, teamContactAccount);      //查询在缓存中
        if (teamMember == null) {
            teamMember = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, teamContactAccount);      //通过TeamService查询
        }
        return teamMember != null && ((teamMember.getType() == TeamMemberType.Manager)
                || (teamMember.getType() == TeamMemberType.Owner));
    }

    /**
     * 是否有权踢人
     *
     */
    public static boolean isShowRemoveMemberFromTeam(String teamId) {
        // Remove rights are never shown for types 3, 0 and 1, so only type 2 and unclassified
        // teams reach the role check. Note that getTeamType parses the extension again on each of
        // these calls.
        boolean isRemove = false;
        Team team = TeamDataCache.getInstance().getTeamById(teamId);
        if (team == null) return isRemove;
        if (getTeamType(team) == 3 || getTeamType(team) == 0 || getTeamType(team) == 1) {
            return isRemove;
        }
        if (DemoCache.getAccount() == null) return isRemove;
        // Uses only the cache, with no service fallback, and also requires the member still to be
        // in the team before granting owner or manager rights.
        TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(teamId, DemoCache.getAccount());
        if (teamMember != null && teamMember.isInTeam()) {
            if (teamMember.getType() == TeamMemberType.Owner ||
                    teamMember.getType() == TeamMemberType.Manager) {
                isRemove = true;
                return isRemove;
            }
        }
        return isRemove;
    }

    /**
     * 检查是否有@我的消息------------------------------------------------消息检查
     */
    public static boolean checkMessageIsCallMe(IMMessage message) {
        // True only for a team message whose remote extension cids string contains the current
        // account and whose uuid the local database does not mark as read.
        boolean isCalls = false;
        if (message != null && message.getSessionType() == SessionTypeEnum.Team) {
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            try {
                if (remoteExtension != null && remoteExtension.containsKey("cids")) {
                    String content = (String) remoteExtension.get("cids");
                    if (content != null && NimUIKit.getAccount() != null) {
                        // The match is a plain substring test on the cids string, not a split into
                        // separate ids.
                        if (content.contains(NimUIKit.getAccount())) {
                            if (!DbManagerHelper.getIsReadCallMsg(message.getUuid())) {   //未读
                                isCalls = true;
                            } else {
                                isCalls = false;
                            }
                        } else {
                            isCalls = false;
                        }
                    }
                }
            } catch (Exception ex) {
                CrashUtils.crash(ex, "检查@我的消息异常！");
            }
        }
        return isCalls;
    }

    /**
     * Returns either a drawable resource id (Integer) or an icon URL string, so callers must check
     * the runtime type; a null team, or a team that matches no branch, gives an empty string.
     */
    public static Object getTeamImageurl(Team team) {
        EXTServer extServer = null;
        if (team != null) {
            String EXTServerJosn = team.getExtServer();
            try {
                extServer = GsonUtils.from(EXTServerJosn, EXTServer.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogUtils.d("群列表解析数据错误");
            }

            // Normal and Advanced teams each return in their own branch, so the extension check
            // below only runs for other team types.
            if (team.getType() == TeamTypeEnum.Normal) {
                return R.drawable.ic_secretary_team;
            }
            //公会群显示官方图片
            if (team.getType() == TeamTypeEnum.Advanced) {
                // An Advanced team uses its server icon when one is set, else the default
                // advanced-team drawable.
                if (extServer == null || TextUtils.isEmpty(extServer.icon)) {
                    return R.drawable.ic_advanced_team;
                } else {
                    return extServer.icon;
                }
            }
            //官方群
            if (team.getExtension().equals("1")) {
                if (extServer == null || TextUtils.isEmpty(extServer.icon)) {
                    return R.drawable.system_team_default_img;
                } else {
                    return extServer.icon;
                }
            }
        }
        return "";
    }

    /**
     *    禁言-------------------------------------------------------禁言
     *    type: 0默认,1群禁言,2只对个人禁止
     */
    public static int getBanTypeTeam(final BanParseProtocol Protocol, final SessionTypeEnum sessionType, final String teamId) {
        // Returns 0 outside team sessions or without an account or protocol; owners and managers
        // can only get 2, never 1.
        int banType = 0; //0默认,1群禁言,2只对个人禁止
        if (sessionType == SessionTypeEnum.Team) {
            if (NimUIKit.getAccount() != null && Protocol != null) {
                if (isTeamOwnerOrManager(teamId, NimUIKit.getAccount())) {       //是群主或者管理员
                    // Even for an owner or manager, being listed in ban_accids with user_ban set
                    // still mutes that user.
                    if (Protocol.ban_accids != null && Protocol.user_ban) {        //用户禁言，并且禁言人群里有自己
                       if(Protocol.ban_accids.contains(NimUIKit.getAccount())){
                           banType = 2;
                       }
                    }
                } else {
                    // For ordinary members a team-wide mute takes precedence; the personal check
                    // only runs when group_ban is false.
                    if (Protocol.group_ban) {         //全员禁言
                        banType = 1;
                    } else if (Protocol.user_ban){   //用户禁言，并且禁言人群里有自己
                        if(Protocol.ban_accids != null && Protocol.ban_accids.contains(NimUIKit.getAccount())){
                           banType = 2;
                        }
                    }
                }
            }
        }
        return banType;
    }

    /**
     * 处理禁言有提示的消息类型
     */
    public static String handleBanHint(BanHintAttachment banHintAttachment, String sessionID) {
        // Builds the notice in pieces: the muted user's name (personal mutes only), then the
        // acting role, then the duration.
        if (banHintAttachment == null) return "";
        StringBuilder msgString = new StringBuilder();
        if (banHintAttachment.type.equals("1")) {  //1：个人禁言有提示
        // Falls back to the raw account id when no display name is cached.
        String teamName = NimUserInfoCache.getInstance().getUserDisplayName(banHintAttachment.banAccid);
            if (teamName == null || teamName.equals("")) {
                msgString.append(banHintAttachment.banAccid).append("被");
            } else {
                msgString.append(teamName).append("被");
            }
        }
        // Any actor who is not the owner is described as a manager, since only the owner role is
        // checked.
        if (isUserTeamOwner(sessionID, banHintAttachment.optAccid)) {     //判断是哪个角色操作了禁言？
            if (banHintAttachment.type.equals("1")) {   //1：个人禁言有提示
                msgString.append("群主禁言");
            } else {
                msgString.append("群主开启了全员禁言");
            }
        } else {
            if (banHintAttachment.type.equals("1")) {
                msgString.append("管理员禁言");
            } else {
                msgString.append("管理员开启了全员禁言");
            }
        }
        if (banHintAttachment.type.equals("1")) {
            // The duration shown is time divided by 60 and labelled as minutes, e.g. a time of 600
            // reads as ten minutes; team-wide mutes show no duration.
            msgString.append(banHintAttachment.time / 60).append("分钟");
        }
        return msgString.toString();
    }

    /**
     * 处理禁言无提示的消息类型
     */
    public static String handleBanNoHint(BanNoHintAttachment banNoHintAttachment, String sessionID) {
        if (banNoHintAttachment == null) return "";
        StringBuilder msgString = new StringBuilder();
        // Type 2 means the team-wide mute was lifted; any other type is treated as a personal
        // unmute and names the user.
        if (banNoHintAttachment.type.equals("2")) {  //2：关闭全员禁言
            if (isUserTeamOwner(sessionID, banNoHintAttachment.optAccid)) {     //判断是哪个角色操作了禁言？
                msgString.append("群主关闭了全员禁言");
            } else {
                msgString.append("管理员关闭了全员禁言");
            }
        } else {
            if (isUserTeamOwner(sessionID, banNoHintAttachment.optAccid)) {     //判断是哪个角色操作了禁言？
                msgString.append("群主解除了");
            } else {
                msgString.append("管理员解除了");
            }
            // The display name falls back to the raw account id when the cache has none.
            String banAccid = NimUserInfoCache.getInstance().getUserDisplayName(banNoHintAttachment.banAccid);
            if (banAccid == null || banAccid.equals("")) {
                msgString.append("对").append(banNoHintAttachment.banAccid).append("禁言");
            } else {
                msgString.append("对").append(banAccid).append("禁言");
            }
        }
        return msgString.toString();
    }

    /**------------------------------------------------------获取帐户信息------------------------------------------------------*/
    public static List<IContact> getAllContacts() {      //好友
        // Merges friends and teams into one list, tagging friends with 1 and teams with 2 so
        // CustomContact can tell them apart.
        List<IContact> contacts = new ArrayList<>();
        for (NimUserInfo user : NimUserInfoCache.getInstance().getUsersOfMyFriend()) {
            contacts.add(new CustomContact(user.getAccount(), 1, user.getName()));
        }
        for (Team team : TeamDataCache.getInstance().getAllTeams()) {            //群
            contacts.add(new CustomContact(team.getId(), 2, team.getName()));
        }
        return contacts;
    }

    // 为群创建最近联系人对象
    public static CustomRecentContact getCustomRecentContact(final Team team) {
        // Wraps the team in an anonymous CustomRecentContact that only overrides the id and
        // session type; a null team gives null.
        return team != null ? new CustomRecentContact() {
            @Override
            public String getContactId() {
                return team.getId();
            }

            @Override
            public SessionTypeEnum getSessionType() {
                return SessionTypeEnum.Team;
            }
        } : null;
    }

    //获取府群的id
    public static String getUnitTeamSessionId() {
        // Falls back to querying the team list when the cache is empty, then returns the id of the
        // first team getTeamType classifies as 0, or null when there is none.
        List<Team> teamlist = TeamDataCache.getInstance().getAllTeams();
        if (teamlist == null || teamlist.size() == 0) {
            teamlist = TeamDataCache.getInstance().queryTeamList();
        }
        if (teamlist != null && teamlist.size() > 0) {
            for (Team team : teamlist) {
                if (team != null && TeamUtils.getTeamType(team) == 0) {
                    LogUtils.d("获取到的府群的id：" + team.getId());
                    return team.getId();
                }
            }
        }
        return null;
    }

    /**
     * Joins the cached names of the selected accounts with the separator; accounts with no cached
     * info or name are skipped.
     */
    public static String getDiscussName(List<String> slectAccids){
        if(slectAccids == null){
            return "";
        }
        String discussName = "";
        String account;
        for (int i = 0; i < slectAccids.size(); i++) {
            account = slectAccids.get(i);
            if(account != null){
                final NimUserInfo MyFriend = NimUserInfoCache.getInstance().getUserInfo(account);
                if(MyFriend != null && MyFriend.getName() != null){
                    discussName += MyFriend.getName();
                    discussName += "、";
                }
                // Once the text passes 15 characters it is cut to exactly 15 and returned at once,
                // so it may end in a separator or in part of a name.
                if(discussName.length() > 15){
                    LogUtils.d("获取讨论组名称：" + discussName);
                    return discussName.substring(0,15);
                }
            }
        }
        // Drops the trailing separator. Example: names Alice and Bob give "Alice、Bob、", which
        // becomes "Alice、Bob"; a single one-character name gives a length of 2 and so an empty
        // result.
        if(discussName.length() > 2){
            discussName = discussName.substring(0, discussName.length() - 1);
        } else {
            discussName = "";
        }
        return discussName;
    }
}
