// Part of the backend stand-in: team checks and joins, unit-team ranks, team files and notices, mutes, reports.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.backend.BackendServer.Reply;
import stubs.backend.BackendServer.Req;
import stubs.backend.Passport.Account;

import static stubs.backend.BackendServer.obj;

class Teams {

    /** Who brought whom into a unit team: member -> inviter; an inviter other than the owner is a centurion. */
    private static final Map<String, Map<String, String>> parents = new HashMap<>();
    private static final Map<String, Set<String>> centurions = new HashMap<>();
    private static final Map<String, Boolean> groupBan = new HashMap<>();
    private static final Map<String, Map<String, Long>> mutedUntil = new HashMap<>();
    private static final Map<String, Long> filesSeen = new HashMap<>();
    private static final Map<String, Long> noticesSeen = new HashMap<>();
    private static final Map<Integer, Notice> notices = new LinkedHashMap<>();
    private static int nextNotice = 1;

    private static class Notice {
        final int id = nextNotice++;
        final long time = System.currentTimeMillis();
        String tid, title, content, creator;
    }

    static Reply signed(Req r) {
        Account a = r.user;
        String tid = r.p("tid");
        Team team = Im.team(tid);
        switch (r.path) {
            case "/api/v1/team/check":
                return team == null ? Reply.fail("team " + tid + " not found") : Reply.ok(obj("tid", tid, "name", team.getName()));
            case "/api/v1/team/join":
                return join(a, team, r.p("bfz_accid"));
            case "/user/info":
                boolean joined = unitTeam(a.accid) != null;
                return Reply.envelope(true, joined ? "0" : "2", joined ? "已加入府群" : "未加入府群", obj("join_team", joined));
            case "/api/v1/report/user":
                return report(a, r.p("type"), r.p("accid"), r.p("content"));
            case "/api/v1/group/del-notice":
                Notice old = notices.get(parse(r.p("id"), 0));
                if (old == null) {
                    return Reply.fail("公告不存在");
                }
                if (!old.creator.equals(a.accid) && !manager(old.tid, a.accid)) {
                    return Reply.fail("没有权限");
                }
                notices.remove(old.id);
                return Reply.ok("删除成功", obj());
        }
        if (team == null || Im.role(tid, a.accid) == null) {
            return r.path.startsWith("/api/v1/group/") || r.path.startsWith("/api/v1/ban/") ? Reply.fail("您不在该群中") : null;
        }
        String key = tid + "/" + a.accid;
        switch (r.path) {
            case "/api/v1/group/group-info":
                return groupInfo(team);
            case "/api/v1/group/file-list":
                JsonArray files = new JsonArray();
                List<IMMessage> list = Im.files(tid, a.accid);
                int from = Math.max(0, parse(r.p("skip"), 0)), to = Math.min(list.size(), from + Math.max(0, parse(r.p("limit"), 1000)));
                for (int i = from; i < to; i++) {
                    files.add(file(list.get(i)));
                }
                return Reply.ok(obj("group_files", files));
            case "/api/v1/group/new-file":
                for (IMMessage m : Im.files(tid, a.accid)) {
                    if (m.getTime() > filesSeen.getOrDefault(key, 0L) && !a.accid.equals(m.getFromAccount())) {
                        return Reply.ok(obj("data", file(m)));
                    }
                }
                return Reply.ok(obj("data", JsonNull.INSTANCE));
            case "/api/v1/group/edit-file-state":
                filesSeen.put(key, System.currentTimeMillis());
                return Reply.ok(obj());
            case "/api/v1/group/has-newNotice":
                // "New" means added by someone else since the member last asked.
                boolean fresh = false;
                for (Notice n : notices.values()) {
                    fresh |= n.tid.equals(tid) && !n.creator.equals(a.accid) && n.time >= noticesSeen.getOrDefault(key, 0L);
                }
                noticesSeen.put(key, System.currentTimeMillis());
                return Reply.ok(obj("result", fresh));
            case "/api/v1/group/create-notice":
                if (!manager(tid, a.accid)) {
                    return Reply.fail("只有群主和管理员可以发布公告");
                }
                if (r.p("title").isEmpty() || r.p("content").isEmpty()) {
                    return Reply.fail("公告标题和内容不能为空");
                }
                Notice n = new Notice();
                n.tid = tid;
                n.title = r.p("title");
                n.content = r.p("content");
                n.creator = a.accid;
                notices.put(n.id, n);
                return Reply.ok(obj("notice", notice(n)));
            case "/api/v1/group/notice-list":
                JsonArray newestFirst = new JsonArray();
                for (Notice each : notices.values()) {
                    if (each.tid.equals(tid)) {
                        newestFirst.add(notice(each));
                    }
                }
                for (int i = 0, j = newestFirst.size() - 1; i < j; i++, j--) {
                    newestFirst.set(i, newestFirst.set(j, newestFirst.get(i)));
                }
                return Reply.ok(obj("notices", newestFirst));
            case "/api/v1/ban/chat-state":
                Map<String, Long> muted = muted(tid);
                Long own = muted.get(a.accid);
                return Reply.ok(obj("group_ban", groupBan.getOrDefault(tid, false), "user_ban", !muted.isEmpty(),
                        "ban_accids", new ArrayList<>(muted.keySet()),
                        "time", own == null ? 0 : (int) ((own - System.currentTimeMillis()) / 1000)));
            case "/api/v1/ban/chat-user":
            case "/api/v1/ban/lift-chat-user":
                String target = r.p("accid");
                boolean mute = r.path.endsWith("/chat-user");
                int minutes = parse(r.p("time"), 0);
                if (!manager(tid, a.accid) || Im.role(tid, target) == null || Im.role(tid, target) == TeamMemberType.Owner
                        || target.equals(a.accid)) {
                    return Reply.fail("没有权限");
                }
                if (mute && minutes <= 0) {
                    return Reply.fail("禁言时间不正确");
                }
                if (mute) {
                    muted(tid).put(target, System.currentTimeMillis() + minutes * 60_000L);
                } else {
                    muted(tid).remove(target);
                }
                Im.mute(tid, target, mute);
                return Reply.ok(mute ? "禁言成功" : "已解除禁言", obj());
            case "/api/v1/ban/chat-group":
            case "/api/v1/ban/lift-chat-group":
                if (!manager(tid, a.accid)) {
                    return Reply.fail("没有权限");
                }
                groupBan.put(tid, r.path.endsWith("/chat-group"));
                return Reply.ok(obj());
            default:
                return null;
        }
    }

    private static JsonObject notice(Notice n) {
        Account by = Passport.byAccid.get(n.creator);
        return obj("id", String.valueOf(n.id), "tid", n.tid, "title", n.title, "content", n.content,
                "creator", by != null ? by.displayName() : n.creator, "accId", n.creator, "time", n.time);
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static boolean manager(String tid, String accid) {
        TeamMemberType t = Im.role(tid, accid);
        return t == TeamMemberType.Owner || t == TeamMemberType.Manager;
    }

    /** The live member mutes of a team (expired ones dropped). */
    private static Map<String, Long> muted(String tid) {
        Map<String, Long> m = mutedUntil.computeIfAbsent(tid, k -> new LinkedHashMap<>());
        for (Iterator<Map.Entry<String, Long>> it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> e = it.next();
            if (e.getValue() <= System.currentTimeMillis()) {
                it.remove();
                Im.mute(tid, e.getKey(), false);
            }
        }
        return m;
    }

    private static JsonObject file(IMMessage m) {
        FileAttachment f = (FileAttachment) m.getAttachment();
        String name = f.getDisplayName() != null ? f.getDisplayName() : f.getFileName();
        String type = f.getExtension() != null ? f.getExtension() : name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        Account from = Passport.byAccid.get(m.getFromAccount());
        return obj("msgId", m.getUuid(), "createDate", m.getTime(), "fileName", name, "fileType", type, "id", m.getUuid(),
                "nickName", from != null ? from.displayName() : m.getFromAccount(), "size", f.getSize(), "url", f.getUrl());
    }

    /** The unit team the account is in, or null. */
    static Team unitTeam(String accid) {
        for (String tid : Im.teamsOf(accid)) {
            Team t = Im.team(tid);
            if (Im.isUnit(t)) {
                return t;
            }
        }
        return null;
    }

    static boolean hasUnitTeam(String accid) {
        return unitTeam(accid) != null;
    }

    static String unitName(String accid) {
        Team t = unitTeam(accid);
        return t == null ? "" : t.getName();
    }

    /** Rank in the unit team: 知府 (owner), 百夫长 (centurion), 布衣 (member); empty without one. */
    static String identity(String accid) {
        Team t = unitTeam(accid);
        if (t == null) {
            return "";
        }
        if (Im.role(t.getId(), accid) == TeamMemberType.Owner) {
            return "知府";
        }
        return centurions.getOrDefault(t.getId(), new HashSet<>()).contains(accid) ? "百夫长" : "布衣";
    }

    private static Reply join(Account a, Team team, String inviter) {
        if (team == null || !Im.isUnit(team)) {
            return Reply.fail("该群不存在");
        }
        String tid = team.getId();
        if (Im.role(tid, a.accid) != null) {
            return Reply.fail("您已经在该群中");
        }
        TeamMemberType role = Im.role(tid, inviter);
        if (role == null) {
            return Reply.fail("邀请人不在该群中");
        }
        Im.join(tid, a.accid);
        parents.computeIfAbsent(tid, k -> new HashMap<>()).put(a.accid, inviter);
        if (role != TeamMemberType.Owner) {
            centurions.computeIfAbsent(tid, k -> new LinkedHashSet<>()).add(inviter);
        }
        return Reply.ok("申请成功", obj("success", true));
    }

    private static JsonObject member(String accid, String parent) {
        Account acc = Passport.byAccid.get(accid);
        return obj("nimAccId", accid, "userName", acc != null ? acc.displayName() : accid,
                "picture", acc != null ? String.valueOf(acc.id) : "default", "type", 0, "parentId", parent);
    }

    private static Reply groupInfo(Team team) {
        String tid = team.getId();
        JsonArray owners = new JsonArray(), cents = new JsonArray(), users = new JsonArray();
        Set<String> cs = centurions.getOrDefault(tid, new HashSet<>());
        Map<String, String> ps = parents.getOrDefault(tid, new HashMap<>());
        String owner = null;
        for (String m : Im.members(tid)) {
            if (Im.role(tid, m) == TeamMemberType.Owner) {
                owner = m;
                owners.add(member(m, ""));
            }
        }
        for (String m : Im.members(tid)) {
            if (m.equals(owner)) {
                continue;
            }
            String parent = ps.containsKey(m) ? ps.get(m) : owner == null ? "" : owner;
            (cs.contains(m) ? cents : users).add(member(m, parent));
        }
        return Reply.ok(obj("owners", owners, "centurions", cents, "users", users));
    }

    private static Reply report(Account a, String type, String target, String content) {
        if (content.isEmpty()) {
            return Reply.fail("请填写举报原因");
        }
        boolean known = "1".equals(type) ? Im.team(target) != null : "2".equals(type) && Passport.byAccid.containsKey(target);
        if (!known) {
            return Reply.fail("举报对象不存在");
        }
        // The log keeps the reports for the operators.
        BackendServer.log("report by " + a.accid + " on " + ("1".equals(type) ? "team " : "user ") + target + ": " + content);
        return Reply.ok("举报成功", obj());
    }
}
