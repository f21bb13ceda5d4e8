// Part of the backend stand-in: where the backend acts on the IM service, it calls the IM stand-in's store (NimStandIn).
package stubs.backend;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Passport.Account;

class Im {

    /** The IM account with the token the backend issued; login to the IM stand-in accepts it. */
    static void account(Account a) {
        NimStandIn.registerAccount(a.accid, a.imToken);
    }

    /** Pushes the profile fields given (null: left as the card has it) to the IM user card. */
    static void card(Account a, String name, String gender, String birth, boolean photo) {
        Map<UserInfoFieldEnum, Object> card = new EnumMap<>(UserInfoFieldEnum.class);
        if (name != null) {
            card.put(UserInfoFieldEnum.Name, name);
        }
        if (gender != null) {
            card.put(UserInfoFieldEnum.GENDER, Integer.valueOf(gender));
        }
        if (birth != null) {
            card.put(UserInfoFieldEnum.BIRTHDAY, birth);
        }
        if (photo) {
            card.put(UserInfoFieldEnum.AVATAR, a.photoUrl());
        }
        NimStandIn.updateUserInfo(a.accid, card);
    }

    static boolean spokeToday(String accid) {
        return NimStandIn.sentMessageToday(accid);
    }

    static Team team(String tid) {
        return NimStandIn.getTeam(tid);
    }

    /** A unit team ("府群"): an advanced team whose server extension says {"sys":true,"official":false}. */
    static boolean isUnit(Team t) {
        if (t == null || t.getType() != TeamTypeEnum.Advanced || t.getExtServer() == null) {
            return false;
        }
        try {
            JsonObject ext = BackendServer.GSON.fromJson(t.getExtServer(), JsonObject.class);
            return ext.has("sys") && ext.get("sys").getAsBoolean() && !(ext.has("official") && ext.get("official").getAsBoolean());
        } catch (RuntimeException e) {
            return false;
        }
    }

    static List<String> teamsOf(String accid) {
        return NimStandIn.teamsOf(accid);
    }

    static List<String> members(String tid) {
        return NimStandIn.teamMembers(tid);
    }

    static TeamMemberType role(String tid, String accid) {
        return NimStandIn.teamMemberType(tid, accid);
    }

    static boolean join(String tid, String accid) {
        return NimStandIn.joinTeam(tid, accid);
    }

    static void mute(String tid, String accid, boolean mute) {
        NimStandIn.muteTeamMember(tid, accid, mute);
    }

    /** The file messages of a team, newest first, as the member sees them. */
    static List<IMMessage> files(String tid, String accid) {
        List<IMMessage> files = new ArrayList<>();
        for (IMMessage m : NimStandIn.history(accid, tid, SessionTypeEnum.Team)) {
            if (m.getMsgType() == MsgTypeEnum.file && m.getAttachment() instanceof FileAttachment) {
                files.add(0, m);
            }
        }
        return files;
    }
}
