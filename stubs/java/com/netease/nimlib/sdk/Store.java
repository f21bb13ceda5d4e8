// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The one process-wide store shared by all accounts; every method runs under the class lock. */
final class Store {
    static final String ONLINE = "online", CLIENTS = "clients", RECEIVE = "receive", STATUS = "status",
            PROGRESS = "progress", RECENT = "recent", RECENT_DELETED = "recentDeleted", CUSTOM = "custom",
            SYS_MSG = "sysMsg", SYS_UNREAD = "sysUnread", TEAM = "team", TEAM_REMOVE = "teamRemove",
            MEMBER = "member", MEMBER_REMOVE = "memberRemove", FRIEND = "friend", BLACK = "black", USER = "user";

    static volatile String current;
    static volatile StatusCode status = StatusCode.UNLOGIN;
    static MsgAttachmentParser parser;
    static String chattingId;
    static SessionTypeEnum chattingType;
    /**
     * Every account, its friends, histories, recent contacts and system messages live in this one
     * in-memory map of the current process, instead of on a server reached over the network as in
     * the real IM SDK. Data is therefore lost when the process dies, and a message to another
     * account only reaches it if that account is handled in the same process.
     */
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, TeamImpl> teams = new LinkedHashMap<>();
    static long nextTeamId = 100001;
    static long nextSysId = 1;
    private static final Map<String, List<Observer>> observers = new HashMap<>();

    static class Account {
        final String account;
        String token;
        final UserImpl info;
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> black = new LinkedHashSet<>();
        final Set<String> silent = new LinkedHashSet<>();
        final Set<String> mutedTeams = new LinkedHashSet<>();
        final Map<String, List<StandInMessage>> history = new HashMap<>();
        final Map<String, RecentImpl> recents = new LinkedHashMap<>();
        final List<SystemMessage> system = new ArrayList<>();
        final List<OnlineClient> clients = new ArrayList<>();
        long lastSent;

        Account(String account) {
            this.account = account;
            this.info = new UserImpl(account);
        }

        List<StandInMessage> history(String sessionId, SessionTypeEnum type) {
            List<StandInMessage> h = history.get(key(sessionId, type));
            if (h == null) {
                h = new ArrayList<>();
                history.put(key(sessionId, type), h);
            }
            return h;
        }
    }

    static String key(String sessionId, SessionTypeEnum type) {
        return type + "|" + sessionId;
    }

    // ---- delivery on the main looper

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized void observe(String key, Observer<?> observer, boolean register) {
        List<Observer> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    @SuppressWarnings("unchecked")
    static synchronized void fire(String key, final Object event) {
        List<Observer> list = observers.get(key);
        if (list == null || list.isEmpty()) {
            return;
        }
        final List<Observer> snapshot = new ArrayList<>(list);
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer o : snapshot) {
                    o.onEvent(event);
                }
            }
        });
    }

    /** Fires only when the event concerns the account logged in here. */
    static void fireFor(String account, String key, Object event) {
        if (account != null && account.equals(current)) {
            fire(key, event);
        }
    }

    // ---- accounts and login

    static synchronized Account acc(String account) {
        Account a = accounts.get(account);
        if (a == null) {
            a = new Account(account);
            accounts.put(account, a);
        }
        return a;
    }

    static synchronized Account me() {
        return current == null ? null : acc(current);
    }

    static synchronized boolean validToken(String account, String token) {
        Account a = account == null ? null : accounts.get(account);
        return a != null && a.token != null && a.token.equals(token);
    }

    static synchronized boolean login(LoginInfo info) {
        // The token is checked against the map of accounts right away, with no network round trip.
        // On success the status jumps straight to LOGINED without passing through a connecting or
        // logging-in state.
        if (info == null || !validToken(info.getAccount(), info.getToken())) {
            return false;
        }
        current = info.getAccount();
        status = StatusCode.LOGINED;
        fire(ONLINE, status);
        return true;
    }

    static synchronized void logout() {
        current = null;
        chattingId = null;
        status = StatusCode.UNLOGIN;
        fire(ONLINE, status);
    }

    static synchronized boolean sentToday(String account) {
        Account a = accounts.get(account);
        if (a == null || a.lastSent == 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(a.lastSent);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    static synchronized void newProcess() {
        observers.clear();
    }

    static synchronized void reset() {
        observers.clear();
        parser = null;
        accounts.clear();
        teams.clear();
        current = null;
        chattingId = null;
        status = StatusCode.UNLOGIN;
    }

    // ---- messages

    /** Sends as from: the sender's copy goes to success, each receiver gets its own copy. Returns the result code. */
    static synchronized int send(String from, StandInMessage m, boolean resend) {
        Account sender = acc(from);
        m.fromAccount = from;
        m.direct = MsgDirectionEnum.Out;
        if (!resend || m.time == 0) {
            m.time = System.currentTimeMillis();
        }
        List<StandInMessage> h = sender.history(m.sessionId, m.sessionType);
        if (indexOf(h, m.uuid) < 0) {
            h.add(m);
        }
        List<String> receivers = new ArrayList<>();
        if (m.sessionType == SessionTypeEnum.Team) {
            TeamImpl t = teams.get(m.sessionId);
            MemberImpl self = t == null ? null : t.members.get(from);
            if (self == null || self.mute) {
                return fail(sender, m, self == null ? 803 : 802);
            }
            receivers.addAll(t.members.keySet());
        } else {
            receivers.add(m.sessionId);
        }
        receivers.remove(from);
        if (m.msgType != MsgTypeEnum.custom && m.attachment instanceof FileAttachment) {
            if (!upload((FileAttachment) m.attachment)) {
                return fail(sender, m, 400);
            }
            m.attachStatus = AttachStatusEnum.transferred;
        }
        m.status = MsgStatusEnum.success;
        sender.lastSent = m.time;
        recent(sender, m, false);
        fireFor(from, STATUS, m);
        boolean count = m.config == null || m.config.enableUnreadCount;
        for (String to : receivers) {
            Account r = acc(to);
            if (m.sessionType == SessionTypeEnum.P2P && r.black.contains(from)) {
                continue;
            }
            StandInMessage c = m.copy();
            c.direct = MsgDirectionEnum.In;
            c.sessionId = m.sessionType == SessionTypeEnum.P2P ? from : m.sessionId;
            c.attachment = forReceiver(m.msgType, m.attachment);
            c.attachStatus = AttachStatusEnum.def;
            if (c.attachment instanceof FileAttachment && m.msgType != MsgTypeEnum.file && m.msgType != MsgTypeEnum.custom
                    && download((FileAttachment) c.attachment, false)) {
                c.attachStatus = AttachStatusEnum.transferred;
            }
            c.status = m.msgType == MsgTypeEnum.audio ? MsgStatusEnum.unread : MsgStatusEnum.success;
            deliver(r, c, count);
        }
        return 200;
    }

    private static int fail(Account sender, StandInMessage m, int code) {
        m.status = MsgStatusEnum.fail;
        recent(sender, m, false);
        fireFor(sender.account, STATUS, m);
        return code;
    }

    private static MsgAttachment forReceiver(MsgTypeEnum type, MsgAttachment a) {
        if (a == null) {
            return null;
        }
        if (type == MsgTypeEnum.custom) {
            if (parser == null) {
                return a;
            }
            return parser.parse(a.toJson(true));
        }
        if (a instanceof FileAttachment) {
            return FileAttachment.fromJson(a.toJson(true));
        }
        return a;
    }

    /** Puts a copy into owner's history and recent contacts and tells owner's observers. */
    static void deliver(Account owner, StandInMessage c, boolean countUnread) {
        owner.history(c.sessionId, c.sessionType).add(c);
        boolean chatting = owner.account.equals(current) && c.sessionId.equals(chattingId) && c.sessionType == chattingType;
        recent(owner, c, countUnread && !chatting && c.direct == MsgDirectionEnum.In);
        if (owner.account.equals(current)) {
            ArrayList<StandInMessage> list = new ArrayList<>();
            list.add(c);
            fire(RECEIVE, list);
            broadcast(list);
            if (!chatting && c.direct == MsgDirectionEnum.In && c.msgType != MsgTypeEnum.notification) {
                notifyBar(owner, c);
            }
        }
    }

    private static void broadcast(ArrayList<StandInMessage> list) {
        final Context ctx = NIMClient.context;
        if (ctx == null) {
            return;
        }
        final Intent intent = new Intent(ctx.getPackageName() + ".ACTION.RECEIVE_MSG").setPackage(ctx.getPackageName())
                .putExtra("com.netease.nim.EXTRA.BROADCAST_MSG", new ArrayList<>(list));
        post(new Runnable() {
            @Override
            public void run() {
                ctx.sendBroadcast(intent);
            }
        });
    }

    private static void notifyBar(Account owner, StandInMessage c) {
        Context ctx = NIMClient.context;
        StatusBarNotificationConfig cfg = NIMClient.options.statusBarNotificationConfig;
        if (ctx == null || !NIMClient.notificationOn || cfg == null || cfg.notificationEntrance == null
                || (c.config != null && !c.config.enablePush) || inDownTime(cfg)
                || (c.sessionType == SessionTypeEnum.P2P ? owner.silent.contains(c.sessionId) : owner.mutedTeams.contains(c.sessionId))) {
            return;
        }
        ArrayList<StandInMessage> list = new ArrayList<>();
        list.add(c);
        Intent intent = new Intent(ctx, cfg.notificationEntrance).putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", list)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("nim_message", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(ctx, "nim_message");
        } else {
            b = new Notification.Builder(ctx);
        }
        UserInfoProvider users = NIMClient.options.userInfoProvider;
        UserInfoProvider.UserInfo from = users != null ? users.getUserInfo(c.fromAccount) : acc(c.fromAccount).info;
        String who = c.sessionType == SessionTypeEnum.Team && teams.containsKey(c.sessionId) ? teams.get(c.sessionId).name
                : from != null ? from.getName() : c.fromAccount;
        b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(who).setContentText(c.content)
                .setContentIntent(pi).setAutoCancel(true)
                .setDefaults((cfg.ring ? Notification.DEFAULT_SOUND : 0) | (cfg.vibrate ? Notification.DEFAULT_VIBRATE : 0));
        nm.notify(c.sessionId.hashCode(), b.build());
    }

    private static boolean inDownTime(StatusBarNotificationConfig cfg) {
        if (!cfg.downTimeToggle || cfg.downTimeBegin == null || cfg.downTimeEnd == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        String now = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        return cfg.downTimeBegin.compareTo(cfg.downTimeEnd) <= 0
                ? now.compareTo(cfg.downTimeBegin) >= 0 && now.compareTo(cfg.downTimeEnd) < 0
                : now.compareTo(cfg.downTimeBegin) >= 0 || now.compareTo(cfg.downTimeEnd) < 0;
    }

    static void recent(Account owner, StandInMessage m, boolean countUnread) {
        String k = key(m.sessionId, m.sessionType);
        RecentImpl r = owner.recents.get(k);
        if (r == null) {
            r = new RecentImpl(m.sessionId, m.sessionType);
            owner.recents.put(k, r);
        }
        r.fromAccount = m.fromAccount;
        r.content = m.content;
        r.msgType = m.msgType;
        r.msgStatus = m.status;
        r.attachment = m.attachment;
        r.recentMessageId = m.uuid;
        r.time = m.time;
        if (countUnread) {
            r.unread++;
        }
        fireFor(owner.account, RECENT, new ArrayList<RecentContact>(Collections.singletonList(r)));
    }

    static int indexOf(List<StandInMessage> h, String uuid) {
        for (int i = 0; i < h.size(); i++) {
            if (h.get(i).uuid.equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    static synchronized StandInMessage find(Account a, String uuid) {
        for (List<StandInMessage> h : a.history.values()) {
            int i = indexOf(h, uuid);
            if (i >= 0) {
                return h.get(i);
            }
        }
        return null;
    }

    // ---- files: "nos" keeps uploads under the storage dir, urls are file:// urls

    static boolean upload(FileAttachment a) {
        if (a.getUrl() != null) {
            return true;
        }
        String path = a.getPath();
        if (path == null) {
            return false;
        }
        File src = new File(path);
        String md5 = md5(src);
        File dst = new File(NIMClient.storageDir("nos"), md5 + (a.getExtension() == null ? "" : "." + a.getExtension()));
        if (!dst.exists() && !copy(src, dst)) {
            return false;
        }
        a.setMd5(md5);
        a.setSize(src.length());
        a.setUrl("file://" + dst.getAbsolutePath());
        return true;
    }

    static String uploadFile(File src) {
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        File dst = new File(NIMClient.storageDir("nos"), md5(src) + (dot >= 0 ? name.substring(dot) : ""));
        return src.isFile() && (dst.exists() || copy(src, dst)) ? "file://" + dst.getAbsolutePath() : null;
    }

    static boolean download(FileAttachment a, boolean thumb) {
        if (a.getUrl() == null || !a.getUrl().startsWith("file://")) {
            return false;
        }
        File dst = new File(thumb ? a.getThumbPathForSave() : a.getPathForSave());
        return dst.isFile() || copy(new File(a.getUrl().substring(7)), dst);
    }

    static boolean copy(File src, File dst) {
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                d.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : d.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(f.getAbsolutePath().hashCode());
        }
    }

    // ---- system messages

    static void systemMessage(String to, SystemMessageType type, String from, String targetId, String content) {
        Account a = acc(to);
        SystemMessage sm = new SystemMessage(nextSysId++, type, from, targetId, content);
        a.system.add(0, sm);
        fireFor(to, SYS_MSG, sm);
        fireFor(to, SYS_UNREAD, unreadSystem(a));
    }

    /** Another client (type 4 PC, 16 Web) of the account comes online. */
    static synchronized void otherClient(String account, final int type) {
        Account a = acc(account);
        final long time = System.currentTimeMillis();
        // The other client is made up in memory rather than reported by a server. It has a fixed
        // address, and its OS string follows only from the type, with 4 giving "Windows" and any
        // other type giving "Web".
        a.clients.add(new OnlineClient() {
            public int getClientType() {
                return type;
            }

            public String getOs() {
                return type == 4 ? "Windows" : "Web";
            }

            public String getClientIp() {
                return "127.0.0.1";
            }

            public long getLoginTime() {
                return time;
            }
        });
        fireFor(account, CLIENTS, new ArrayList<>(a.clients));
    }

    static int unreadSystem(Account a) {
        int n = 0;
        for (SystemMessage sm : a.system) {
            n += sm.isUnread() ? 1 : 0;
        }
        return n;
    }

    // ---- teams

    static synchronized TeamImpl createTeam(String owner, String name, TeamTypeEnum type, List<String> members) {
        TeamImpl t = new TeamImpl(String.valueOf(nextTeamId++), name, type, owner);
        teams.put(t.id, t);
        t.add(owner, TeamMemberType.Owner);
        List<String> added = new ArrayList<>();
        if (members != null) {
            for (String m : members) {
                if (!t.members.containsKey(m)) {
                    t.add(m, TeamMemberType.Normal);
                    added.add(m);
                }
            }
        }
        teamChanged(t);
        note(t, owner, NotificationType.InviteMember, added);
        return t;
    }

    /** A team notification message from actor, into every member's history. */
    static void note(TeamImpl t, String actor, NotificationType type, List<String> targets) {
        long now = System.currentTimeMillis();
        for (String account : new ArrayList<>(t.members.keySet())) {
            StandInMessage m = StandInMessage.create(t.id, SessionTypeEnum.Team, MsgTypeEnum.notification, "",
                    targets == null ? new NotificationAttachment(type) : new MemberChangeAttachment(type, targets), now);
            m.fromAccount = actor;
            m.direct = account.equals(actor) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
            m.status = MsgStatusEnum.success;
            deliver(acc(account), m, false);
        }
    }

    static void teamChanged(TeamImpl t) {
        if (current != null && t.members.containsKey(current)) {
            fire(TEAM, new ArrayList<Team>(Collections.singletonList(t)));
        }
    }

    static void membersChanged(TeamImpl t, List<? extends TeamMember> changed) {
        if (current != null && t.members.containsKey(current) && !changed.isEmpty()) {
            fire(MEMBER, new ArrayList<TeamMember>(changed));
        }
    }

    static synchronized List<TeamMember> join(TeamImpl t, String actor, List<String> accounts, NotificationType type) {
        List<TeamMember> added = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String a : accounts) {
            if (!t.members.containsKey(a)) {
                added.add(t.add(a, TeamMemberType.Normal));
                names.add(a);
            }
        }
        if (!added.isEmpty()) {
            for (String a : names) {
                if (a.equals(current)) {
                    fire(TEAM, new ArrayList<Team>(Collections.singletonList(t)));
                }
            }
            membersChanged(t, added);
            note(t, actor, type, names);
        }
        return added;
    }

    static synchronized void leave(TeamImpl t, String actor, String account, NotificationType type) {
        MemberImpl m = t.members.get(account);
        if (m == null) {
            return;
        }
        note(t, actor, type, Collections.singletonList(account));
        if (current != null && t.members.containsKey(current)) {
            fire(MEMBER_REMOVE, m);
        }
        t.members.remove(account);
        m.inTeam = false;
        if (account.equals(current)) {
            fire(TEAM_REMOVE, t);
        }
    }

    static class TeamImpl implements Team {
        final String id;
        String name;
        String icon;
        final TeamTypeEnum type;
        String creator;
        String introduce;
        String announcement;
        String extension;
        String extServer;
        VerifyTypeEnum verifyType = VerifyTypeEnum.Apply;
        final long createTime = System.currentTimeMillis();
        final Map<String, MemberImpl> members = new LinkedHashMap<>();

        TeamImpl(String id, String name, TeamTypeEnum type, String creator) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.creator = creator;
        }

        MemberImpl add(String account, TeamMemberType type) {
            MemberImpl m = new MemberImpl(id, account, type);
            members.put(account, m);
            return m;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIcon() {
            return icon;
        }

        @Override
        public TeamTypeEnum getType() {
            return type;
        }

        @Override
        public String getCreator() {
            return creator;
        }

        @Override
        public String getIntroduce() {
            return introduce;
        }

        @Override
        public String getAnnouncement() {
            return announcement;
        }

        @Override
        public String getExtension() {
            return extension;
        }

        @Override
        public void setExtension(String extension) {
            this.extension = extension;
        }

        @Override
        public String getExtServer() {
            return extServer;
        }

        @Override
        public VerifyTypeEnum getVerifyType() {
            return verifyType;
        }

        @Override
        public int getMemberCount() {
            return members.size();
        }

        @Override
        public long getCreateTime() {
            return createTime;
        }

        @Override
        public boolean isMyTeam() {
            String me = current;
            return me != null && members.containsKey(me);
        }

        @Override
        public boolean mute() {
            Account me = me();
            return me != null && me.mutedTeams.contains(id);
        }
    }

    static class MemberImpl implements TeamMember {
        final String tid;
        final String account;
        TeamMemberType type;
        String teamNick;
        boolean inTeam = true;
        Map<String, Object> extension;
        boolean mute;
        final long joinTime = System.currentTimeMillis();

        MemberImpl(String tid, String account, TeamMemberType type) {
            this.tid = tid;
            this.account = account;
            this.type = type;
        }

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
            return type;
        }

        @Override
        public String getTeamNick() {
            return teamNick;
        }

        @Override
        public boolean isInTeam() {
            return inTeam;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }

        @Override
        public boolean isMute() {
            return mute;
        }

        @Override
        public long getJoinTime() {
            return joinTime;
        }
    }

    static class RecentImpl implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        String fromAccount;
        String content;
        MsgTypeEnum msgType;
        MsgStatusEnum msgStatus;
        MsgAttachment attachment;
        String recentMessageId;
        int unread;
        long time;
        long tag;
        Map<String, Object> extension;

        RecentImpl(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            return msgStatus;
        }

        @Override
        public void setMsgStatus(MsgStatusEnum status) {
            this.msgStatus = status;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public long getTag() {
            return tag;
        }

        @Override
        public void setTag(long tag) {
            this.tag = tag;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }

        @Override
        public void setExtension(Map<String, Object> extension) {
            this.extension = extension;
        }
    }

    static class UserImpl implements NimUserInfo {
        final String account;
        String name;
        String avatar;
        String signature;
        GenderEnum gender = GenderEnum.UNKNOWN;
        String email;
        String birthday;
        String mobile;
        String extension;

        UserImpl(String account) {
            this.account = account;
            this.name = account;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getSignature() {
            return signature;
        }

        @Override
        public GenderEnum getGenderEnum() {
            return gender;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getBirthday() {
            return birthday;
        }

        @Override
        public String getMobile() {
            return mobile;
        }

        @Override
        public String getExtension() {
            return extension;
        }
    }
}
