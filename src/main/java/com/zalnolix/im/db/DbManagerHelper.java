/*
 * Keeps one lazily created xUtils DbManager in a static field and wraps it in static save, query
 * and delete helpers for the app's cached tables: candy-grab records, red packet states, user
 * details, team members, sign-in days, sugar bowl details, announcements, recharge data and read
 * flags of @ messages. Nearly every method first creates the manager from UchatApplication's
 * DaoConfig if the field is still null, so callers need not call getDbManager first and no call
 * order is required. Database errors are caught inside the methods and printed, logged or passed
 * to CrashUtils. Callers therefore see null, an unchanged list or nothing instead of an exception.
 */
package com.zalnolix.im.db;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.dbentity.DbCallMsg;
import com.zalnolix.im.dbentity.DbMsgDraft;
import com.zalnolix.im.dbentity.DbRedPacketEntity;
import com.zalnolix.im.dbentity.DbSignDaysEntity;
import com.zalnolix.im.entity.CustomTeamMember;
import com.zalnolix.im.entity.GrabCandyPersonProtocol;
import com.zalnolix.im.entity.LeaderIdentity;
import com.zalnolix.im.entity.PayMethodProtocol;
import com.zalnolix.im.entity.SugarBowlDetail;
import com.zalnolix.im.entity.TeamMemberProtocol;
import com.zalnolix.im.entity.TeleRechargeProtocol;
import com.zalnolix.im.entity.UserInfoProtocol;
import com.zalnolix.im.team.model.Announcement;
import com.zalnolix.im.util.CrashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * All members are static, so the helper is used without an instance and every caller shares the
 * one manager.
 */
public class DbManagerHelper {

    /**
     * Shared manager for every method in this class, created on first use; the other helpers in
     * this package fetch their own through x.getDb instead.
     */
    private static DbManager dbManager;

    /**
     * 获取数据管理
     *
     * @return DbManager
     */
    public static DbManager getDbManager() {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        return dbManager;
    }

    /**
     * 保存抢糖的记录到数据库
     *
     * @param records 记录
     * @param pkId    红包id
     */
    public static void saveRecordToDb(List<GrabCandyPersonProtocol> records, String pkId) {
        // Null or empty input returns before the manager is even created.
        if (records == null || records.size() <= 0) {
            return;
        }

        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }

        for (GrabCandyPersonProtocol record : records) {
            // Writes the packet id into the caller's own objects before the lookup, so the saved
            // row and the list entry both carry it.
            record.redPacketId = pkId;
            try {
                // Deduplicates on the pair of packet id and username, and a row already stored for
                // that pair is left unchanged. For a list holding username a twice, the first
                // entry is saved, and the second then finds that row and is skipped.
                GrabCandyPersonProtocol query = dbManager.selector(GrabCandyPersonProtocol.class)
                        .where("redPacketId", "=", pkId)
                        .and("username", "=", record.username)
                        .findFirst();

                if (query == null) {
                    dbManager.save(record);
                    LogUtils.d("保存记录到数据库" + record.username + pkId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("保存记录到数据库" + pkId);
    }

    /**
     * 从数据库中获取领取抢糖的结果
     *
     * @param records 抢糖记录
     * @param pkId    红包id
     */
    public static void getCandyRecordResult(List<GrabCandyPersonProtocol> records, String pkId) {
        if (records == null) {
            return;
        }
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        try {
            // Rows found are appended to whatever the list already holds, because the list is not
            // cleared first.
            List<GrabCandyPersonProtocol> dbSaves = dbManager.selector(GrabCandyPersonProtocol.class)
                    .where("redPacketId", "=", pkId)
                    .findAll();
            if (dbSaves != null && dbSaves.size() > 0) {
                records.addAll(dbSaves);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The logged count includes any entries the caller had in the list before the call.
        LogUtils.d("从数据库中获取了记录" + records.size() + "红包id" + pkId);
    }

    /**
     * save the redpacket status info
     *
     * @param dbRedPacketEntity 红包状态实体
     */
    public static void saveRedpacketStatus(DbRedPacketEntity dbRedPacketEntity) {
        if (dbRedPacketEntity != null) {
            if (dbManager == null) {
                dbManager = x.getDb(UchatApplication.getDaoConfig());
            }
            try {
                // saveOrUpdate either inserts the entity or overwrites the stored row with the
                // same id.
                dbManager.saveOrUpdate(dbRedPacketEntity);
                LogUtils.d("保存红包状态信息" + dbRedPacketEntity.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 第一次加载完用户详情后保存到数据库中
     *
     * @param userInfo userInfo
     */
    public static void saveUserDetail(UserInfoProtocol userInfo) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }

        try {
            // Errors are only logged, so the caller cannot tell whether the save happened.
            dbManager.saveOrUpdate(userInfo);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
    }

    /**
     * 根据用户帐号获取数据库中的用户信息
     *
     * @param account account用户帐号
     */
    public static UserInfoProtocol getUserinfoProtocol(String account) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        UserInfoProtocol userInfo = null;
        try {
            // Returns the first row for the account, or null when there is none or the query
            // fails.
            userInfo = dbManager.selector(UserInfoProtocol.class)
                    .where("account", "=", account)
                    .findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 根据红包的code码来获取对应红包的状态
     *
     * @param pk_Code 红包的code码
     */
    public static DbRedPacketEntity getRedPakcetEntity(String pk_Code) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        DbRedPacketEntity dbRedPacketEntity = null;
        try {
            // Looks up by the packet's code column; null covers both a missing row and a failed
            // query.
            dbRedPacketEntity = dbManager.selector(DbRedPacketEntity.class)
                    .where("code", "=", pk_Code)
                    .findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbRedPacketEntity;
    }

    /**
     * 将糖罐的详情数据进行本地缓存
     *
     * @param dbEntity 糖罐详情数据实体
     */
    public static void saveSugarBowDetail(List<SugarBowlDetail> dbEntity) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        // Turns on transactions in the shared DaoConfig before the list is written; the flag stays
        // set on that config for all later calls.
        dbManager.getDaoConfig().setAllowTransaction(true);
        try {
            dbManager.saveOrUpdate(dbEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将群成员列表信息缓存到本地
     *
     * @param memberList 群成员Memberlist
     */
    public static void saveTeamMember(List<CustomTeamMember> memberList) {
        if (memberList == null || memberList.size() == 0) {
            return;
        }
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        if (dbManager != null) {
            // Same transaction setting as saveSugarBowDetail, then the whole member list goes
            // through a single saveOrUpdate call.
            dbManager.getDaoConfig().setAllowTransaction(true);
            try {
                dbManager.saveOrUpdate(memberList);
            } catch (Exception e) {
                LogUtils.d("缓存群成员信息异常*********" + e.toString());
            }
        }
    }

    /**
     * 根据群账号获取指定群的群管理身份
     *
     * @param teamAccount 群账号
     * @return String 群管理身份，没有记录时为null
     */
    public static String getLeaderIdentity(String teamAccount) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        if (dbManager != null) {
            try {
                // Only the first LeaderIdentity row for the account is read; null is returned when
                // there is none or when the query fails.
                LeaderIdentity leaderIdentity = dbManager.selector(LeaderIdentity.class)
                        .where("account", "=", teamAccount).findFirst();
                if (leaderIdentity != null) {
                    return leaderIdentity.identity;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 从数据库中获取所有的成员信息,并将百夫长和布衣分组添加到传入的List中，用来动态刷新百夫长或布衣列表
     *
     * @param memberList 返回的群成员列表
     * @param teamid     群id
     * @param key        群昵称的匹配条件
     */
    public static void getAllCustomTeamMember(List<TeamMemberProtocol> memberList, String teamid, String key) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        if (dbManager != null) {
            try {
                // 百夫长 group: members of the team whose parentid is null and whose teamNick matches
                // key with SQL like. key is used as given, so the caller supplies any % wildcards;
                // without them, like compares the whole name.
                List<CustomTeamMember> baifuzhangList = dbManager.selector(CustomTeamMember.class)
                        .where("tid", "=", teamid).and("parentid", "=", null)
                        .and("teamNick", "like", key).findAll();
                // A group entry is added only when it has members, so memberList gains zero, one
                // or two entries, with 百夫长 always before 布衣.
                if (baifuzhangList != null && baifuzhangList.size() > 0) {
                    TeamMemberProtocol memberProtocol = new TeamMemberProtocol();
                    memberProtocol.list = baifuzhangList;
                    memberProtocol.groupName = "百夫长";
                    memberProtocol.viewsStyle = 0;
                    memberList.add(memberProtocol);
                }

                // 布衣 group: members whose parentid is the string -1, filtered by the same key.
                List<CustomTeamMember> buyiList = dbManager.selector(CustomTeamMember.class)
                        .where("tid", "=", teamid).and("parentid", "=", "-1")
                        .and("teamNick", "like", key).findAll();
                if (buyiList != null && buyiList.size() > 0) {
                    TeamMemberProtocol memberProtocol = new TeamMemberProtocol();
                    memberProtocol.list = buyiList;
                    memberProtocol.groupName = "布衣";
                    memberProtocol.viewsStyle = 0;
                    memberList.add(memberProtocol);
                }


            } catch (DbException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 从数据库中获取群的全部成员, 没有数据时为空列表
     */
    public static List<CustomTeamMember> getAllCustomTeammember(String teamid) {
        List<CustomTeamMember> members = DbTeamMemberHelper.getAllCustomTeamMember(teamid);
        // DbTeamMemberHelper returns null both for no rows and for a failed query; here both
        // become an empty list, so callers can iterate without a null check.
        return members != null ? members : new ArrayList<CustomTeamMember>();
    }

    /**
     * 从数据库中获取糖罐详情数据的前N位数据
     *
     * @param bowlDetailList 前N个数据
     * @param limit          数目
     * @return 数据对象
     */
    public static List<SugarBowlDetail> getSugarDetailListLimit(List<SugarBowlDetail> bowlDetailList, int limit) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        List<SugarBowlDetail> result;
        try {
            // Reads every stored row and sorts them in memory by SugarBowlDetail's own compareTo
            // ordering.
            result = dbManager.selector(SugarBowlDetail.class).findAll();
            if (result != null) {
                Collections.sort(result);
                // Appends the first limit items of the sorted list to bowlDetailList and returns
                // that same list. With 7 rows and limit 3, indices 0 to 2 are added. A limit of 0
                // or below adds nothing, and a limit above the row count adds every row.
                for (int i = 0; i < result.size(); i++) {
                    if (i < limit) {
                        bowlDetailList.add(result.get(i));
                    }
                }
            }
        } catch (Exception e) {
            // On failure the caller's list comes back as it was passed in.
            e.printStackTrace();
        }
        return bowlDetailList;
    }

    /**
     * 保存每个月的签到日期
     *
     * @param year  年
     * @param month 月份
     * @param days  已签到天数
     */
    public static void saveSignDays(int year, int month, String days) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        try {
            // One row is kept per year and month pair.
            DbSignDaysEntity signDaysEntity = dbManager.selector(DbSignDaysEntity.class)
                    .where("year", "=", year).and("month", "=", month).findFirst();
            // The first save for a month inserts a row, and later saves replace the days string
            // and update only that column. Saving twice for the same month leaves one row holding
            // the second string.
            if (signDaysEntity == null) {
                signDaysEntity = new DbSignDaysEntity();
                signDaysEntity.year = year;
                signDaysEntity.month = month;
                signDaysEntity.days = days;
                dbManager.save(signDaysEntity);
            } else {
                signDaysEntity.days = days;
                dbManager.update(signDaysEntity, "days");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 指定的年份和月份获取签到的日期
     *
     * @param year  年
     * @param month 月
     * @return string， 已签到的天数日期
     */
    public static String getSignDays(int year, int month) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        try {
            DbSignDaysEntity signDaysEntity = dbManager.selector(DbSignDaysEntity.class)
                    .where("year", "=", year).and("month", "=", month).findFirst();
            if (signDaysEntity != null) {
                // The days string is returned exactly as stored; null means there is no row for
                // that month or the query failed.
                return signDaysEntity.days;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将数据保存到数据库中
     *
     * @param mjGroupList 要保存的实体类数据
     */
    public static void saveDb(Object mjGroupList) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        // Null input is skipped without any log, and failures are logged and swallowed, so the
        // caller gets no signal about the outcome.
        if (dbManager != null && mjGroupList != null) {
            try {
                dbManager.saveOrUpdate(mjGroupList);
                LogUtils.d("savedb（）保存到数据库成功====");
            } catch (DbException e) {
                LogUtils.d(e.toString());
                LogUtils.d("savedb()保存到数据库失败====");
            }
        }
    }


    /**
     * 将群公告存到数据库
     *
     * @param announcement 群公告
     */
    public static void saveAnnouncements(Object announcement) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        // Same save path as saveDb, only with its own log messages.
        if (dbManager != null && announcement != null) {
            try {
                dbManager.saveOrUpdate(announcement);
                LogUtils.d("保存群公告成功");
            } catch (DbException e) {
                e.printStackTrace();
                LogUtils.d("数据库保存群公告失败");
            }
        }
    }

    /**
     * 从本地数据库中获取缓存的充值记录数据
     */
    public static List<TeleRechargeProtocol.RecordEntity> getTeleRechargeRecordList() {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        if (dbManager != null) {
            try {
                // Returns the cached recharge records with no filter or ordering; a failed query
                // gives null.
                List<TeleRechargeProtocol.RecordEntity> records = dbManager.selector(TeleRechargeProtocol.RecordEntity.class).findAll();
                return records;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 从数据库中获取缓存在本地的充值面额数据
     */
    public static List<PayMethodProtocol.RechargesEntity> getTeleRechargesEntitys(String id) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        if (dbManager != null) {
            try {
                // Only rows of the given type are read; none gives null, the same as a failure.
                List<PayMethodProtocol.RechargesEntity> rechargesEntities = dbManager.selector(PayMethodProtocol.RechargesEntity.class).where("type", "=", id).findAll();
                if (rechargesEntities != null && rechargesEntities.size() > 0) {
                    return rechargesEntities;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * 从数据库中获取群公告的前5条记录
     */
    public static List<Announcement> getAnnounceMents(String tid) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        if (dbManager != null) {
            try {
                // Returns at most five announcements for the team, in the order the query yields
                // them; no rows or a failure give null.
                List<Announcement> announcements = dbManager.selector(Announcement.class).
                        where("teamid", "=", tid).limit(5).findAll();
                if (announcements != null && announcements.size() > 0) {
                    return announcements;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * 根据群id和notifiId从数据库中删除群公告，notifiId为空时删除该群的所有公告
     */
    public static void deleteAnnounceMents(String tid, String notifiId) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        if (dbManager != null) {
            try {

                // A null or empty notifiId widens the delete to every announcement of the team;
                // otherwise only the row with that id within the team is removed.
                if (notifiId != null && !notifiId.equals("")) {
                    dbManager.delete(Announcement.class, WhereBuilder.b("teamid", "=", tid).and("id", "=", notifiId));
                } else {
                    dbManager.delete(Announcement.class, WhereBuilder.b("teamid", "=", tid));
                }

                // Logged after either branch completes without an exception.
                LogUtils.d("删除群公告数据库成功========");
            } catch (DbException e) {
                e.printStackTrace();
                LogUtils.d("删除群公告数据库异常");
            }

        }
    }

    /**
     * 清除数据库中的所有数据
     */
    public static void clearDbData() {

        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        try {
            // Deletes all rows of ten entity tables in sequence. The first delete that fails jumps
            // to CrashUtils, and the tables after it keep their rows.
            dbManager.delete(UserInfoProtocol.class);
            dbManager.delete(GrabCandyPersonProtocol.class);
            dbManager.delete(DbRedPacketEntity.class);
            dbManager.delete(DbSignDaysEntity.class);
            dbManager.delete(SugarBowlDetail.class);
            dbManager.delete(Announcement.class);
            dbManager.delete(CustomTeamMember.class);
            dbManager.delete(DbMsgDraft.class);
            dbManager.delete(TeleRechargeProtocol.RecordEntity.class);
            dbManager.delete(PayMethodProtocol.RechargesEntity.class);
        } catch (Exception e) {
            CrashUtils.crash(e, "清除数据库中所有数据异常！");
        }
    }


    /**
     * 从数据库中删除某一类型的充值面额数据，其他类型的保留
     */
    public static void deleteTeleRechargesEntitys(String type) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        try {
            // Removes only the rows whose type equals the argument; rows of other types stay.
            dbManager.delete(PayMethodProtocol.RechargesEntity.class, WhereBuilder.b("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除数据库中的表数据
     *
     * @param tClass 表对应的实体类
     */
    public static void deletaTableData(Class tClass) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        try {
            // Deletes every row of the table mapped to tClass.
            dbManager.delete(tClass);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存@消息的记录到数据库，用来存储是否阅读此@的状态
     *
     * @param message 消息
     */
    public static void setCallMeMsgStatus(IMMessage message) {
        if (message != null) {
            // Builds a new record keyed by the message uuid, stamped with the message time and
            // already marked as read.
            DbCallMsg dbCallMsg = new DbCallMsg();
            dbCallMsg.msgid = message.getUuid();
            dbCallMsg.recTime = message.getTime();
            dbCallMsg.readStatus = true;

            if (dbManager == null) {
                dbManager = x.getDb(UchatApplication.getDaoConfig());
            }

            try {
                dbManager.saveOrUpdate(dbCallMsg);
            } catch (DbException e) {
                // Write errors are handed to CrashUtils rather than only printed.
                CrashUtils.crash(e, "存储对应消息的状态到数据库中@消息异常！");
            }

        }
    }

    /**
     * 根据uuid来获取对应@消息的已读状态
     *
     * @param uuid 消息uuid
     */
    public static boolean getIsReadCallMsg(String uuid) {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
        // Defaults to false, so a message with no stored record, or a failed query, counts as
        // unread.
        boolean readed = false;
        try {
            DbCallMsg dbCallMsg = dbManager.selector(DbCallMsg.class)
                    .where("msgid", "=", uuid).findFirst();
            if (dbCallMsg != null) {
                readed = dbCallMsg.readStatus;
            }
        } catch (DbException e) {
            CrashUtils.crash(e, "查询本地数据库对应的@消息异常！");
        }
        return readed;
    }


}
