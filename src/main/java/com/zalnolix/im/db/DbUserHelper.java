/*
 * Keeps a local record of accounts that have been used, one DbUserEntity per telephone number,
 * holding avatar URL, user name and a timestamp. saveOrUpdate refreshes the timestamp on every
 * call, and getLastUser relies on it to pick the most recently saved account. The other readers
 * look up one avatar or list all stored numbers. Every method asks x.getDb for the manager itself.
 */
package com.zalnolix.im.db;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.dbentity.DbUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class DbUserHelper {


    /**
     * 保存或更新用户信息
     */
    public static void saveOrUpdate(String mobile, String photoUrl, String userName) {

        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());

        if (dbManager != null) {
            try {
                // Reuses the existing row for this number, so saving the same number again updates
                // that row instead of adding a second one.
                DbUserEntity userEntity = dbManager.selector(DbUserEntity.class)
                        .where("telephone", "=", mobile).findFirst();

                if (userEntity == null) {
                    userEntity = new DbUserEntity();
                }

                // Stamps the current time on every save; getLastUser orders by this value.
                userEntity.date = System.currentTimeMillis();
                userEntity.telephone = mobile;
                userEntity.headImgUrl = photoUrl;
                userEntity.userName = userName;
                dbManager.saveOrUpdate(userEntity);
            } catch (Exception e) {
                LogUtils.d("dbUserHelper_更新数据异常-------");
            }
        }
    }

    /**
     * 获取对应手机号的用户头像地址
     */
    public static String getUserHeadImgUrl(String mobile) {
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        if (dbManager != null) {
            try {
                DbUserEntity userEntity = dbManager.selector(DbUserEntity.class)
                        .where("telephone", "=", mobile).findFirst();
                // Returns an empty string, not null, when the number is unknown, has no avatar URL
                // or the query fails.
                if (userEntity != null && userEntity.headImgUrl != null) {
                    return userEntity.headImgUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";

    }

    /**
     * 获取数据库中保存的电话号码
     */
    public static List<String> getTelephoneList() {
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        List<String> teleList = null;
        if (dbManager != null) {
            // The list is null only when no manager is available; a failed query leaves it empty.
            teleList = new ArrayList<>();
            try {
                List<DbUserEntity> userEntities = dbManager.selector(DbUserEntity.class).findAll();
                if (userEntities != null && userEntities.size() > 0) {
                    for (DbUserEntity dbUserEntity : userEntities) {
                        teleList.add(dbUserEntity.telephone);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return teleList;
    }

    /**
     * 获取最后的一个账号
     */
    public static DbUserEntity getLastUser() {
        DbUserEntity lastUser = null;
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        try {
            lastUser = dbManager.selector(DbUserEntity.class)
                    .orderBy("date", true).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUser;
    }
}
