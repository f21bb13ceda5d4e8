// Stand-in for the IM cloud SDK (in-memory, same process): the store's door for the backend stand-in and tests.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.Store.Account;
import com.netease.nimlib.sdk.Store.MemberImpl;
import com.netease.nimlib.sdk.Store.TeamImpl;
import com.netease.nimlib.sdk.Store.UserImpl;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class NimStandIn {

    /** Creates the IM account if new and sets the token that login accepts for it. */
    public static void registerAccount(String account, String token) {
        synchronized (Store.class) {
            Store.acc(account).token = token;
        }
    }

    public static boolean isValidToken(String account, String token) {
        return Store.validToken(account, token);
    }

    public static boolean hasAccount(String account) {
        synchronized (Store.class) {
            return account != null && Store.accounts.containsKey(account);
        }
    }

    /** The account logged in through AuthService in this process, or null. */
    public static String currentAccount() {
        return Store.current;
    }

    public static NimUserInfo getUserInfo(String account) {
        synchronized (Store.class) {
            Account a = account == null ? null : Store.accounts.get(account);
            return a == null ? null : a.info;
        }
    }

    /** Values: String for all fields but GENDER (Integer 0/1/2 or GenderEnum). */
    public static void updateUserInfo(String account, Map<UserInfoFieldEnum, Object> fields) {
        UserImpl u;
        synchronized (Store.class) {
            u = Store.acc(account).info;
            for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
                Object v = e.getValue();
                String s = v == null ? null : v.toString();
                switch (e.getKey()) {
                    case Name:
                        u.name = s;
                        break;
                    case AVATAR:
                        u.avatar = s;
                        break;
                    case SIGNATURE:
                        u.signature = s;
                        break;
                    case GENDER:
                        u.gender = v instanceof GenderEnum ? (GenderEnum) v
                                : v instanceof Integer && (Integer) v >= 0 && (Integer) v <= 2 ? GenderEnum.values()[(Integer) v] : GenderEnum.UNKNOWN;
                        break;
                    case EMAIL:
                        u.email = s;
                        break;
                    case BIRTHDAY:
                        u.birthday = s;
                        break;
                    case MOBILE:
                        u.mobile = s;
                        break;
                    case EXTEND:
                        u.extension = s;
                        break;
                    default:
                        break;
                }
            }
        }
        Store.fire(Store.USER, new ArrayList<NimUserInfo>(Collections.singletonList(u)));
    }

    /** Whether the account sent a message today (local day). */
    public static boolean sentMessageToday(String account) {
        return Store.sentToday(account);
    }

    /** Sends a message built with MessageBuilder as fromAccount; returns the result code (200 on success). */
    public static int send(String fromAccount, IMMessage message) {
        return Store.send(fromAccount, (StandInMessage) message, false);
    }

    /** The account's own copy of a session's history, oldest first. */
    public static List<IMMessage> history(String account, String sessionId, SessionTypeEnum type) {
        synchronized (Store.class) {
            return new ArrayList<IMMessage>(Store.acc(account).history(sessionId, type));
        }
    }

    /** Creates a team owned by owner with the members; returns its id. */
    public static String createTeam(String owner, String name, TeamTypeEnum type, List<String> members) {
        return Store.createTeam(owner, name, type, members).id;
    }

    public static Team getTeam(String tid) {
        synchronized (Store.class) {
            return tid == null ? null : Store.teams.get(tid);
        }
    }

    /** The member's type, or null when the account is not in the team. */
    public static TeamMemberType teamMemberType(String tid, String account) {
        synchronized (Store.class) {
            TeamImpl t = tid == null ? null : Store.teams.get(tid);
            MemberImpl m = t == null ? null : t.members.get(account);
            return m == null ? null : m.type;
        }
    }

    public static List<String> teamMembers(String tid) {
        synchronized (Store.class) {
            TeamImpl t = tid == null ? null : Store.teams.get(tid);
            return t == null ? new ArrayList<String>() : new ArrayList<>(t.members.keySet());
        }
    }

    /** Adds the account to the team (as if its application passed); false when there is no such team. */
    public static boolean joinTeam(String tid, String account) {
        synchronized (Store.class) {
            TeamImpl t = tid == null ? null : Store.teams.get(tid);
            if (t == null) {
                return false;
            }
            Store.join(t, account, Collections.singletonList(account), NotificationType.PassTeamApply);
            return true;
        }
    }

    /** Mutes or unmutes a member in the team; false when the team or member is missing. */
    public static boolean muteTeamMember(String tid, String account, boolean mute) {
        synchronized (Store.class) {
            TeamImpl t = tid == null ? null : Store.teams.get(tid);
            MemberImpl m = t == null ? null : t.members.get(account);
            if (m == null) {
                return false;
            }
            if (m.mute != mute) {
                m.mute = mute;
                Store.membersChanged(t, Collections.singletonList(m));
                Store.note(t, Store.current != null && t.members.containsKey(Store.current) ? Store.current : t.creator,
                        NotificationType.MuteTeamMember, Collections.singletonList(account));
            }
            return true;
        }
    }

    /** The ids of the teams the account is in (added for the backend stand-in). */
    public static List<String> teamsOf(String account) {
        synchronized (Store.class) {
            List<String> ids = new ArrayList<>();
            for (TeamImpl t : Store.teams.values()) {
                if (t.members.containsKey(account)) {
                    ids.add(t.id);
                }
            }
            return ids;
        }
    }

    /** Sets the team's server extension, as the platform does for unit teams (added for the backend stand-in). */
    public static void setTeamExtServer(String tid, String extServer) {
        synchronized (Store.class) {
            TeamImpl t = Store.teams.get(tid);
            if (t != null) {
                t.extServer = extServer;
                Store.teamChanged(t);
            }
        }
    }

    /** A finished call's record (the in-tree AVChatRecord) sent from caller to callee, as the server puts it in their session. */
    public static int sendCallRecord(String caller, String callee, com.netease.nimlib.sdk.avchat.constant.AVChatType type,
                                     com.netease.nimlib.sdk.avchat.constant.AVChatRecordState state, int duration) {
        com.netease.nimlib.avchat.AVChatRecord r = new com.netease.nimlib.avchat.AVChatRecord();
        r.type = type;
        r.state = state;
        r.duration = duration;
        r.startTime = System.currentTimeMillis() - duration * 1000L;
        r.accounts = new ArrayList<>(java.util.Arrays.asList(caller, callee));
        return Store.send(caller, StandInMessage.create(callee, SessionTypeEnum.P2P,
                com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.avchat, null, r, 0), false);
    }

    /** The context NIMClient.init was given (for the in-tree RTS pieces' ContextHolder). */
    public static android.content.Context context() {
        return NIMClient.context;
    }

    /** Another device logs in with the account logged in here: this client goes offline with status KICKOUT (for tests). */
    public static void kickOut() {
        synchronized (Store.class) {
            Store.current = null;
            Store.chattingId = null;
            Store.status = StatusCode.KICKOUT;
            Store.fire(Store.ONLINE, Store.status);
        }
    }

    /** The account leaves the team by itself; false when it is not a member. */
    public static boolean leaveTeam(String tid, String account) {
        synchronized (Store.class) {
            TeamImpl t = tid == null ? null : Store.teams.get(tid);
            if (t == null || !t.members.containsKey(account)) {
                return false;
            }
            Store.leave(t, account, account, NotificationType.LeaveTeam);
            return true;
        }
    }

    /** Makes two accounts friends (both sides). */
    public static void befriend(String a, String b) {
        synchronized (Store.class) {
            Store.acc(a).friends.add(b);
            Store.acc(b).friends.add(a);
        }
    }

    /** A friend request from one account to another, as an unread system message. */
    public static void requestFriend(String from, String to, String words) {
        synchronized (Store.class) {
            Store.systemMessage(to, com.netease.nimlib.sdk.msg.constant.SystemMessageType.AddFriend, from, to, words);
        }
    }

    /** Another client of the account logs in (type 4 PC, 16 Web); its observers hear of it. */
    public static void otherClientLogin(String account, int clientType) {
        Store.otherClient(account, clientType);
    }

    /** The app's process starts again: the observers it registered go, the accounts, teams and messages stay (for tests). */
    public static void newProcess() {
        Store.newProcess();
    }

    /** Empties the store and logs out (for tests). */
    public static void reset() {
        Store.reset();
    }
}
