/*
 * Stores two per-id flags in the database: whether there is a new file and whether there is a new
 * announcement. Each flag lives in its own entity type. The getters return the stored flag, or
 * false when no record exists or the query throws DbException, so callers cannot tell "never set"
 * from "false". The savers update the flag on an existing record or create a record with that id.
 */
package com.zalnolix.im.db;

import com.zalnolix.im.dbentity.DbAnnounceEntity;
import com.zalnolix.im.dbentity.DbFileEntity;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DbFileHelper {
    // 是否存在文件
    public static boolean getExistFile(String teamId) {
        try {
            // This lookup uses the id column that saveDbFileEntity writes, so teamId must be the
            // same value passed there as id.
            DbFileEntity file = DbManagerHelper.getDbManager().selector(DbFileEntity.class).where("id", "=", teamId).findFirst();
            if (file != null) {
                return file.existNewFile;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 是否存在新公告
    public static boolean getExistAnnounce(String teamId) {
        try {
            // The announcement flag lives in DbAnnounceEntity, apart from the file flag, so the
            // two are set and cleared independently.
            DbAnnounceEntity file = DbManagerHelper.getDbManager().selector(DbAnnounceEntity.class).where("id", "=", teamId).findFirst();
            if (file != null) {
                return file.existNewAnnounce;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 保存是否存在新公告
     */
    public static void saveAnnounceEntity(String id, boolean isExist) {
        try {
            DbManager dbManager = DbManagerHelper.getDbManager();
            // Without a database manager the save is skipped silently, and the earlier flag stays
            // in place.
            if (dbManager != null) {
                DbAnnounceEntity dbFileEntity = dbManager.selector(DbAnnounceEntity.class).where("id", "=", id).findFirst();
                // Reusing the found record keeps one flag per id; saving true and then false for
                // one id leaves that record holding false.
                if (dbFileEntity != null) {
                    dbFileEntity.existNewAnnounce = isExist;
                } else {
                    dbFileEntity = new DbAnnounceEntity();
                    dbFileEntity.id = id;
                    dbFileEntity.existNewAnnounce = isExist;
                }
                dbManager.saveOrUpdate(dbFileEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存是否存在新文件
     */
    public static void saveDbFileEntity(String id, boolean isExist) {
        try {
            DbManager dbManager = DbManagerHelper.getDbManager();
            if (dbManager != null) {
                DbFileEntity dbFileEntity = dbManager.selector(DbFileEntity.class).where("id", "=", id).findFirst();
                // This is the same upsert as saveAnnounceEntity, applied to the new-file flag.
                if (dbFileEntity != null) {
                    dbFileEntity.existNewFile = isExist;
                } else {
                    dbFileEntity = new DbFileEntity();
                    dbFileEntity.id = id;
                    dbFileEntity.existNewFile = isExist;
                }
                dbManager.saveOrUpdate(dbFileEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
