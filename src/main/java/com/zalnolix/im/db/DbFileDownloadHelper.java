/*
 * Keeps download records for files in the xUtils database, holding the percent and status along
 * with the file and message ids, and looks them up by fileId or msgId. saveDbFileDownload first
 * searches by fileId and reuses the record it finds, so repeated progress reports for one file
 * update that record. The getters return null when nothing matches or the query throws
 * DbException. The savers and deleters log or print DbException and return normally, so callers
 * never see it.
 */
package com.zalnolix.im.db;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.dbentity.DbFileDownloadEntity;
import com.zalnolix.im.entity.FileProtocol;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DbFileDownloadHelper {
    /**
     * 获取保存到数据库的文件下载进度；
     */
    public static DbFileDownloadEntity getFileDownload(String fileId) {
        // Returns the first record whose fileId matches, or null on no match or a DbException.
        try {
            DbManager dbManager = DbManagerHelper.getDbManager();
            DbFileDownloadEntity dbFileDownloadEntity = dbManager.selector(DbFileDownloadEntity.class).where("fileId", "=", fileId).findFirst();
            if (dbFileDownloadEntity != null) {
                return dbFileDownloadEntity;
            }
        } catch (DbException e) {
            LogUtils.d("获取保存文件下载进度从数据库异常；；；；；");
        }
        return null;
    }

    /**
     * This is the same lookup as getFileDownload but keyed on msgId; if several records share a
     * msgId, findFirst hands back just one.
     */
    public static DbFileDownloadEntity getFileDownloadPercent(String msgId) {
        try {
            DbManager dbManager = DbManagerHelper.getDbManager();
            DbFileDownloadEntity dbFileDownloadEntity = dbManager.selector(DbFileDownloadEntity.class).where("msgId", "=", msgId).findFirst();
            if (dbFileDownloadEntity != null) {
                return dbFileDownloadEntity;
            }
        } catch (DbException e) {
            LogUtils.d("获取保存文件下载进度从数据库异常；；；；；");
        }
        return null;
    }


    /**
     * 保存文件下载的进度到数据库
     **/
    public static void saveDbFileDownload(FileProtocol fileProtocol, int percent, int status) {
        //从数据库查询fileId 如果有就更新值 没有就保存
        try {
            // A null protocol or a missing database manager ends the call with nothing written.
            if (fileProtocol == null) return;
            DbManager dbManager = DbManagerHelper.getDbManager();
            if (dbManager == null) return;
            // The fileId lookup makes this an upsert. For example, saving 40 and then 75 for one
            // file id leaves the found record holding 75.
            DbFileDownloadEntity dbFileDownloadEntity = dbManager.selector(DbFileDownloadEntity.class).where("fileId", "=", fileProtocol.id).findFirst();
            if (dbFileDownloadEntity == null) {//不存在就新建
                dbFileDownloadEntity = new DbFileDownloadEntity();
            }
            // Every descriptive field is overwritten on each call, so msgId follows the latest
            // call. fileUrl is not among the fields written here.
            dbFileDownloadEntity.fileId = fileProtocol.id;
            dbFileDownloadEntity.fileName = fileProtocol.fileName;
            dbFileDownloadEntity.nickName = fileProtocol.nickName;
            dbFileDownloadEntity.msgId = fileProtocol.msgId;
            dbFileDownloadEntity.percent = percent;
            dbFileDownloadEntity.status = status;
            //保存到数据库
            dbManager.saveOrUpdate(dbFileDownloadEntity);
        } catch (DbException e) {
            LogUtils.d("保存文件下载进度到数据库异常；；；；；");

        }
    }

    /*删除下载文件记录*/
    public static void delete(String fileId) {
        // Deletes only the first record matching fileId; when nothing matches, the call does
        // nothing.
        try {
            DbManager dbManager = DbManagerHelper.getDbManager();
            if (dbManager == null) return;
            DbFileDownloadEntity dbFileDownloadEntity = dbManager.selector(DbFileDownloadEntity.class).where("fileId", "=", fileId).findFirst();
            if (dbFileDownloadEntity != null) {
                dbManager.delete(dbFileDownloadEntity);
            }
        } catch (DbException e) {
            LogUtils.d("delete保存文件下载进度从数据库异常；；；；；");
        }

    }
    /*删除下载文件记录*/
    public static void deleteWithMsgId(String msgId) {
        // Same as delete, but it matches on msgId.
        try {
            DbManager dbManager = DbManagerHelper.getDbManager();
            if (dbManager == null) return;
            DbFileDownloadEntity dbFileDownloadEntity = dbManager.selector(DbFileDownloadEntity.class).where("msgId", "=", msgId).findFirst();
            if (dbFileDownloadEntity != null) {
                dbManager.delete(dbFileDownloadEntity);
            }
        } catch (DbException e) {
            LogUtils.d("delete保存文件下载进度从数据库异常；；；；；");
        }

    }
     /**
     * 删除文件地址与filePath相同的下载记录
     *
     **/
    public static void UpdateEntity(String sessionId, String filePath) {
        // Unlike delete and deleteWithMsgId, this can remove several records: it deletes every one
        // whose fileUrl equals filePath.
        DbManager dbManager = DbManagerHelper.getDbManager();
        if (dbManager != null){
            try {
                // findAll loads the whole table before filtering, so the cost grows with the
                // number of stored download records.
                List<DbFileDownloadEntity> allFile = dbManager.selector(DbFileDownloadEntity.class).findAll();
                if (allFile != null) {
                    for (DbFileDownloadEntity fileItem : allFile) {
                        if (fileItem != null) {
                            // Checking fileUrl for null first skips records without a URL, and a
                            // null filePath matches nothing because equals(null) is false.
                            if (fileItem.fileUrl != null && fileItem.fileUrl.equals(filePath)) {
                                dbManager.delete(fileItem);
                                LogUtils.d(fileItem.fileName + "----" + fileItem.fileUrl);
                            }
                        }
                    }
                }
            } catch (DbException e) {
                // A DbException thrown by one delete leaves the loop, so records after it are not
                // checked.
                e.printStackTrace();
            }
        }
 }
}
