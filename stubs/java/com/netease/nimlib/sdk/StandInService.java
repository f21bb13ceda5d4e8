// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.Store.Account;
import com.netease.nimlib.sdk.Store.MemberImpl;
import com.netease.nimlib.sdk.Store.RecentImpl;
import com.netease.nimlib.sdk.Store.TeamImpl;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Every service of the stand-in in one object; NIMClient.getService hands it out for each interface. */
class StandInService implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, SystemMessageService,
        SystemMessageObserver, TeamService, TeamServiceObserver, FriendService, FriendServiceObserve, UserService,
        UserServiceObserve, NosService {
    static final StandInService INSTANCE = new StandInService();

    private static final int OK = 200, NOT_LOGGED_IN = 408, NOT_FOUND = 404, NO_PERMISSION = 802, NO_TEAM = 803;

    private static <T> StandInFuture<T> done(int code, T value) {
        return new StandInFuture<>(code, value);
    }

    private static StandInFuture<Void> code(int code) {
        return new StandInFuture<>(code, null);
    }

    // ---- auth

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return Store.login(info) ? done(OK, info) : done(302, (LoginInfo) null);
    }

    @Override
    public void logout() {
        Store.logout();
    }

    @Override
    public int getKickedClientType() {
        // Always 0 here. The SDK reports the client type of the device whose login forced this one
        // off, which this stub does not track.
        return 0;
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        Store.observe(Store.ONLINE, observer, register);
    }

    @Override
    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        Store.observe(Store.CLIENTS, observer, register);
    }

    @Override
    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me == null || !me.clients.remove(client)) {
                return code(me == null ? NOT_LOGGED_IN : NOT_FOUND);
            }
            Store.fire(Store.CLIENTS, new ArrayList<>(me.clients));
            return code(OK);
        }
    }

    // ---- messages

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        synchronized (Store.class) {
            if (Store.current == null) {
                return code(NOT_LOGGED_IN);
            }
            return code(Store.send(Store.current, (StandInMessage) message, resend));
        }
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        synchronized (Store.class) {
            String from = Store.current;
            if (from == null) {
                return code(NOT_LOGGED_IN);
            }
            notification.setFromAccount(from);
            notification.setTime(System.currentTimeMillis());
            if (notification.getSessionType() == SessionTypeEnum.Team) {
                TeamImpl t = Store.teams.get(notification.getSessionId());
                if (t == null) {
                    return code(NO_TEAM);
                }
                for (String m : t.members.keySet()) {
                    if (!m.equals(from)) {
                        Store.fireFor(m, Store.CUSTOM, notification);
                    }
                }
            } else if (!from.equals(notification.getSessionId())) {
                Store.fireFor(notification.getSessionId(), Store.CUSTOM, notification);
            }
            return code(OK);
        }
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        Store.parser = parser;
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        synchronized (Store.class) {
            boolean none = account == null || MSG_CHATTING_ACCOUNT_NONE.equals(account) || MSG_CHATTING_ACCOUNT_ALL.equals(account);
            Store.chattingId = none ? null : account;
            Store.chattingType = sessionType;
            if (!none) {
                clearUnreadCount(account, sessionType);
            }
        }
    }

    private static List<StandInMessage> history(IMMessage anchor) {
        Account me = Store.me();
        return me == null ? new ArrayList<StandInMessage>() : me.history(anchor.getSessionId(), anchor.getSessionType());
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        synchronized (Store.class) {
            List<StandInMessage> h = history(anchor);
            int at = Store.indexOf(h, anchor.getUuid());
            int from, to;
            if (direction == QueryDirectionEnum.QUERY_OLD) {
                to = at >= 0 ? at : anchor.getTime() == 0 ? h.size() : countUpTo(h, anchor.getTime());
                from = limit > 0 ? Math.max(0, to - limit) : 0;
            } else {
                from = at >= 0 ? at + 1 : countUpTo(h, anchor.getTime());
                to = limit > 0 ? Math.min(h.size(), from + limit) : h.size();
            }
            List<IMMessage> result = new ArrayList<IMMessage>(h.subList(from, to));
            if (!asc) {
                Collections.reverse(result);
            }
            return done(OK, result);
        }
    }

    private static int countUpTo(List<StandInMessage> h, long time) {
        int n = 0;
        while (n < h.size() && h.get(n).time <= time) {
            n++;
        }
        return n;
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        return done(OK, queryMessageListByUuidBlock(uuids));
    }

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        synchronized (Store.class) {
            List<IMMessage> result = new ArrayList<>();
            Account me = Store.me();
            for (String uuid : uuids) {
                StandInMessage m = me == null ? null : Store.find(me, uuid);
                if (m != null) {
                    result.add(m);
                }
            }
            return result;
        }
    }

    /** Messages of the anchor's session up to the anchor's time (0: all) whose content holds the keyword, oldest first. */
    @Override
    public InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts, IMMessage anchor, int limit) {
        synchronized (Store.class) {
            List<IMMessage> result = new ArrayList<>();
            List<StandInMessage> h = history(anchor);
            for (int i = h.size() - 1; i >= 0 && (limit <= 0 || result.size() < limit); i--) {
                StandInMessage m = h.get(i);
                if ((anchor.getTime() == 0 || m.time <= anchor.getTime())
                        && (keyword == null || (m.content != null && m.content.toLowerCase().contains(keyword.toLowerCase())))
                        && (fromAccounts == null || fromAccounts.contains(m.fromAccount))) {
                    result.add(0, m);
                }
            }
            return done(OK, result);
        }
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return done(OK, queryRecentContactsBlock());
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        synchronized (Store.class) {
            Account me = Store.me();
            List<RecentContact> list = me == null ? new ArrayList<RecentContact>() : new ArrayList<RecentContact>(me.recents.values());
            Collections.sort(list, new Comparator<RecentContact>() {
                @Override
                public int compare(RecentContact a, RecentContact b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
            return list;
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int n = 0;
        for (RecentContact r : queryRecentContactsBlock()) {
            n += r.getUnreadCount();
        }
        return n;
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        synchronized (Store.class) {
            Account me = Store.me();
            RecentImpl r = me == null ? null : me.recents.get(Store.key(account, sessionType));
            if (r != null && r.unread != 0) {
                r.unread = 0;
                Store.fire(Store.RECENT, new ArrayList<RecentContact>(Collections.singletonList(r)));
            }
        }
    }

    @Override
    public void updateRecent(RecentContact contact) {
        synchronized (Store.class) {
            Account me = Store.me();
            RecentImpl r = me == null ? null : me.recents.get(Store.key(contact.getContactId(), contact.getSessionType()));
            if (r != null && r != contact) {
                r.tag = contact.getTag();
                r.extension = contact.getExtension();
                r.msgStatus = contact.getMsgStatus();
            }
        }
    }

    @Override
    public void deleteRecentContact(RecentContact contact) {
        deleteRecentContact2(contact.getContactId(), contact.getSessionType());
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        synchronized (Store.class) {
            Account me = Store.me();
            RecentImpl r = me == null ? null : me.recents.remove(Store.key(account, sessionType));
            if (r != null) {
                Store.fire(Store.RECENT_DELETED, r);
            }
        }
    }

    @Override
    public void updateIMMessageStatus(IMMessage message) {
        synchronized (Store.class) {
            Account me = Store.me();
            StandInMessage m = me == null ? null : Store.find(me, message.getUuid());
            if (m != null && m != message) {
                m.status = message.getStatus();
                m.attachStatus = message.getAttachStatus();
                m.localExtension = message.getLocalExtension();
            }
            RecentImpl r = me == null ? null : me.recents.get(Store.key(message.getSessionId(), message.getSessionType()));
            if (r != null && message.getUuid().equals(r.recentMessageId)) {
                r.msgStatus = message.getStatus();
            }
        }
    }

    @Override
    public void deleteChattingHistory(IMMessage message) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me != null) {
                List<StandInMessage> h = me.history(message.getSessionId(), message.getSessionType());
                int i = Store.indexOf(h, message.getUuid());
                if (i >= 0) {
                    h.remove(i);
                }
            }
        }
    }

    @Override
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me != null) {
                me.history(account, sessionType).clear();
            }
        }
    }

    @Override
    public void clearMsgDatabase(boolean clearRecent) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me != null) {
                me.history.clear();
                if (clearRecent) {
                    me.recents.clear();
                    Store.fire(Store.RECENT_DELETED, null);
                }
            }
        }
    }

    /** Copies, in the background (StandInDownload), the file that the sender's "upload" left under the storage dir to this message's save path. */
    @Override
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return code(NOT_FOUND);
        }
        StandInDownload d = new StandInDownload(message, thumb);
        d.start();
        return d;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        Store.observe(Store.RECEIVE, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        Store.observe(Store.STATUS, observer, register);
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        Store.observe(Store.PROGRESS, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        Store.observe(Store.RECENT, observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        Store.observe(Store.RECENT_DELETED, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        Store.observe(Store.CUSTOM, observer, register);
    }

    // ---- system messages

    @Override
    public List<SystemMessage> querySystemMessagesBlock(int offset, int limit) {
        synchronized (Store.class) {
            Account me = Store.me();
            List<SystemMessage> all = me == null ? new ArrayList<SystemMessage>() : me.system;
            int from = Math.min(offset, all.size());
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
        }
    }

    @Override
    public int querySystemMessageUnreadCountBlock() {
        synchronized (Store.class) {
            Account me = Store.me();
            return me == null ? 0 : Store.unreadSystem(me);
        }
    }

    @Override
    public void resetSystemMessageUnreadCount() {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me != null) {
                for (SystemMessage sm : me.system) {
                    sm.setUnread(false);
                }
                Store.fire(Store.SYS_UNREAD, 0);
            }
        }
    }

    @Override
    public void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me != null) {
                for (SystemMessage sm : me.system) {
                    if (sm.getMessageId() == messageId) {
                        sm.setStatus(status);
                    }
                }
            }
        }
    }

    @Override
    public void deleteSystemMessage(long messageId) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me != null) {
                for (Iterator<SystemMessage> it = me.system.iterator(); it.hasNext(); ) {
                    if (it.next().getMessageId() == messageId) {
                        it.remove();
                    }
                }
            }
        }
    }

    @Override
    public void clearSystemMessages() {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me != null) {
                me.system.clear();
                Store.fire(Store.SYS_UNREAD, 0);
            }
        }
    }

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        Store.observe(Store.SYS_MSG, observer, register);
    }

    @Override
    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        Store.observe(Store.SYS_UNREAD, observer, register);
    }

    // ---- teams

    @Override
    public InvocationFuture<Team> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type, String postscript, List<String> members) {
        synchronized (Store.class) {
            if (Store.current == null) {
                return done(NOT_LOGGED_IN, (Team) null);
            }
            // The postscript argument is never read here, whereas in the SDK it goes with the
            // invitations sent to the listed members.
            Serializable name = fields == null ? null : fields.get(TeamFieldEnum.Name);
            TeamImpl t = Store.createTeam(Store.current, name == null ? "" : name.toString(), type, members);
            if (fields != null) {
                for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
                    set(t, e.getKey(), e.getValue());
                }
            }
            return done(OK, (Team) t);
        }
    }

    private static void set(TeamImpl t, TeamFieldEnum field, Serializable value) {
        String s = value == null ? null : value.toString();
        switch (field) {
            case Name:
                t.name = s;
                break;
            case Introduce:
                t.introduce = s;
                break;
            case Announcement:
                t.announcement = s;
                break;
            case Extension:
                t.extension = s;
                break;
            case Ext_Server:
                t.extServer = s;
                break;
            case ICON:
                t.icon = s;
                break;
            case VerifyType:
                t.verifyType = (VerifyTypeEnum) value;
                break;
            default:
                break;
        }
    }

    @Override
    public InvocationFuture<Team> queryTeam(String tid) {
        Team t = queryTeamBlock(tid);
        return done(t != null ? OK : NO_TEAM, t);
    }

    @Override
    public Team queryTeamBlock(String tid) {
        synchronized (Store.class) {
            return tid == null ? null : Store.teams.get(tid);
        }
    }

    @Override
    public InvocationFuture<Team> searchTeam(String tid) {
        return queryTeam(tid);
    }

    @Override
    public InvocationFuture<List<Team>> queryTeamList() {
        return done(OK, queryTeamListBlock());
    }

    @Override
    public List<Team> queryTeamListBlock() {
        synchronized (Store.class) {
            List<Team> list = new ArrayList<>();
            for (TeamImpl t : Store.teams.values()) {
                if (t.isMyTeam()) {
                    list.add(t);
                }
            }
            return list;
        }
    }

    @Override
    public List<Team> queryTeamListByIdBlock(List<String> tids) {
        synchronized (Store.class) {
            List<Team> list = new ArrayList<>();
            for (String tid : tids) {
                if (Store.teams.containsKey(tid)) {
                    list.add(Store.teams.get(tid));
                }
            }
            return list;
        }
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        List<TeamMember> list = queryMemberListBlock(tid);
        return done(list != null ? OK : NO_TEAM, list);
    }

    @Override
    public List<TeamMember> queryMemberListBlock(String tid) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            return t == null ? null : new ArrayList<TeamMember>(t.members.values());
        }
    }

    @Override
    public TeamMember queryTeamMemberBlock(String tid, String account) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            return t == null ? null : t.members.get(account);
        }
    }

    /** The current account's role in the team, checked against what an action needs; 0 when allowed. */
    private static int check(TeamImpl t, boolean manager, boolean owner) {
        if (Store.current == null) {
            return NOT_LOGGED_IN;
        }
        if (t == null) {
            return NO_TEAM;
        }
        MemberImpl me = t.members.get(Store.current);
        if (me == null || (owner && me.type != TeamMemberType.Owner)
                || (manager && t.type == TeamTypeEnum.Advanced && me.type == TeamMemberType.Normal)) {
            return NO_PERMISSION;
        }
        return 0;
    }

    @Override
    public InvocationFuture<Void> addMembers(String tid, List<String> accounts) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, true, false);
            if (c != 0) {
                return code(c);
            }
            Store.join(t, Store.current, accounts, NotificationType.InviteMember);
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> removeMember(String tid, String account) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, true, false);
            if (c != 0) {
                return code(c);
            }
            MemberImpl target = t.members.get(account);
            if (target == null) {
                return code(NOT_FOUND);
            }
            if (target.type == TeamMemberType.Owner || (target.type == TeamMemberType.Manager
                    && t.members.get(Store.current).type != TeamMemberType.Owner)) {
                return code(NO_PERMISSION);
            }
            Store.leave(t, Store.current, account, NotificationType.KickMember);
            return code(OK);
        }
    }

    private InvocationFuture<List<TeamMember>> setManagers(String tid, List<String> accounts, TeamMemberType type, NotificationType note) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, false, true);
            if (c != 0) {
                return done(c, (List<TeamMember>) null);
            }
            List<TeamMember> changed = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (String a : accounts) {
                MemberImpl m = t.members.get(a);
                if (m != null && m.type != TeamMemberType.Owner && m.type != type) {
                    m.type = type;
                    changed.add(m);
                    names.add(a);
                }
            }
            Store.membersChanged(t, changed);
            if (!names.isEmpty()) {
                Store.note(t, Store.current, note, names);
            }
            return done(OK, changed);
        }
    }

    @Override
    public InvocationFuture<List<TeamMember>> addManagers(String tid, List<String> accounts) {
        return setManagers(tid, accounts, TeamMemberType.Manager, NotificationType.AddTeamManager);
    }

    @Override
    public InvocationFuture<List<TeamMember>> removeManagers(String tid, List<String> accounts) {
        return setManagers(tid, accounts, TeamMemberType.Normal, NotificationType.RemoveTeamManager);
    }

    @Override
    public InvocationFuture<Void> muteTeamMember(String tid, String account, boolean mute) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, true, false);
            if (c != 0) {
                return code(c);
            }
            return code(NimStandIn.muteTeamMember(tid, account, mute) ? OK : NOT_FOUND);
        }
    }

    @Override
    public InvocationFuture<Void> muteTeam(String tid, boolean mute) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, false, false);
            if (c != 0) {
                return code(c);
            }
            if (mute) {
                Store.me().mutedTeams.add(tid);
            } else {
                Store.me().mutedTeams.remove(tid);
            }
            Store.teamChanged(t);
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, true, false);
            if (c != 0) {
                return code(c);
            }
            set(t, field, value);
            Store.teamChanged(t);
            Store.note(t, Store.current, NotificationType.UpdateTeam, null);
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> quitTeam(String tid) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, false, false);
            if (c != 0) {
                return code(c);
            }
            if (t.members.get(Store.current).type == TeamMemberType.Owner) {
                return code(NO_PERMISSION);
            }
            Store.leave(t, Store.current, Store.current, NotificationType.LeaveTeam);
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> dismissTeam(String tid) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, false, true);
            if (c != 0) {
                return code(c);
            }
            Store.note(t, Store.current, NotificationType.DismissTeam, null);
            Store.fire(Store.TEAM_REMOVE, t);
            for (MemberImpl m : t.members.values()) {
                m.inTeam = false;
            }
            t.members.clear();
            Store.teams.remove(tid);
            return code(OK);
        }
    }

    /** Free teams take the applicant at once; Apply teams send the owner and managers a system message. */
    @Override
    public InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            if (Store.current == null || t == null) {
                return done(Store.current == null ? NOT_LOGGED_IN : NO_TEAM, (Team) null);
            }
            if (t.verifyType == VerifyTypeEnum.Free) {
                Store.join(t, Store.current, Collections.singletonList(Store.current), NotificationType.PassTeamApply);
            } else if (t.verifyType == VerifyTypeEnum.Apply) {
                for (MemberImpl m : t.members.values()) {
                    if (m.type != TeamMemberType.Normal) {
                        Store.systemMessage(m.account, SystemMessageType.ApplyJoinTeam, Store.current, tid, postscript);
                    }
                }
            } else {
                return done(NO_PERMISSION, (Team) null);
            }
            return done(OK, (Team) t);
        }
    }

    @Override
    public InvocationFuture<Void> passApply(String tid, String account) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, true, false);
            if (c != 0) {
                return code(c);
            }
            Store.join(t, Store.current, Collections.singletonList(account), NotificationType.PassTeamApply);
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> rejectApply(String tid, String account, String reason) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            int c = check(t, true, false);
            if (c != 0) {
                return code(c);
            }
            Store.systemMessage(account, SystemMessageType.RejectTeamApply, Store.current, tid, reason);
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> acceptInvite(String tid, String inviter) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            if (Store.current == null || t == null) {
                return code(Store.current == null ? NOT_LOGGED_IN : NO_TEAM);
            }
            // The inviter argument is ignored and no pending invitation is looked for, so any
            // logged-in account can join any existing team this way. The SDK only accepts an
            // invitation that was actually sent by that inviter.
            Store.join(t, Store.current, Collections.singletonList(Store.current), NotificationType.AcceptInvite);
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> declineInvite(String tid, String inviter, String reason) {
        synchronized (Store.class) {
            if (Store.current == null || !Store.teams.containsKey(tid)) {
                return code(Store.current == null ? NOT_LOGGED_IN : NO_TEAM);
            }
            Store.systemMessage(inviter, SystemMessageType.DeclineTeamInvite, Store.current, tid, reason);
            return code(OK);
        }
    }

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        Store.observe(Store.TEAM, observer, register);
    }

    @Override
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        Store.observe(Store.TEAM_REMOVE, observer, register);
    }

    @Override
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        Store.observe(Store.MEMBER, observer, register);
    }

    @Override
    public void observeMemberRemove(Observer<TeamMember> observer, boolean register) {
        Store.observe(Store.MEMBER_REMOVE, observer, register);
    }

    // ---- friends

    private static void befriend(Account a, Account b) {
        a.friends.add(b.account);
        b.friends.add(a.account);
        Store.fireFor(a.account, Store.FRIEND, new FriendChangedNotify(Collections.singletonList(b.account), new ArrayList<String>()));
        Store.fireFor(b.account, Store.FRIEND, new FriendChangedNotify(Collections.singletonList(a.account), new ArrayList<String>()));
    }

    @Override
    public InvocationFuture<Void> addFriend(AddFriendData data) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me == null) {
                return code(NOT_LOGGED_IN);
            }
            Account other = Store.accounts.get(data.getAccount());
            if (other == null) {
                return code(NOT_FOUND);
            }
            if (data.getVerifyType() == VerifyType.DIRECT_ADD) {
                befriend(me, other);
            } else {
                Store.systemMessage(other.account, SystemMessageType.AddFriend, me.account, other.account, data.getMsg());
            }
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
        synchronized (Store.class) {
            Account me = Store.me();
            Account other = Store.accounts.get(account);
            if (me == null || other == null) {
                return code(me == null ? NOT_LOGGED_IN : NOT_FOUND);
            }
            if (agree) {
                befriend(me, other);
            }
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> deleteFriend(String account) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me == null) {
                return code(NOT_LOGGED_IN);
            }
            me.friends.remove(account);
            if (Store.accounts.containsKey(account)) {
                Store.accounts.get(account).friends.remove(me.account);
            }
            Store.fire(Store.FRIEND, new FriendChangedNotify(new ArrayList<String>(), Collections.singletonList(account)));
            return code(OK);
        }
    }

    @Override
    public List<String> getFriendAccounts() {
        synchronized (Store.class) {
            Account me = Store.me();
            return me == null ? new ArrayList<String>() : new ArrayList<>(me.friends);
        }
    }

    @Override
    public boolean isMyFriend(String account) {
        return getFriendAccounts().contains(account);
    }

    private InvocationFuture<Void> black(String account, boolean add) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me == null) {
                return code(NOT_LOGGED_IN);
            }
            if (add ? me.black.add(account) : me.black.remove(account)) {
                List<String> one = Collections.singletonList(account);
                List<String> none = new ArrayList<>();
                Store.fire(Store.BLACK, new FriendChangedNotify(add ? one : none, add ? none : one));
            }
            return code(OK);
        }
    }

    @Override
    public InvocationFuture<Void> addToBlackList(String account) {
        return black(account, true);
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String account) {
        return black(account, false);
    }

    @Override
    public List<String> getBlackList() {
        synchronized (Store.class) {
            Account me = Store.me();
            return me == null ? new ArrayList<String>() : new ArrayList<>(me.black);
        }
    }

    @Override
    public boolean isInBlackList(String account) {
        return getBlackList().contains(account);
    }

    @Override
    public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        synchronized (Store.class) {
            Account me = Store.me();
            if (me == null) {
                return code(NOT_LOGGED_IN);
            }
            if (notify) {
                me.silent.remove(account);
            } else {
                me.silent.add(account);
            }
            return code(OK);
        }
    }

    @Override
    public boolean isNeedMessageNotify(String account) {
        synchronized (Store.class) {
            Account me = Store.me();
            return me == null || !me.silent.contains(account);
        }
    }

    @Override
    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        Store.observe(Store.FRIEND, observer, register);
    }

    @Override
    public void observeBlackListChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        Store.observe(Store.BLACK, observer, register);
    }

    // ---- user infos

    @Override
    public NimUserInfo getUserInfo(String account) {
        return NimStandIn.getUserInfo(account);
    }

    @Override
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) {
            NimUserInfo u = getUserInfo(a);
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    @Override
    public List<NimUserInfo> getAllUserInfo() {
        synchronized (Store.class) {
            List<NimUserInfo> list = new ArrayList<>();
            for (Account a : Store.accounts.values()) {
                list.add(a.info);
            }
            return list;
        }
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return done(OK, getUserInfoList(accounts));
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        String me = Store.current;
        if (me == null) {
            return code(NOT_LOGGED_IN);
        }
        NimStandIn.updateUserInfo(me, fields);
        return code(OK);
    }

    @Override
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        Store.observe(Store.USER, observer, register);
    }

    // ---- nos

    @Override
    public AbortableFuture<String> upload(File file, String mimeType) {
        String url = Store.uploadFile(file);
        return done(url != null ? OK : NOT_FOUND, url);
    }
}
