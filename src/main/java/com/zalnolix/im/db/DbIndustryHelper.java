/*
 * Stores a list of industry records once and reads it back. saveIndustryInfo writes the given list
 * only while the table is empty, so later calls, even with different data, leave the first saved
 * list in place. getDbIndustry returns null for an empty table or a failed query, never an empty
 * list.
 */
package com.zalnolix.im.db;

import com.zalnolix.im.dbentity.DbIndustryEntity;
import com.zalnolix.im.util.CrashUtils;

import java.util.List;

import org.xutils.ex.DbException;

public class DbIndustryHelper {

    public static void  saveIndustryInfo(List<DbIndustryEntity> list){
        try {
            List<DbIndustryEntity> dbIndustryList = DbManagerHelper.getDbManager()
                    .selector(DbIndustryEntity.class).findAll();
            if (dbIndustryList == null || dbIndustryList.size() == 0){
                DbManagerHelper.getDbManager().save(list);
            }

        }catch (Exception e){
            CrashUtils.crash(e,"保存行业信息异常！");
        }
    }

    public static List<DbIndustryEntity> getDbIndustry() {
        try {
            List<DbIndustryEntity> dbIndustryList = DbManagerHelper.getDbManager().selector(DbIndustryEntity.class).findAll();
            if (dbIndustryList != null && dbIndustryList.size() > 0) {
                return dbIndustryList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;

    }
}
