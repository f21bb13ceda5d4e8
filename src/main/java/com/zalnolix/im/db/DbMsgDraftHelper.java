/*
 * Reads and writes per-session message drafts in the DbMsgDraft table. Each method asks x.getDb
 * for the manager on every call rather than keeping one, and getDbMsgDraftText builds on
 * getDbMsgDraft. Database errors are printed or logged and end in a null result or a skipped save.
 */
package com.zalnolix.im.db;

import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.dbentity.DbMsgDraft;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbMsgDraftHelper {


    /**
     * 获取对应会话的草稿记录
     *
     * @param sessionid 会话id
     * @return DbMsgDraft 草稿对象
     */
    public static DbMsgDraft getDbMsgDraft(String sessionid) {
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        if (dbManager != null) {
            try {
                // Returns the first draft row for the session id, or null when there is none or
                // when the query fails.
                return dbManager.selector(DbMsgDraft.class).where("sessionId", "=", sessionid).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 获取对应会话的草稿文本
     *
     * @param sessionid 会话id
     * @return 草稿文本，没有草稿或文本为空时为null
     */
    public static String getDbMsgDraftText(String sessionid) {
        DbMsgDraft dbMsgDraft = getDbMsgDraft(sessionid);
        // A stored draft whose text is empty is reported the same as no draft at all.
        if (dbMsgDraft != null && !TextUtils.isEmpty(dbMsgDraft.text)) {
            return dbMsgDraft.text;
        }
        return null;
    }


    /**
     * 保存草稿
     *
     * @param msgDraft 消息草稿
     */
    public static void saveMsgDraft(DbMsgDraft msgDraft) {
        DbManager dbManager = x.getDb(UchatApplication.getDaoConfig());
        if (dbManager != null) {
            try {
                dbManager.saveOrUpdate(msgDraft);
            } catch (DbException e) {
                // Errors are only logged, so a failed save is invisible to the caller.
                LogUtils.d(e.toString());
            }
        }
    }


}
