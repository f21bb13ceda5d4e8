/*
 * Keeps one shared, in-memory copy of the signed-in user's teams and of team members. It fills the
 * copy on demand with blocking NIM TeamService queries and keeps it current through four SDK
 * observers. id2TeamMap holds teams by id, and teamMemberCache holds members per team id, keyed by
 * account. Reads look in these maps first, then fall back to a blocking query whose result is
 * stored. registerObservers(true) must be called for SDK change events to reach the cache. Each
 * event first updates the maps and then forwards the change to the listeners registered here, so a
 * listener that reads the cache sees the new data.
 */
package com.zalnolix.im.team;

import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群和群成员缓存，随SDK的群/成员变更通知更新
 */
public class TeamDataCache {

    /**
     * Listener for team changes; onUpdateTeams gets the list exactly as the SDK delivered it,
     * after the cache has already stored every team in it.
     */
    public interface TeamDataChangedObserver {
        void onUpdateTeams(List<Team> teams);

        void onRemoveTeam(Team team);
    }

    /**
     * Listener for member changes; it is called only after the member maps have been updated.
     */
    public interface TeamMemberDataChangedObserver {
        void onUpdateTeamMember(List<TeamMember> members);

        void onRemoveTeamMember(TeamMember member);
    }

    /**
     * Eagerly created singleton, so every caller shares the same maps and listener lists.
     */
    private static final TeamDataCache instance = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return instance;
    }

    /**
     * Also keeps teams the user has left (see teamRemoveObserver), which is why getAllTeams
     * filters on isMyTeam.
     */
    private final Map<String, Team> id2TeamMap = new ConcurrentHashMap<>();

    /** tid -> (account -> member) */
    private final Map<String, Map<String, TeamMember>> teamMemberCache = new ConcurrentHashMap<>();

    /**
     * Plain lists; the event observers iterate over a copy, so a listener may unregister itself
     * inside its callback without a ConcurrentModificationException.
     */
    private final List<TeamDataChangedObserver> teamObservers = new ArrayList<>();
    private final List<TeamMemberDataChangedObserver> memberObservers = new ArrayList<>();

    /**
     * Replaces the team map with the result of a blocking team-list query; clearing first drops
     * teams that are no longer returned. It runs on the calling thread, so a call from the UI
     * thread waits for the query.
     */
    public void buildCache() {
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        id2TeamMap.clear();
        if (teams != null) {
            for (Team team : teams) {
                id2TeamMap.put(team.getId(), team);
            }
        }
        LogUtils.d("build TeamDataCache completed, team count = " + id2TeamMap.size());
    }

    /**
     * Drops both maps but keeps registered listeners and SDK subscriptions; the next reads refill
     * the maps from blocking queries.
     */
    public void clearTeamCache() {
        id2TeamMap.clear();
        teamMemberCache.clear();
    }

    /**
     * 从SDK重新查询我的群并更新缓存
     */
    public List<Team> queryTeamList() {
        buildCache();
        return getAllTeams();
    }

    /**
     * Returns a new list with only the teams whose isMyTeam is true, in the map's unspecified
     * iteration order.
     */
    public List<Team> getAllTeams() {
        List<Team> teams = new ArrayList<>();
        for (Team team : id2TeamMap.values()) {
            if (team.isMyTeam()) {
                teams.add(team);
            }
        }
        return teams;
    }

    /**
     * Narrows getAllTeams to TeamTypeEnum.Advanced, so removed teams are excluded here as well.
     */
    public List<Team> getAllAdvancedTeams() {
        List<Team> teams = new ArrayList<>();
        for (Team team : getAllTeams()) {
            if (team.getType() == TeamTypeEnum.Advanced) {
                teams.add(team);
            }
        }
        return teams;
    }

    /**
     * Returns null for a null or empty id. On a cache miss it queries that single id and caches
     * the first result. If the SDK returns nothing, null is returned and nothing is cached, so the
     * next call queries again.
     */
    public Team getTeamById(String tid) {
        if (TextUtils.isEmpty(tid)) {
            return null;
        }
        Team team = id2TeamMap.get(tid);
        if (team == null) {
            List<String> ids = new ArrayList<>(1);
            ids.add(tid);
            List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListByIdBlock(ids);
            if (teams != null && !teams.isEmpty() && teams.get(0) != null) {
                team = teams.get(0);
                id2TeamMap.put(tid, team);
            }
        }
        return team;
    }

    public void addOrUpdateTeam(Team team) {
        if (team != null) {
            id2TeamMap.put(team.getId(), team);
        }
    }

    /**
     * Looks up by tid, then by account; a miss at either level triggers a blocking single-member
     * query. putMember stores the result and creates the team's inner map if needed. Null is
     * returned for empty arguments or when the SDK finds no member.
     */
    public TeamMember getTeamMember(String tid, String account) {
        if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(account)) {
            return null;
        }
        Map<String, TeamMember> members = teamMemberCache.get(tid);
        TeamMember member = members != null ? members.get(account) : null;
        if (member == null) {
            member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, account);
            if (member != null) {
                putMember(member);
            }
        }
        return member;
    }

    /**
     * Always queries the SDK, never the cache, and replaces this team's whole member map with the
     * result, so members removed since the last call disappear. A null result leaves the cached
     * map untouched and is returned as null.
     */
    public List<TeamMember> getTeamMemberListById(String tid) {
        if (TextUtils.isEmpty(tid)) {
            return null;
        }
        List<TeamMember> members = NIMClient.getService(TeamService.class).queryMemberListBlock(tid);
        if (members != null) {
            Map<String, TeamMember> map = new ConcurrentHashMap<>();
            for (TeamMember m : members) {
                map.put(m.getAccount(), m);
            }
            teamMemberCache.put(tid, map);
        }
        return members;
    }

    /**
     * 群成员显示名：群昵称优先，其次用户名
     */
    public String getDisplayNameWithoutMe(String tid, String account) {
        TeamMember member = getTeamMember(tid, account);
        if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
        }
        return NimUserInfoCache.getInstance().getUserDisplayName(account);
    }

    /**
     * 群成员显示名，自己显示为"我"
     */
    public String getTeamMemberDisplayName(String tid, String account) {
        // Compares with the signed-in account; a null account skips this check and goes through
        // getDisplayNameWithoutMe.
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return "我";
        }
        return getDisplayNameWithoutMe(tid, account);
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called once per event.
     */
    public void registerTeamDataChangedObserver(TeamDataChangedObserver o) {
        if (o != null && !teamObservers.contains(o)) {
            teamObservers.add(o);
        }
    }

    public void unregisterTeamDataChangedObserver(TeamDataChangedObserver o) {
        teamObservers.remove(o);
    }

    public void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver o) {
        if (o != null && !memberObservers.contains(o)) {
            memberObservers.add(o);
        }
    }

    public void unregisterTeamMemberDataChangedObserver(TeamMemberDataChangedObserver o) {
        memberObservers.remove(o);
    }

    /**
     * Pass true to subscribe and false to unsubscribe; both calls use the same four final observer
     * instances, so an unsubscribe names the same objects the subscribe registered.
     */
    public void registerObservers(boolean register) {
        TeamServiceObserver observer = NIMClient.getService(TeamServiceObserver.class);
        observer.observeTeamUpdate(teamUpdateObserver, register);
        observer.observeTeamRemove(teamRemoveObserver, register);
        observer.observeMemberUpdate(memberUpdateObserver, register);
        observer.observeMemberRemove(memberRemoveObserver, register);
    }

    /**
     * Adds or replaces one member under its own tid and account, creating the per-team map on
     * first use.
     */
    private void putMember(TeamMember member) {
        Map<String, TeamMember> members = teamMemberCache.get(member.getTid());
        if (members == null) {
            members = new ConcurrentHashMap<>();
            teamMemberCache.put(member.getTid(), members);
        }
        members.put(member.getAccount(), member);
    }

    /**
     * Stores each updated team, then hands the full list to the listeners; a null list is ignored
     * without notifying anyone.
     */
    private final Observer<List<Team>> teamUpdateObserver = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> teams) {
            if (teams == null) {
                return;
            }
            for (Team team : teams) {
                addOrUpdateTeam(team);
            }
            for (TeamDataChangedObserver o : new ArrayList<>(teamObservers)) {
                o.onUpdateTeams(teams);
            }
        }
    };

    private final Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            if (team == null) {
                return;
            }
            // 被移出或解散的群保留在缓存中（isMyTeam为false），成员缓存清除
            addOrUpdateTeam(team);
            // Drops this team's member map, so the next getTeamMember call queries the SDK again.
            teamMemberCache.remove(team.getId());
            for (TeamDataChangedObserver o : new ArrayList<>(teamObservers)) {
                o.onRemoveTeam(team);
            }
        }
    };

    /**
     * Stores each member under its own tid, so one batch can span several teams.
     */
    private final Observer<List<TeamMember>> memberUpdateObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            if (members == null) {
                return;
            }
            for (TeamMember m : members) {
                putMember(m);
            }
            for (TeamMemberDataChangedObserver o : new ArrayList<>(memberObservers)) {
                o.onUpdateTeamMember(members);
            }
        }
    };

    /**
     * Removes the member from its team's map when that map is cached; listeners are notified even
     * when it was not cached.
     */
    private final Observer<TeamMember> memberRemoveObserver = new Observer<TeamMember>() {
        @Override
        public void onEvent(TeamMember member) {
            if (member == null) {
                return;
            }
            Map<String, TeamMember> members = teamMemberCache.get(member.getTid());
            if (members != null) {
                members.remove(member.getAccount());
            }
            for (TeamMemberDataChangedObserver o : new ArrayList<>(memberObservers)) {
                o.onRemoveTeamMember(member);
            }
        }
    };
}
