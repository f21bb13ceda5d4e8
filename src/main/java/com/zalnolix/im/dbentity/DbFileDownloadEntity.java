/*
 * Keeps download progress for file messages in an xUtils table keyed by file id. saveData builds
 * or refreshes a row from a FileProtocol, reusing any row DbFileDownloadHelper already holds for
 * that id. It returns the entity without writing it, so the caller must store it.
 */
package com.zalnolix.im.dbentity;

import com.zalnolix.im.db.DbFileDownloadHelper;
import com.zalnolix.im.entity.FileProtocol;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：文件消息下载
 */

@Table(name = "DbFileDownloadEntity")
public class DbFileDownloadEntity {

    /**
     * Primary key. saveData copies it from FileProtocol.id and looks existing rows up by it.
     */
    @Column(name = "fileId", isId = true)
    public String fileId;       //文件ID，主键
    /**
     * saveData never sets fileUrl or sessionId, so a new entity has them null and a reused row
     * keeps its stored values.
     */
    @Column(name = "fileUrl")
    public String fileUrl;      //文件地址
    @Column(name = "sessionId")
    public String sessionId;    //群ID或P2P用户名
    @Column(name = "msgId")
    public String msgId;        //消息ID

    @Column(name = "percent")
    public int percent;         //下载百分比
    @Column(name = "fileName")
    public String fileName;     //文件名带后缀
    @Column(name = "nickName")
    public String nickName;     //文件发送昵称

    @Column(name = "status")
    public int status;          //下载状态

    @Override
    public String toString() {
        return "DbFileDownloadEntity{" +
                "fileId='" + fileId + '\'' +
                ", msgId='" + msgId + '\'' +
                ", percent=" + percent +
                ", fileName='" + fileName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", status=" + status +
                '}';
    }

    public static DbFileDownloadEntity saveData(FileProtocol fileProtocol, int status, int percent) {
        // A second call for the same file edits the stored row's fields rather than starting from
        // an empty entity.
        DbFileDownloadEntity entity = DbFileDownloadHelper.getFileDownload(fileProtocol.id);
        if (entity == null) {
            entity = new DbFileDownloadEntity();
            entity.fileId = fileProtocol.id;
            entity.status = status;
            entity.percent = percent;
            entity.fileName = fileProtocol.fileName;
            entity.nickName = fileProtocol.nickName;
            entity.msgId = fileProtocol.msgId;
        } else {
            entity.status = status;
            entity.percent = percent;
            entity.fileName = fileProtocol.fileName;
            entity.nickName = fileProtocol.nickName;
            entity.msgId = fileProtocol.msgId;
        }
        return entity;
    }
}
