/*
 * Answers team-member queries on the CustomTeamMember table, each scoped to one team by tid. They
 * cover members under a given parent, centurions, the member with no parent, all members, and one
 * member by account. Each method asks x.getDb for the manager on every call and keeps no state.
 * DbException is caught in each method and ends in a null return.
 */
package com.zalnolix.im.db;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.entity.CustomTeamMember;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbTeamMemberHelper {


    /**
     * 根据指定的百夫长的account，从数据库中获取相对应的布衣数据
     *
     * @param tid 群id
     * @param pid 百夫长的account
     * @return 布衣的list
     */
    public static List<CustomTeamMember> getMemberWithParentId(String tid, String pid) {
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        if (dbManager != null) {
            try {
                // Members whose parentid equals pid within team tid; the list is returned exactly
                // as findAll gives it.
                List<CustomTeamMember> parentList = dbManager.selector(CustomTeamMember.class)
                        .where("parentid", "=", pid).and("tid", "=", tid).findAll();
                return parentList;
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * 通过群id查询群成员，account与parentId相同的成员即为百夫长
     *
     * @param tid 群id
     * @return 百夫长的数据list
     */
    public static List<CustomTeamMember> getCenturionList(String tid) {
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        if (dbManager != null) {
            try {
                // The result list exists before the query, so a team with no matching rows yields
                // an empty list and null only means the query failed.
                List<CustomTeamMember> list = new ArrayList<>();
                List<CustomTeamMember> teamMemberList = dbManager.selector(CustomTeamMember.class)
                        .where("tid", "=", tid).findAll();
                if (teamMemberList != null && teamMemberList.size() > 0) {
                    for(CustomTeamMember teamMember : teamMemberList){
                        // A centurion here is a member whose account equals its own parentId. A
                        // null account is skipped, and a null parentId never equals a non-null
                        // account.
                        if (teamMember.account != null && teamMember.account.equals(teamMember.parentId)){
                            list.add(teamMember);
                        }
                    }
                }
                return list;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 根据群id查询parentid为空的成员数据
     */
    public static CustomTeamMember  getPrefectMember(String tid){
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        if (dbManager != null) {
            try {
                // Returns the first member of the team with a null parentid, or null when there is
                // none.
                CustomTeamMember customTeamMember = dbManager.selector(CustomTeamMember.class)
                        .where("tid", "=", tid).and("parentid", "=", null).findFirst();
                return customTeamMember;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * 根据tid从数据库中获取当前群中的所有成员信息
     *
     * @param tid 群id
     * @return 群成员list，没有数据时为null
     */
    public static List<CustomTeamMember> getAllCustomTeamMember(String tid) {
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        if (dbManager != null) {
            try {
                List<CustomTeamMember> teamMembers = dbManager.selector(CustomTeamMember.class).where("tid", "=", tid).findAll();
                // An empty result becomes null, the same value as a failure;
                // DbManagerHelper.getAllCustomTeammember turns it back into an empty list.
                if (teamMembers != null && teamMembers.size() > 0) {
                    return teamMembers;
                }
            } catch (DbException e) {
                LogUtils.d(e.toString());
            }
        }
        return null;
    }

    /**
     * 根据群id和群成员的account号来获取数据
     *
     * @param tid     群id
     * @param account 群成员的账号
     * @return CustomTeamMember对象
     */
    public static CustomTeamMember getCustomTeamMember(String tid, String account) {
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        if (dbManager != null) {
            try {
                CustomTeamMember teamMember = dbManager.selector(CustomTeamMember.class)
                        .where("tid", "=", tid).and("account", "=", account).findFirst();
                // A row without a teamNick is treated as missing, and null is returned for it.
                if (teamMember != null && teamMember.getTeamNick() != null) {
                    return teamMember;
                }
            } catch (DbException e) {
                LogUtils.d(e.toString());
            }
        }
        return null;
    }

}
